/*
 * Robolectric tests drive the indoor security check screens against the backend that
 * AppTestSupport starts. Each test logs in first, then checks what the screens show and, through
 * backendGet, what the backend stored. One test walks the list's tabs, its message entry, a
 * search, a record's detail and one item's info. Another forces a 401 with a replaced token and
 * then races a search against a second page still in flight. The third creates a record through
 * the client form, edits a check item twice, uploads site pictures and submits a signature.
 * Because answers arrive asynchronously, each await names the state a step must reach before the
 * test goes on.
 */
package com.ky.manage;

import static com.ky.manage.AppTestSupport.await;
import static com.ky.manage.AppTestSupport.backendGet;
import static com.ky.manage.AppTestSupport.clickRow;
import static com.ky.manage.AppTestSupport.page;
import static com.ky.manage.AppTestSupport.pickPicture;
import static com.ky.manage.AppTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ky.manage.activity.ClientInfoEditActivity;
import com.ky.manage.activity.indoor.ClientSignActivity;
import com.ky.manage.activity.indoor.IndoorProjectItemEditActivity;
import com.ky.manage.activity.indoor.IndoorProjectItemInfoActivity;
import com.ky.manage.activity.indoor.IndoorSecurityCheckActivity;
import com.ky.manage.activity.indoor.IndoorSecurityCheckAddDetailActivity;
import com.ky.manage.activity.indoor.IndoorSecurityCheckDetailActivity;
import com.ky.manage.activity.msg.MsgListActivity;
import com.ky.manage.model.response.IndoorSecurityCheckListResp.IndoorSecurityCheckInfo;
import com.ky.manage.utils.http.BusinessHttpReqUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** The indoor check list, its detail and item pages; a new indoor check from the form to the signature. */
@RunWith(RobolectricTestRunner.class)
public class IndoorCheckTest {

