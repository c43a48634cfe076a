/*
 * Drives the indoor rectification screens end to end against the test backend: the list's three
 * tabs (all, rectified, to rectify) and their search, the read-only and editable details, the
 * level picker, and the picture, sign and submit flow. Later steps reuse row lists taken earlier
 * and depend on the records changed before them, so the steps run in a fixed order.
 * `signAndSubmit` picks up the signature screen that each editable detail starts after saving. A
 * second test recreates the list screen and checks that each restored tab keeps its status filter.
 */
package com.ky.manage;

import static com.ky.manage.AppTestSupport.await;
import static com.ky.manage.AppTestSupport.page;
import static com.ky.manage.AppTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ky.manage.activity.indoor.ClientSignActivity;
import com.ky.manage.activity.indoor.IndoorMendListActivity;
import com.ky.manage.activity.indoor.IndoorMendListDetailActivity;
import com.ky.manage.activity.indoor.IndoorMendListEditDetailActivity;
import com.ky.manage.model.response.IndoorMendListResp.IndoorMendInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

/** Rectification records by status, the read-only detail, and a mend edited, signed and submitted. */
@RunWith(RobolectricTestRunner.class)
public class MendTest {

    @Test
    public void tabsSearchDetailAndMendSignedAndSubmitted() throws Exception {
        AppTestSupport.login("13800000001", "123456");
        AppTestSupport.grantAll();
        IndoorMendListActivity list = AppTestSupport.launch(IndoorMendListActivity.class);
        // Page 0 is the "all" tab; the awaits below poll this same list object, so they rely on
        // `rows` handing back the page's live data.
        List<IndoorMendInfo> all = rows(page(list, 0));
        await("all records", () -> all.size() == 15);
        // The all tab mixes both statuses, while pages 1 and 2 hold only "2" and only "1"
        // respectively.
        assertEquals(new HashSet<>(Arrays.asList("1", "2")), all.stream().map(r -> r.status).collect(Collectors.toSet()));

        // Rectified: the read-only detail with its check items.
        list.findViewById(R.id.tab_modified_rb).performClick();
        View rectified = page(list, 1);
        List<IndoorMendInfo> rectifiedRows = rows(rectified);
        await("rectified records", () -> !rectifiedRows.isEmpty());
        assertTrue(rectifiedRows.stream().allMatch(r -> "2".equals(r.status)));
        // Searching by a customer's name narrows the shown tab's list in place, from several rows
        // to the single record checked next.
        search(list, "孙伟");
        await("search", () -> rectifiedRows.size() == 1);
        assertEquals("208", rectifiedRows.get(0).recordId);
        AppTestSupport.clickRow(rectified.findViewById(R.id.recyclerView), 0);
        Activity detail = AppTestSupport.nextStarted();
        assertTrue(detail instanceof IndoorMendListDetailActivity);
        LinearLayout detailItems = detail.findViewById(R.id.check_list_ll);
        // The check items are added to the layout after the detail loads, so the count is awaited
        // rather than read at once.
        await("check items", () -> detailItems.getChildCount() == 6);
        assertTrue(AppTestSupport.texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("孙伟", "河南省郑州市中原区", "燃气表")));

        // To rectify: the editable detail.
        list.findViewById(R.id.tab_to_modify_rb).performClick();
        View toRectify = page(list, 2);
        List<IndoorMendInfo> toRectifyRows = rows(toRectify);
        await("records to rectify", () -> !toRectifyRows.isEmpty());
        assertTrue(toRectifyRows.stream().allMatch(r -> "1".equals(r.status)));
        search(list, "孙伟");
        await("search", () -> toRectifyRows.size() == 1);
        AppTestSupport.clickRow(toRectify.findViewById(R.id.recyclerView), 0);
        IndoorMendListEditDetailActivity edit = (IndoorMendListEditDetailActivity) AppTestSupport.nextStarted();
        TextView level = edit.findViewById(R.id.hidden_danger_level_tv);
        await("detail", () -> ((LinearLayout) edit.findViewById(R.id.check_list_ll)).getChildCount() == 6);
        assertEquals("一级", level.getText().toString());

        // Opening the level picker dims the screen to 0.8 alpha, and choosing an option both
        // closes the popup and restores alpha 1.
        level.performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals(0.8f, edit.getWindow().getAttributes().alpha, 0.001f);
        pop.getContentView().findViewById(R.id.level_normal_tv).performClick();
        assertEquals("正常", level.getText().toString());
        assertFalse(pop.isShowing());
        assertEquals(1f, edit.getWindow().getAttributes().alpha, 0.001f);

