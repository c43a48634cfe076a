package com.ky.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ky.manage.activity.ClientInfoEditActivity;
import com.ky.manage.activity.indoor.ClientSignActivity;
import com.ky.manage.activity.indoor.IndoorProjectItemEditActivity;
import com.ky.manage.activity.indoor.IndoorProjectItemInfoActivity;
import com.ky.manage.activity.indoor.IndoorSecurityCheckActivity;
import com.ky.manage.activity.indoor.IndoorSecurityCheckAddDetailActivity;
import com.ky.manage.activity.indoor.IndoorSecurityCheckDetailActivity;
import com.ky.manage.adapter.FragmentTabAdapter;
import com.ky.manage.model.response.IndoorSecurityCheckListResp.IndoorSecurityCheckInfo;
import com.ky.manage.utils.http.BusinessHttpReqUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Jobs 10 and 11: the indoor check list, its detail and item pages; a new indoor check from the form to the signature. */
@RunWith(RobolectricTestRunner.class)
public class IndoorCheckTest {

    @Test
    public void tabsSearchDetailAndItemInfo() {
        AppTestSupport.login("13800000001", "123456");
        IndoorSecurityCheckActivity list = AppTestSupport.launch(IndoorSecurityCheckActivity.class);
        List<IndoorSecurityCheckInfo> all = rows(page(list, 0).getView());
        await("all records", () -> all.size() >= 10);
        assertEquals(new HashSet<>(Arrays.asList("0", "1", "2")), all.stream().map(r -> r.hiddenDangerLevel).collect(Collectors.toSet()));

        list.findViewById(R.id.tab_level_2_rb).performClick();
        View level2 = page(list, 3).getView();
        List<IndoorSecurityCheckInfo> level2Rows = rows(level2);
        await("level 2 records", () -> level2Rows.size() == 4);
        assertTrue(level2Rows.stream().allMatch(r -> "2".equals(r.hiddenDangerLevel)));

        ((EditText) list.findViewById(R.id.search_et)).setText("陈强");
        list.findViewById(R.id.search_et_iv).performClick();
        await("search", () -> level2Rows.size() == 1);
        assertTrue(AppTestSupport.texts(level2).containsAll(Arrays.asList("陈强", "二级", "河南省郑州市二七区航海路 101 号 6 号楼 503")));
        clickRow(level2.findViewById(R.id.recyclerView), 0);

        Activity detail = AppTestSupport.nextStarted();
        assertTrue(detail instanceof IndoorSecurityCheckDetailActivity);
        LinearLayout items = detail.findViewById(R.id.check_list_ll);
        await("check items", () -> items.getChildCount() == 6);
        assertTrue(AppTestSupport.texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("陈强", "河南省郑州市二七区", "二级")));
        assertEquals(Arrays.asList("燃气软管", "是"), AppTestSupport.texts(items.getChildAt(3)));
        items.getChildAt(3).performClick();

