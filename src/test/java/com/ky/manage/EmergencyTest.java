package com.ky.manage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ky.manage.activity.emergency.EmergencyDetailActivity;
import com.ky.manage.activity.emergency.EmergencyListActivity;
import com.ky.manage.activity.emergency.EmergencyPublishActivity;
import com.ky.manage.adapter.EmergencyInfoAdapter;
import com.ky.manage.constant.OverallData;
import com.ky.manage.model.response.EmergencyInfoListResp;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Job 15: the four emergency kinds, each listed, published with its pictures and shown in its detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class EmergencyTest {

    /** The system's media store as the picture picker's content URIs reach it: id -> file. */
    public static class MediaStoreProvider extends ContentProvider {
        static final Map<String, String> FILES = new HashMap<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (FILES.containsKey(uri.getLastPathSegment())) cursor.addRow(new Object[]{FILES.get(uri.getLastPathSegment())});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void eachKindPublishesWithItsPicturesAndShowsInItsListAndDetail() throws Exception {
        AppTestSupport.login("13800000001", "123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
        int[] kinds = {OverallData.Emergency_Pei_Xun, OverallData.Emergency_Yan_Lian, OverallData.Emergency_Xuan_Chuan, OverallData.Emergency_Shi_Gu_Deal};
        String[] titles = {"应急培训", "应急演练", "应急宣传", "事故处理记录"};
        for (int i = 0; i < kinds.length; i++) {
            EmergencyListActivity list = AppTestSupport.launch(EmergencyListActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), EmergencyListActivity.class).putExtra("type", kinds[i]));
            assertEquals(titles[i], ((TextView) list.findViewById(R.id.page_title_tv)).getText().toString());
            RecyclerView rows = list.findViewById(R.id.recyclerView);
            settle("list " + kinds[i], () -> rows.getChildCount() >= 3);

            list.findViewById(R.id.publish_iv).performClick();
            EmergencyPublishActivity publish = (EmergencyPublishActivity) AppTestSupport.nextStarted();
            publish.findViewById(R.id.publish_tv).performClick();
            assertEquals("请完善信息后再提交", AppTestSupport.latestToast());

            String summary = "摘要" + kinds[i] + "-" + System.nanoTime();
            ((EditText) publish.findViewById(R.id.title_et)).setText("标题" + kinds[i]);
            ((EditText) publish.findViewById(R.id.detail_address_et)).setText("文化路 8 号");
            ((EditText) publish.findViewById(R.id.desc_et)).setText(summary);
            ((EditText) publish.findViewById(R.id.content_et)).setText("<p>到场后<b>关阀</b>通风</p>");
            publish.findViewById(R.id.time_select_tv).performClick();
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            date.updateDate(2024, 6, 1);
            date.getButton(Dialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(9, 30);
            time.getButton(Dialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("2024-07-01 09:30:00", ((TextView) publish.findViewById(R.id.time_select_tv)).getText().toString());
            publish.findViewById(R.id.region_select_tv).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("北京市,北京市,东城区", ((TextView) publish.findViewById(R.id.region_select_tv)).getText().toString());

            File[] cover = pickPictures(publish, R.id.cover_list_view, "cover" + i);
            publish.findViewById(R.id.publish_tv).performClick();
            assertEquals("请完善信息后再提交", AppTestSupport.latestToast());
            File[] pictures = pickPictures(publish, R.id.pic_list_view, "a" + i, "b" + i);
            publish.findViewById(R.id.publish_tv).performClick();
            settle("publish " + kinds[i], () -> "发布完成".equals(AppTestSupport.latestToast()) && publish.isFinishing());

            // Pulled again, the list shows the new record with its cover; it opens the detail.
            ((RefreshLayout) list.findViewById(R.id.refreshLayout)).autoRefresh();
            settle("new row", () -> rows.getChildCount() > 0
                    && summary.equals(((TextView) rows.getChildAt(0).findViewById(R.id.desc_tv)).getText().toString()));
            EmergencyInfoListResp.EmergencyInfo row = ((EmergencyInfoAdapter) rows.getAdapter()).getItem(0);
            assertArrayEquals(Files.readAllBytes(cover[0].toPath()), download(row.coverUrl));
            rows.getChildAt(0).performClick();
            Activity detail = AppTestSupport.nextStarted();
            assertTrue(detail instanceof EmergencyDetailActivity);
            TextView titleTv = detail.findViewById(R.id.title_tv);
            settle("detail " + kinds[i], () -> titleTv.getText().length() > 0);
            assertEquals("标题" + kinds[i], titleTv.getText().toString());
            Spanned desc = (Spanned) ((TextView) detail.findViewById(R.id.desc_tv)).getText();
            assertTrue(desc.toString().startsWith("到场后关阀通风"));
            assertEquals(1, desc.getSpans(0, desc.length(), StyleSpan.class).length);
            ImageSpan[] images = desc.getSpans(0, desc.length(), ImageSpan.class);
            assertEquals(2, images.length);
            for (int p = 0; p < 2; p++) assertArrayEquals(Files.readAllBytes(pictures[p].toPath()), download(images[p].getSource()));
        }
    }

    /** Taps the add tile of a picture list, chooses the album and returns PNG files as the picker does. */
    private static File[] pickPictures(EmergencyPublishActivity publish, int listId, String... names) throws IOException, InterruptedException {
        Thread.sleep(800); // the picker ignores an opening within 800 ms (wall clock) of the last one
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        RecyclerView list = publish.findViewById(listId);
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.add_pic_album).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult request;
        do {
            request = shadowOf(publish).getNextStartedActivityForResult();
        } while (request.requestCode != 188);

        ArrayList<LocalMedia> picked = new ArrayList<>();
        File[] files = new File[names.length];
        for (int n = 0; n < names.length; n++) {
            files[n] = new File(publish.getCacheDir(), names[n] + ".png");
            BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, names[n].hashCode());
            ImageIO.write(image, "png", files[n]);
            String id = String.valueOf(1000 + MediaStoreProvider.FILES.size());
            MediaStoreProvider.FILES.put(id, files[n].getAbsolutePath());
            LocalMedia media = new LocalMedia(Long.parseLong(id), MediaStore.Files.getContentUri("external").buildUpon().appendPath(id).build().toString(),
                    files[n].getAbsolutePath(), files[n].getName(), "Camera", 0, 1, "image/png", 2, 2, files[n].length(), 1, 0);
            picked.add(media);
        }
        shadowOf(publish).receiveResult(request.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        ShadowLooper.idleMainLooper();
        return files;
    }

    private static byte[] download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Like AppTestSupport.waitUntil, but lets the main looper's clock run so refresh animations and delays end. */
    private static void settle(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