        // Going on to signing with no site picture is refused with a toast, and the screen stays
        // open.
        edit.findViewById(R.id.next_sign_tv).performClick();
        assertEquals("请添加现场图片", AppTestSupport.latestToast());
        AppTestSupport.pickPicture(edit, "mend.png");
        // With one picture picked, the adapter reports two items.
        assertEquals(2, ((RecyclerView) edit.findViewById(R.id.pic_list_view)).getAdapter().getItemCount());
        edit.findViewById(R.id.next_sign_tv).performClick();
        await("record updated", edit::isFinishing);
        // The saved edit shows on the indoor record this mend belongs to, with the "正常" level
        // stored as "0".
        assertTrue(AppTestSupport.backendGet("/appApi/getIndoorInfo/106").contains("\"hiddenDangerLevel\":\"0\""));
        signAndSubmit("216");
        String mend = AppTestSupport.backendGet("/appApi/getIndoorMendInfo/216");
        assertTrue(mend, mend.contains("\"docList\":[{\"docName\":\"mend.png\""));

        // A customer with a site picture already: it stays on the record beside the new one.
        search(list, "吴刚");
        // The list already held one row from the earlier search, so a size check alone could pass
        // before the new results arrive; the record id tells them apart.
        await("search", () -> toRectifyRows.size() == 1 && "217".equals(toRectifyRows.get(0).recordId));
        AppTestSupport.clickRow(toRectify.findViewById(R.id.recyclerView), 0);
        IndoorMendListEditDetailActivity withPicture = (IndoorMendListEditDetailActivity) AppTestSupport.nextStarted();
        RecyclerView pictures = withPicture.findViewById(R.id.pic_list_view);
        // This record already has a seed picture, so the adapter count is 2 before any picture is
        // picked.
        await("detail", () -> pictures.getAdapter() != null && pictures.getAdapter().getItemCount() == 2);
        AppTestSupport.pickPicture(withPicture, "more.png", false);
        withPicture.findViewById(R.id.next_sign_tv).performClick();
        await("record updated", withPicture::isFinishing);
        signAndSubmit("217");
        mend = AppTestSupport.backendGet("/appApi/getIndoorMendInfo/217");
        // The seed picture keeps its name and a URL built from the backend's base address, next to
        // the newly added one.
        assertTrue(mend, mend.contains("{\"docName\":\"meter.png\",\"docUrl\":\"" + AppTestSupport.startBackend() + "/profile/upload/seed/meter.png\"}")
                && mend.contains("{\"docName\":\"more.png\""));

        // Signed again once rectified: the server refuses, and the page says so and stays.
        ClientSignActivity again = AppTestSupport.launch(ClientSignActivity.class, new Intent(RuntimeEnvironment.getApplication(), ClientSignActivity.class)
                .putExtra("id", "217").putExtra("type", ClientSignActivity.SIGN_INDOOR_MEND));
        // Record 217 is already rectified by now, so this second signature is refused by the
        // server.
        AppTestSupport.drawOn(again.findViewById(R.id.signature_view));
        again.findViewById(R.id.confirm_sign_tv).performClick();
        AppTestSupport.waitUntil("refused", () -> "服务器异常，请稍候重试".equals(AppTestSupport.latestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void recreatedScreenKeepsEachTabsStatus() {
        AppTestSupport.login("13800000001", "123456");
        // `recreate()` destroys the activity and builds it again from saved state, so the pager's
        // fragments come back from the fragment manager instead of being made anew.
        IndoorMendListActivity list = Robolectric.buildActivity(IndoorMendListActivity.class).setup().recreate().get();
        // The pager's restored tabs, made again through their no-arg constructors.
        Fragment rectified = list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":1");
        await("rectified records", () -> rectified.getView() != null && !rows(rectified.getView()).isEmpty());
        assertTrue(rows(rectified.getView()).stream().allMatch(r -> "2".equals(((IndoorMendInfo) r).status)));
        // A search there runs on the shown tab.
        Fragment all = list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0");
        search(list, "孙伟");
        // After recreation tab 0 is the one shown, and the name matches two records there because
        // this tab holds both statuses.
        await("search", () -> rows(all.getView()).size() == 2);
    }

    /** The customer's signature (type 2) for that record, drawn and submitted; the record is rectified. */
    private static void signAndSubmit(String recordId) {
        // Each editable detail starts the signature screen after saving, with the mend signature
        // type and the record id as extras.
        ClientSignActivity sign = (ClientSignActivity) AppTestSupport.nextStarted();
        assertEquals(ClientSignActivity.SIGN_INDOOR_MEND, sign.getIntent().getIntExtra("type", 0));
        assertEquals(recordId, sign.getIntent().getStringExtra("id"));
        AppTestSupport.drawAndConfirm(sign);
        assertEquals("提交成功", AppTestSupport.latestToast());
        String mend = AppTestSupport.backendGet("/appApi/getIndoorMendInfo/" + recordId);
        // A successful submit sets the record's status to "2" and stores an http URL for the
        // signature picture.
        assertTrue(mend, mend.contains("\"status\":\"2\"") && mend.contains("\"signPic\":\"http"));
    }

    /**
     * Sets the text and then taps the search icon, since the search only runs on that tap.
     */
    private static void search(Activity list, String word) {
        ((EditText) list.findViewById(R.id.search_et)).setText(word);
        list.findViewById(R.id.search_et_iv).performClick();
    }
}