        Activity info = AppTestSupport.nextStarted();
        assertTrue(info instanceof IndoorProjectItemInfoActivity);
        assertTrue(AppTestSupport.texts(info.getWindow().getDecorView()).containsAll(Arrays.asList("燃气软管", "是", "软管老化龟裂", "待整改：更换金属软管")));
        assertEquals(1, ((RecyclerView) info.findViewById(R.id.pic_list_view)).getAdapter().getItemCount());
    }

    @Test
    public void newCheckFromFormToSubmittedSignature() throws Exception {
        AppTestSupport.login("13800000001", "123456");
        grantAll();
        IndoorSecurityCheckActivity list = AppTestSupport.launch(IndoorSecurityCheckActivity.class);
        list.findViewById(R.id.submit_check_log).performClick();
        ClientInfoEditActivity form = (ClientInfoEditActivity) AppTestSupport.nextStarted();

        // Each required field in turn, with its toast.
        String[][] steps = {{"请输入客户姓名", "user_name_et", "新户王五"}, {"请输入客户联系电话", "user_phone_et", "13900002001"},
                {"请输入品牌", "brand_et", "方太"}, {"请选择区域", null, null}, {"请输入详细地址", "detail_address_et", "文化路 1 号"}};
        for (String[] step : steps) {
            form.findViewById(R.id.create_check_log).performClick();
            assertEquals(step[0], AppTestSupport.latestToast());
            if (step[1] == null) {
                form.findViewById(R.id.region_tv).performClick();
                AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
                picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
            } else {
                ((EditText) form.findViewById(form.getResources().getIdentifier(step[1], "id", form.getPackageName()))).setText(step[2]);
            }
        }
        assertEquals("北京市,北京市,东城区", ((TextView) form.findViewById(R.id.region_tv)).getText().toString());
        form.findViewById(R.id.create_check_log).performClick();
        await("record created", form::isFinishing);

        IndoorSecurityCheckAddDetailActivity add = (IndoorSecurityCheckAddDetailActivity) AppTestSupport.nextStarted();
        LinearLayout items = add.findViewById(R.id.check_list_ll);
        await("check items", () -> items.getChildCount() == 6);
        assertEquals(Arrays.asList("燃气表", "否"), AppTestSupport.texts(items.getChildAt(0)));

        // An item edited: problem, result, remark and a picture, saved; the row shows the new state.
        items.getChildAt(0).performClick();
        Intent editStart = started(IndoorProjectItemEditActivity.class.getName());
        IndoorProjectItemEditActivity edit = AppTestSupport.launch(IndoorProjectItemEditActivity.class, editStart);
        edit.findViewById(R.id.submit_tv).performClick();
        assertEquals("请完善信息", AppTestSupport.latestToast());
        edit.findViewById(R.id.error_rb).performClick();
        ((EditText) edit.findViewById(R.id.check_result_et)).setText("表具漏气");
        ((EditText) edit.findViewById(R.id.remark_et)).setText("已关阀");
        pickPicture(edit, "item.png");
        edit.findViewById(R.id.submit_tv).performClick();
        await("item saved", edit::isFinishing);
        shadowOf(add).receiveResult(editStart, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(Arrays.asList("燃气表", "是"), AppTestSupport.texts(items.getChildAt(0)));
        String indoorId = add.getIntent().getStringExtra("id");
        String projects = backendGet("/appApi/getProjectList?indoorId=" + indoorId);
        assertTrue(projects, projects.contains("\"isQuestion\":\"0\",\"remark\":\"已关阀\",\"checkResult\":\"表具漏气\",\"docList\":[{"));

        // Site pictures: none -> toast; one picked -> uploaded, record updated, the signature opens.
        add.findViewById(R.id.next_sign_tv).performClick();
        assertEquals("请添加现场图片", AppTestSupport.latestToast());
        pickPicture(add, "site.png");
        add.findViewById(R.id.next_sign_tv).performClick();
        await("record updated", add::isFinishing);
        ClientSignActivity sign = (ClientSignActivity) AppTestSupport.nextStarted();
        assertEquals(ClientSignActivity.SIGN_INDOOR_SECURITY_CHECK, sign.getIntent().getIntExtra("type", 0));
        assertTrue(backendGet("/appApi/getIndoorInfo/" + indoorId).contains("\"docList\":[{\"docName\":\"site.png\""));

        drawAndConfirm(sign);
        assertEquals("提交成功", AppTestSupport.latestToast());
        String info = backendGet("/appApi/getIndoorInfo/" + indoorId);
        assertTrue(info, info.contains("\"status\":\"4\"") && info.contains("\"signPic\":\"http"));
    }

    // ------------------------------------------------------------------ helpers shared with MendTest

    /** Waits as AppTestSupport.waitUntil does, letting the app's clock run on (delayed posts, animations). */
    static void await(String what, BooleanSupplier condition) {
        AppTestSupport.waitUntil(what, () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /** The rows a tab's list holds (loaded pages, laid out or not). */
    @SuppressWarnings("unchecked")
    static <T> List<T> rows(View page) {
        return ((BaseQuickAdapter<T, ?>) ((RecyclerView) page.findViewById(R.id.recyclerView)).getAdapter()).getData();
    }

    static Fragment page(FragmentActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        await("page " + index, () -> pager.getCurrentItem() == index
                && ((FragmentTabAdapter) pager.getAdapter()).getItem(index).getView() != null);
        return ((FragmentTabAdapter) pager.getAdapter()).getItem(index);
    }

    static void clickRow(RecyclerView recyclerView, int position) {
        await("row laid out", () -> recyclerView.findViewHolderForAdapterPosition(position) != null);
        recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The app's next started activity of that class, the ones before it passed over. */
    static Intent started(String className) {
        await("started", () -> true);
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertTrue(className + " not started", intent != null);
        } while (intent.getComponent() == null || !className.equals(intent.getComponent().getClassName()));
        return intent;
    }

    /**
     * Taps the "add picture" tile, chooses the album in the dialog and returns one PNG as the
     * picker does: a MediaStore content Uri as the path, resolved to the file through the resolver.
     */
    static void pickPicture(FragmentActivity activity, String name) throws IOException, InterruptedException {
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // A user's taps come seconds apart: ReClickHelper drops taps within 0.5 s of app time, the
        // picker's forResult those within 0.8 s of wall time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        clickRow(activity.findViewById(R.id.pic_list_view), 0);
        await("add picture dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("AddPicDialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AddPicDialog");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(800);
        dialog.getDialog().findViewById(R.id.add_pic_album).performClick();
        Intent picker = started(PictureSelectorActivity.class.getName());
        LocalMedia media = new LocalMedia();
        media.setPath("content://media/external/images/media/" + name);
        media.setRealPath(file.getPath());
        media.setMimeType("image/png");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
    }

    /** Draws a stroke on the signature pad and confirms; waits until the page closes. */
    static void drawAndConfirm(Activity sign) {
        View pad = sign.findViewById(R.id.signature_view);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 50, 0));
        sign.findViewById(R.id.confirm_sign_tv).performClick();
        await("signature submitted", sign::isFinishing);
    }

    /** A GET to the backend with the app's stored token, as the app's own requests carry it. */
    static String backendGet(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(AppTestSupport.startBackend() + path).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + BusinessHttpReqUtils.getInstance().getToken());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** MediaStore's images as the picker hands them over: each content Uri's _data is the file of that name in files/. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{new File(getContext().getFilesDir(), uri.getLastPathSegment()).getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
