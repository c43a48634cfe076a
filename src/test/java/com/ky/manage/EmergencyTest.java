package com.ky.manage;

import static com.ky.manage.AppTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ky.manage.activity.emergency.EmergencyDetailActivity;
import com.ky.manage.activity.emergency.EmergencyListActivity;
import com.ky.manage.activity.emergency.EmergencyPublishActivity;
import com.ky.manage.activity.outdoor.OutdoorSecurityCheckActivity;
import com.ky.manage.adapter.EmergencyInfoAdapter;
import com.ky.manage.constant.OverallData;
import com.ky.manage.model.response.EmergencyInfoListResp;
import com.ky.manage.utils.http.BusinessHttpReqUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** The four emergency kinds, each listed, published with its pictures and shown in its detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class EmergencyTest {

    @Test
    public void eachKindPublishesWithItsPicturesAndShowsInItsListAndDetail() throws Exception {
        AppTestSupport.login("13800000001", "123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // kinds[i] and titles[i] pair up; the list's title view must show the title of the kind
        // passed as the "type" extra.
        int[] kinds = {OverallData.Emergency_Pei_Xun, OverallData.Emergency_Yan_Lian, OverallData.Emergency_Xuan_Chuan, OverallData.Emergency_Shi_Gu_Deal};
        String[] titles = {"应急培训", "应急演练", "应急宣传", "事故处理记录"};
        for (int i = 0; i < kinds.length; i++) {
            EmergencyListActivity list = AppTestSupport.launch(EmergencyListActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), EmergencyListActivity.class).putExtra("type", kinds[i]));
            assertEquals(titles[i], ((TextView) list.findViewById(R.id.page_title_tv)).getText().toString());
            RecyclerView rows = list.findViewById(R.id.recyclerView);
            // At least three rows must be drawn before publishing, so the new record is later
            // checked against a list already loaded from the backend.
            await("list " + kinds[i], () -> rows.getChildCount() >= 3);

            list.findViewById(R.id.publish_iv).performClick();
            EmergencyPublishActivity publish = (EmergencyPublishActivity) AppTestSupport.nextStarted();
            publish.findViewById(R.id.publish_tv).performClick();
            // An empty form is refused with a toast and the publish screen stays open.
            assertEquals("请完善信息后再提交", AppTestSupport.latestToast());

            // nanoTime makes the summary unique across kinds and runs, so the refreshed list's
            // first row can be told apart from older records.
            String summary = "摘要" + kinds[i] + "-" + System.nanoTime();
            ((EditText) publish.findViewById(R.id.title_et)).setText("标题" + kinds[i]);
            ((EditText) publish.findViewById(R.id.detail_address_et)).setText("文化路 8 号");
            ((EditText) publish.findViewById(R.id.desc_et)).setText(summary);
            ((EditText) publish.findViewById(R.id.content_et)).setText("<p>到场后<b>关阀</b>通风</p>");
            publish.findViewById(R.id.time_select_tv).performClick();
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months are zero-based, so month 6 is July, giving the 2024-07-01 asserted
            // below.
            date.updateDate(2024, 6, 1);
            date.getButton(Dialog.BUTTON_POSITIVE).performClick();
            // Accepting the date opens the time dialog on a posted step; idling lets it become the
            // latest dialog.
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

            File[] cover = pickPictures(publish, R.id.cover_list_view, true, "cover" + i);
            publish.findViewById(R.id.publish_tv).performClick();
            // A cover alone is still refused; the picture list must be filled too.
            assertEquals("请完善信息后再提交", AppTestSupport.latestToast());
            // Odd kinds get the pictures as the picker hands them on older devices, by file path.
            File[] pictures = pickPictures(publish, R.id.pic_list_view, i % 2 == 0, "a" + i, "b" + i);
            // Only the second kind runs the failed upload and cover swap.
            if (i == 1) {
                // An upload that fails midway (a picture that can't be read), then another cover: the
                // next publish uploads every picture again, the new cover among them.
                byte[] first = Files.readAllBytes(pictures[0].toPath());
                Files.delete(pictures[0].toPath());
                // A directory under the picture's name keeps the path present but unreadable as a
                // file, so its upload fails.
                assertTrue(pictures[0].mkdir());
                publish.findViewById(R.id.publish_tv).performClick();
                await("upload failed", () -> String.valueOf(AppTestSupport.latestToast()).startsWith("上传文件失败"));
                Files.delete(pictures[0].toPath());
                // The same bytes are written back, so the later comparison against pictures[0]
                // still holds.
                Files.write(pictures[0].toPath(), first);
                ((RecyclerView) publish.findViewById(R.id.cover_list_view)).getChildAt(0).findViewById(R.id.iv_del).performClick();
                ShadowLooper.idleMainLooper();
                cover = pickPictures(publish, R.id.cover_list_view, true, "other cover" + i);
            }
            // Only the first kind tries publishing offline.
            if (i == 0) {
                // Offline: a warning, and no loading dialog left waiting for a request never sent.
                AppTestSupport.setOnline(false);
                publish.findViewById(R.id.publish_tv).performClick();
                ShadowLooper.idleMainLooper();
                assertEquals("网络不可用, 请检查网络", AppTestSupport.latestToast());
                assertNull(publish.getSupportFragmentManager().findFragmentByTag("LoadingDialog"));
                AppTestSupport.setOnline(true);
            }
            publish.findViewById(R.id.publish_tv).performClick();
            // Both the success toast and the screen closing are awaited, so the record exists
            // before the list is refreshed.
            await("publish " + kinds[i], () -> "发布完成".equals(AppTestSupport.latestToast()) && publish.isFinishing());

            // Pulled again, the list shows the new record with its cover; it opens the detail.
            ((RefreshLayout) list.findViewById(R.id.refreshLayout)).autoRefresh();
            await("new row", () -> rows.getChildCount() > 0
                    && summary.equals(((TextView) rows.getChildAt(0).findViewById(R.id.desc_tv)).getText().toString()));
            // For the second kind, cover holds the replacement cover, so the bytes served at
            // coverUrl must be that file's.
            EmergencyInfoListResp.EmergencyInfo row = ((EmergencyInfoAdapter) rows.getAdapter()).getItem(0);
            assertArrayEquals(Files.readAllBytes(cover[0].toPath()), AppTestSupport.download(row.coverUrl));
            rows.getChildAt(0).performClick();
            Activity detail = AppTestSupport.nextStarted();
            assertTrue(detail instanceof EmergencyDetailActivity);
            TextView titleTv = detail.findViewById(R.id.title_tv);
            await("detail " + kinds[i], () -> titleTv.getText().length() > 0);
            assertEquals("标题" + kinds[i], titleTv.getText().toString());
            Spanned desc = (Spanned) ((TextView) detail.findViewById(R.id.desc_tv)).getText();
            assertTrue(desc.toString().startsWith("到场后关阀通风"));
            // The bold tag in the content becomes the one StyleSpan; the tags themselves are gone
            // from the text, as the startsWith check shows.
            assertEquals(1, desc.getSpans(0, desc.length(), StyleSpan.class).length);
            ImageSpan[] images = desc.getSpans(0, desc.length(), ImageSpan.class);
            // The two ImageSpans point at the two uploaded pictures, in the order they were
            // picked, checked by downloading each source.
            assertEquals(2, images.length);
            for (int p = 0; p < 2; p++) assertArrayEquals(Files.readAllBytes(pictures[p].toPath()), AppTestSupport.download(images[p].getSource()));
            // The pictures arrive and are shown in place of the placeholders, at the text's width.
            TextView descTv = detail.findViewById(R.id.desc_tv);
            // The width the text can use inside its padding; each shown picture's bounds must
            // match it.
            int width = descTv.getWidth() - descTv.getTotalPaddingLeft() - descTv.getTotalPaddingRight();
            assertTrue(width > 0);
            await("pictures " + kinds[i], () -> {
                Spanned shown = (Spanned) descTv.getText();
                for (ImageSpan span : shown.getSpans(0, shown.length(), ImageSpan.class)) {
                    // A placeholder is not a BitmapDrawable, and pickPictures writes 2×2 images,
                    // so a bitmap 2 wide whose bounds span the text width means the real picture
                    // arrived and was scaled.
                    if (!(span.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) span.getDrawable()).getBitmap().getWidth() != 2
                            || span.getDrawable().getBounds().width() != width) return false;
                }
                return true;
            });
        }
    }

    /** Taps the add tile of a picture list, chooses the album and returns PNG files as the picker does. */
    /** An expired login: the emergency and outdoor lists' refresh stops, and the app logs in again with the stored account. */
    @Test
    public void expiredLoginStopsTheListsRefresh() {
        // The same login serves both pages; each round reads the current token first, since the
        // previous round replaced it.
        AppTestSupport.login("13800000001", "123456");
        for (Class<? extends Activity> page : Arrays.asList(EmergencyListActivity.class, OutdoorSecurityCheckActivity.class)) {
            String token = BusinessHttpReqUtils.getInstance().getToken();
            // Sent with the app's current token, so the backend drops the session the list's first
            // request will then carry.
            AppTestSupport.backendGet("/logout");
            Activity list = AppTestSupport.launch(page, new Intent(RuntimeEnvironment.getApplication(), page).putExtra("type", 1));
            RefreshLayout refresh = list.findViewById(R.id.refreshLayout);
            // The app logs in again on its own; a changed stored token shows the new login
            // happened.
            await("logged in again", () -> !token.equals(BusinessHttpReqUtils.getInstance().getToken()));
            // Both lists are launched with type 1; the refresh must return to idle rather than
            // spin after the rejected request.
            await("refresh stopped", () -> refresh.getState() == RefreshState.None);
        }
    }

    private static File[] pickPictures(EmergencyPublishActivity publish, int listId, boolean contentUris, String... names) throws IOException, InterruptedException {
        Thread.sleep(800); // the picker ignores an opening within 800 ms (wall clock) of the last one
        // ReClickHelper drops taps within 0.5 s of app time, so 600 ms passes before the tap.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        RecyclerView list = publish.findViewById(listId);
        // Child 0 of a picture list is the add tile that opens the add-picture dialog.
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.add_pic_album).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult request;
        // Other activities may have been started for a result; only request code 188 is the
        // picker's request.
        do {
            request = shadowOf(publish).getNextStartedActivityForResult();
        } while (request.requestCode != 188);

        File[] files = new File[names.length];
        for (int n = 0; n < names.length; n++) {
            files[n] = new File(publish.getCacheDir(), names[n] + ".png");
            BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
            // One pixel takes the name's hash as its colour, so each file's bytes differ and a
            // download can be matched to the right picture.
            image.setRGB(0, 0, names[n].hashCode());
            ImageIO.write(image, "png", files[n]);
        }
        // Answers the picker's own request with the files, as content Uris or plain paths per
        // contentUris.
        shadowOf(publish).receiveResult(request.intent, Activity.RESULT_OK, AppTestSupport.pickerResult(contentUris, files));
        ShadowLooper.idleMainLooper();
        return files;
    }
}