    @Test
    public void tabsSearchDetailAndItemInfo() {
        // Logging in before the list opens means the list's first requests already carry a token.
        AppTestSupport.login("13800000001", "123456");
        IndoorSecurityCheckActivity list = AppTestSupport.launch(IndoorSecurityCheckActivity.class);
        // Page 0 is the unfiltered tab. The list that rows returns is checked again by await, so
        // its size is read as pages arrive rather than fixed at this point.
        List<IndoorSecurityCheckInfo> all = rows(page(list, 0));
        // At least ten records must be loaded before the level check below, which expects the
        // levels "0", "1" and "2" all to occur among them.
        await("all records", () -> all.size() >= 10);
        // The message icon must start MsgListActivity with the type extra this list passes.
        list.findViewById(R.id.msg_iv).performClick();
        assertEquals("so_indoor_mend", AppTestSupport.started(MsgListActivity.class.getName()).getStringExtra("type"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the next tap is not a repeated one
        // The set of levels is compared as a whole, so a level missing from the loaded rows fails
        // here just as an unexpected extra level would.
        assertEquals(new HashSet<>(Arrays.asList("0", "1", "2")), all.stream().map(r -> r.hiddenDangerLevel).collect(Collectors.toSet()));

        // Tapping the level-2 radio shows page 3, whose own rows must hold exactly the four
        // level-2 records and no other level.
        list.findViewById(R.id.tab_level_2_rb).performClick();
        View level2 = page(list, 3);
        List<IndoorSecurityCheckInfo> level2Rows = rows(level2);
        await("level 2 records", () -> level2Rows.size() == 4);
        assertTrue(level2Rows.stream().allMatch(r -> "2".equals(r.hiddenDangerLevel)));

        ((EditText) list.findViewById(R.id.search_et)).setText("陈强");
        // The search applies to the tab being shown, so it narrows the level-2 rows to a single
        // match rather than searching every record.
        list.findViewById(R.id.search_et_iv).performClick();
        await("search", () -> level2Rows.size() == 1);
        // texts collects the strings shown under the page; the single row must show the name, the
        // level label and the address together.
        assertTrue(AppTestSupport.texts(level2).containsAll(Arrays.asList("陈强", "二级", "河南省郑州市二七区航海路 101 号 6 号楼 503")));
        // Row 0 is the only row left after the search, so its detail is the searched record's.
        clickRow(level2.findViewById(R.id.recyclerView), 0);

        // nextStarted hands back the activity the row tap started, already created, so its views
        // can be read directly.
        Activity detail = AppTestSupport.nextStarted();
        assertTrue(detail instanceof IndoorSecurityCheckDetailActivity);
        LinearLayout items = detail.findViewById(R.id.check_list_ll);
        // The detail fills its item rows asynchronously; exactly six are expected.
        await("check items", () -> items.getChildCount() == 6);
        assertTrue(AppTestSupport.texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("陈强", "河南省郑州市二七区", "二级")));
        // The fourth item row shows exactly two strings: the item name and its answer.
        assertEquals(Arrays.asList("燃气软管", "是"), AppTestSupport.texts(items.getChildAt(3)));
        // Tapping an item row opens that item's read-only info screen.
        items.getChildAt(3).performClick();

        Activity info = AppTestSupport.nextStarted();
        assertTrue(info instanceof IndoorProjectItemInfoActivity);
        assertTrue(AppTestSupport.texts(info.getWindow().getDecorView()).containsAll(Arrays.asList("燃气软管", "是", "软管老化龟裂", "待整改：更换金属软管")));
        // The item info screen lists exactly one picture for this item.
        assertEquals(1, ((RecyclerView) info.findViewById(R.id.pic_list_view)).getAdapter().getItemCount());
    }

    @Test
    public void listAnswered401StopsItsRefreshAndALatePageStaysOutOfASearch() throws Exception {
        // Login must come before addIndoor, because addIndoor sends the stored token.
        AppTestSupport.login("13800000001", "123456");
        for (int n = 0; n < 6; n++) addIndoor("新户" + n); // more records than a page of 15
        // The replaced token is one the backend does not know, so the tab's first list request is
        // answered 401.
        BusinessHttpReqUtils.getInstance().saveToken("forgotten-token");
        IndoorSecurityCheckActivity list = AppTestSupport.launch(IndoorSecurityCheckActivity.class);
        // The refresh layout of page 0 is the one whose state both awaits below watch.
        RefreshLayout refresh = page(list, 0).findViewById(R.id.refreshLayout);
        // Answered 401, the tab logs in again and its pull-to-refresh stops.
        await("refresh stopped", () -> refresh.getState() == RefreshState.None && !"forgotten-token".equals(BusinessHttpReqUtils.getInstance().getToken()));

        // A search while the second page is on its way: that page's late answer is no first page of the search.
        List<IndoorSecurityCheckInfo> all = rows(page(list, 0));
        // Starting a fresh refresh after the re-login restarts paging from the first page with the
        // new token.
        refresh.autoRefresh();
        // Exactly 15 rows with the layout idle means the first page is complete and its refresh
        // has ended before load-more begins.
        await("first page", () -> all.size() == 15 && refresh.getState() == RefreshState.None);
        // autoLoadMore requests page two, whose rows would be appended after the first 15.
        refresh.autoLoadMore();
        // Task by task until the second page is asked for; its answer then waits on the main looper.
        for (int k = 0; k < 1000 && refresh.getState() != RefreshState.Loading; k++) shadowOf(Looper.getMainLooper()).runOneTask();
        // Only the test thread sleeps here, not the looper. The backend's answer to page two can
        // come back in that time while its handling stays queued.
        Thread.sleep(500);
        ((EditText) list.findViewById(R.id.search_et)).setText("陈强");
        // The search sends a new first-page request, and the queued page-two answer is handled as
        // well. The await requires the single search hit with no page-two rows appended and the
        // layout back to idle.
        list.findViewById(R.id.search_et_iv).performClick();
        await("search", () -> all.size() == 1 && "陈强".equals(all.get(0).clientName) && refresh.getState() == RefreshState.None);
    }

    /**
     * Posts one indoor record straight to the backend with the stored token and fails the test
     * unless the answer holds code 200. The name is placed in the JSON as it stands, so it must
     * hold no quote or backslash.
     */
    private static void addIndoor(String name) throws IOException {
        // The string startBackend returns is used as the base of the request URL.
        HttpURLConnection c = (HttpURLConnection) new URL(AppTestSupport.startBackend() + "/appApi/indoorAdd").openConnection();
        // Writing a body after setDoOutput(true) turns the request into a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Authorization", "Bearer " + BusinessHttpReqUtils.getInstance().getToken());
        c.getOutputStream().write(("{\"clientName\":\"" + name + "\",\"clientTel\":\"13900003000\",\"address\":\"北京市\",\"detailedAddress\":\"1 号\"}")
                .getBytes(StandardCharsets.UTF_8));
        // Reading the answer sends the request. HttpURLConnection throws an IOException on an
        // error status, so a refused request fails the test before the contains check.
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":200"));
    }

    @Test
    public void newCheckFromFormToSubmittedSignature() throws Exception {
        // The tests log in through AppTestSupport rather than through the login screen.
        AppTestSupport.login("13800000001", "123456");
        AppTestSupport.grantAll();
        IndoorSecurityCheckActivity list = AppTestSupport.launch(IndoorSecurityCheckActivity.class);
        // submit_check_log opens the client form whose fields are checked below.
        list.findViewById(R.id.submit_check_log).performClick();
        ClientInfoEditActivity form = (ClientInfoEditActivity) AppTestSupport.nextStarted();

        // Each required field in turn, with its toast.
        String[][] steps = {{"请输入客户姓名", "user_name_et", "新户王五"}, {"请输入客户联系电话", "user_phone_et", "13900002001"},
                {"请输入品牌", "brand_et", "方太"}, {"请选择区域", null, null}, {"请输入详细地址", "detail_address_et", "文化路 1 号"}};
        // Each pass taps create with one required field still empty, expects that field's toast,
        // then fills it. The rows follow the order in which the form reports empty fields, so
        // reordering them breaks the toast checks.
        for (String[] step : steps) {
            // Tapping create with a field still empty must show a toast and leave the form open.
            form.findViewById(R.id.create_check_log).performClick();
            assertEquals(step[0], AppTestSupport.latestToast());
            // A null id marks the region, which is picked in a dialog instead of typed.
            if (step[1] == null) {
                form.findViewById(R.id.region_tv).performClick();
                AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
                // Confirming the picker without moving it keeps its initial choice, which the
                // region check below expects.
                picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                // Idling lets the picker's choice reach the region view before the next create
                // tap.
                ShadowLooper.idleMainLooper();
            } else {
                ((EditText) form.findViewById(form.getResources().getIdentifier(step[1], "id", form.getPackageName()))).setText(step[2]);
            }
        }
        // The region view shows the three picked levels joined by commas.
        assertEquals("北京市,北京市,东城区", ((TextView) form.findViewById(R.id.region_tv)).getText().toString());
        form.findViewById(R.id.create_check_log).performClick();
        // The form finishes only after the backend has created the record; the add screen is
        // started after that.
        await("record created", form::isFinishing);

        IndoorSecurityCheckAddDetailActivity add = (IndoorSecurityCheckAddDetailActivity) AppTestSupport.nextStarted();
        LinearLayout items = add.findViewById(R.id.check_list_ll);
        await("check items", () -> items.getChildCount() == 6);
        // The first item row starts with the answer "否".
        assertEquals(Arrays.asList("燃气表", "否"), AppTestSupport.texts(items.getChildAt(0)));

        // An item edited: problem, result, remark and a picture, saved; the row shows the new state.
        items.getChildAt(0).performClick();
        // started returns the intent the row tap recorded. launch then builds the edit screen from
        // it, because Robolectric records started intents without creating their activities.
        Intent editStart = AppTestSupport.started(IndoorProjectItemEditActivity.class.getName());
        IndoorProjectItemEditActivity edit = AppTestSupport.launch(IndoorProjectItemEditActivity.class, editStart);
        edit.findViewById(R.id.submit_tv).performClick();
        // Submitting before anything is filled in only shows the incomplete toast.
        assertEquals("请完善信息", AppTestSupport.latestToast());
        // Selecting error_rb sets the item's problem state, which the backend stores as isQuestion
        // "0".
        edit.findViewById(R.id.error_rb).performClick();
        ((EditText) edit.findViewById(R.id.check_result_et)).setText("表具漏气");
        ((EditText) edit.findViewById(R.id.remark_et)).setText("已关阀");
        // pickPicture attaches a file named item.png to the edit screen.
        pickPicture(edit, "item.png");
        edit.findViewById(R.id.submit_tv).performClick();
        // The edit screen finishes only once its save has gone through.
        await("item saved", edit::isFinishing);
        // Robolectric passes no result between activities, so the edit screen's result code and
        // intent are handed to the add screen by hand before its row is read.
        shadowOf(add).receiveResult(editStart, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // After the result arrives, the row's answer text has changed from "否" to "是".
        assertEquals(Arrays.asList("燃气表", "是"), AppTestSupport.texts(items.getChildAt(0)));
        // The record id reaches the add screen as its "id" extra; the backend queries below use
        // it.
        String indoorId = add.getIntent().getStringExtra("id");
        String projects = backendGet("/appApi/getProjectList?indoorId=" + indoorId);
        // contains matches one run of text, so the stored fields must appear in exactly this order
        // with a non-empty docList.
        assertTrue(projects, projects.contains("\"isQuestion\":\"0\",\"remark\":\"已关阀\",\"checkResult\":\"表具漏气\",\"docList\":[{"));

        // The same item again: its saved picture stays without being uploaded again, a new one is added.
        String savedUrl = projects.replaceAll("(?s).*\"docUrl\":\"([^\"]+)\".*", "$1");
        // Advancing the clock a second keeps the next row tap from counting as a repeat of the
        // earlier one.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        items.getChildAt(0).performClick();
        Intent againStart = AppTestSupport.started(IndoorProjectItemEditActivity.class.getName());
        IndoorProjectItemEditActivity again = AppTestSupport.launch(IndoorProjectItemEditActivity.class, againStart);
        // The reopened edit screen's picture list has two adapter items, one more than the single
        // saved picture.
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.pic_list_view)).getAdapter().getItemCount());
        ((EditText) again.findViewById(R.id.remark_et)).setText("已关阀待换表");
        pickPicture(again, "item2.png", false);
        again.findViewById(R.id.submit_tv).performClick();
        await("item saved again", again::isFinishing);
        String savedAgain = backendGet("/appApi/getProjectList?indoorId=" + indoorId);
        // Splitting on docUrl into three pieces means two stored pictures: the first URL unchanged
        // and one new.
        assertTrue(savedAgain, savedAgain.contains("\"remark\":\"已关阀待换表\"") && savedAgain.contains("\"docUrl\":\"" + savedUrl + "\"")
                && savedAgain.split("\"docUrl\"").length == 3);

        // Site pictures: none -> toast; one picked -> uploaded, record updated, the signature opens.
        add.findViewById(R.id.next_sign_tv).performClick();
        // Going on to the signature with no site picture only shows a toast.
        assertEquals("请添加现场图片", AppTestSupport.latestToast());
        pickPicture(add, "site.png");
        pickPicture(add, "site2.png", false);
        // A picked picture gone before its upload: the upload fails with a message and the page stays.
        Path site2 = new File(add.getFilesDir(), "site2.png").toPath();
        // Its bytes are kept so that the same file can be written back after the failed upload.
        byte[] site2Bytes = Files.readAllBytes(site2);
        Files.delete(site2);
        add.findViewById(R.id.next_sign_tv).performClick();
        // The failed upload keeps the add screen open, so the next tap tries again.
        await("upload failed", () -> "上传文件失败：文件不存在".equals(AppTestSupport.latestToast()));
        Files.write(site2, site2Bytes);
        add.findViewById(R.id.next_sign_tv).performClick();
        // The add screen finishes only after both site pictures are uploaded and the record is
        // updated.
        await("record updated", add::isFinishing);
        ClientSignActivity sign = (ClientSignActivity) AppTestSupport.nextStarted();
        // The sign screen's type extra must name the indoor check flow, not the default of 0.
        assertEquals(ClientSignActivity.SIGN_INDOOR_SECURITY_CHECK, sign.getIntent().getIntExtra("type", 0));
        String updated = backendGet("/appApi/getIndoorInfo/" + indoorId);
        // site.png must be first in the record's docList and site2.png stored after it.
        assertTrue(updated, updated.contains("\"docList\":[{\"docName\":\"site.png\"") && updated.contains("{\"docName\":\"site2.png\""));

        // drawAndConfirm signs on the sign screen and confirms the signature.
        AppTestSupport.drawAndConfirm(sign);
        assertEquals("提交成功", AppTestSupport.latestToast());
        String info = backendGet("/appApi/getIndoorInfo/" + indoorId);
        // A submitted signature moves the record to status "4" and stores a signPic URL starting
        // with http.
        assertTrue(info, info.contains("\"status\":\"4\"") && info.contains("\"signPic\":\"http"));
    }
}
