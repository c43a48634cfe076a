/*
 * Robolectric tests that drive the account screens against the backend that AppTestSupport starts.
 * Each test logs in or starts the backend, launches an activity, clicks its views, and checks
 * texts, toasts, started activities and what the backend stores. Saves travel through the backend
 * asynchronously, so results are polled with waitUntil, and the main looper is idled before
 * reading dialogs that clicks open.
 */
package com.ky.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ky.manage.activity.AboutUsActivity;
import com.ky.manage.activity.EwCodeActivity;
import com.ky.manage.activity.LoginActivity;
import com.ky.manage.activity.PersonalInfoActivity;
import com.ky.manage.activity.PwdLoginActivity;
import com.ky.manage.activity.SettingActivity;
import com.ky.manage.activity.SmsCodeReceiveActivity;
import com.ky.manage.activity.web.X5WebActivity;
import com.ky.manage.model.LoginUserInfo;
import com.ky.manage.utils.http.BusinessHttpReqUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Personal info, settings, the SMS login screens, about us and the QR-code page. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Reads a view's text by id; it throws if the id is missing or the view is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first walk that adds every NumberPicker under the view, in layout order, to out.
     */
    private static void collectPickers(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker) out.add((NumberPicker) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectPickers(((ViewGroup) view).getChildAt(i), out);
    }

    @Test
    public void personalInfoEditsIdNumberAddressRegionAndHeadImage() throws Exception {
        // Logs in as the second test account; its name and phone are what the first assertions
        // expect.
        AppTestSupport.login("13800000002", "654321");
        PersonalInfoActivity info = AppTestSupport.launch(PersonalInfoActivity.class);
        assertEquals("李秀英", text(info, R.id.user_name_tv));
        assertEquals("13800000002", text(info, R.id.phone_value_tv));

        // ID number in the edit dialog: empty is refused, a value is saved.
        info.findViewById(R.id.id_card_value_tv).performClick();
        // Runs the posted work so the edit dialog exists before getLatestDialog reads it.
        ShadowLooper.idleMainLooper();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("身份证号", ((TextView) edit.findViewById(R.id.label_tv)).getText().toString());
        // Confirming with the field still empty checks the refusal before a real value is typed.
        edit.findViewById(R.id.ok_tv).performClick();
        assertEquals("内容不能为空", AppTestSupport.latestToast());
        ((EditText) edit.findViewById(R.id.edit_et)).setText("410102199001011234");
        edit.findViewById(R.id.ok_tv).performClick();
        // Polled because the saved value appears only after the backend answers.
        AppTestSupport.waitUntil("id number saved", () -> "410102199001011234".equals(text(info, R.id.id_card_value_tv)));
        assertEquals("修改成功", AppTestSupport.latestToast());
        // The dialog is closed so that the next getLatestDialog returns the address dialog rather
        // than this one.
        edit.findViewById(R.id.cancel_tv).performClick();
        ShadowLooper.idleMainLooper();

        info.findViewById(R.id.detail_address_rl).performClick();
        ShadowLooper.idleMainLooper();
        edit = ShadowDialog.getLatestDialog();
        assertEquals("详细地址", ((TextView) edit.findViewById(R.id.label_tv)).getText().toString());
        ((EditText) edit.findViewById(R.id.edit_et)).setText("嵩山路 7 号");
        edit.findViewById(R.id.ok_tv).performClick();
        AppTestSupport.waitUntil("address saved", () -> "嵩山路 7 号".equals(text(info, R.id.detail_address_tv)));
        edit.findViewById(R.id.cancel_tv).performClick();

        // Region from the picker: the second district of the first province's first city.
        info.findViewById(R.id.address_region_rl).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        collectPickers(picker.getWindow().getDecorView(), pickers);
        // The region picker has three columns: province, city and district.
        assertEquals(3, pickers.size());
        // Index 1 selects the second district; the text that follows shows which district that is.
        pickers.get(2).setValue(1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil("region shown once saved", () -> "北京市,北京市,西城区".equals(text(info, R.id.address_region_tv)));
        // The screen can update before the backend stores the region, so the backend is polled
        // separately.
        AppTestSupport.waitUntil("region saved", () -> AppTestSupport.backendGet("/appApi/getUserInfo").contains("\"areaName\":\"北京市,北京市,西城区\""));
        String user = AppTestSupport.backendGet("/appApi/getUserInfo");
        assertTrue(user.contains("\"numberId\":\"410102199001011234\""));
        assertTrue(user.contains("\"detailAddress\":\"嵩山路 7 号\""));
        // Opened again, once the app has the answer, the page shows the saved values.
        AppTestSupport.waitUntil("region stored", () -> "北京市,北京市,西城区".equals(BaseApplication.getLoginUserInfo().addressRegion));
        // A fresh activity reads its values at launch, which is why the test waits for the stored
        // login info first.
        PersonalInfoActivity reopened = AppTestSupport.launch(PersonalInfoActivity.class);
        assertEquals("410102199001011234", text(reopened, R.id.id_card_value_tv));
        assertEquals("嵩山路 7 号", text(reopened, R.id.detail_address_tv));
        assertEquals("北京市,北京市,西城区", text(reopened, R.id.address_region_tv));

        // Head image: the album's pick comes back as the picker returns it, a media content URI.
        File png = File.createTempFile("head", ".png");
        // Seven bytes; the download checks below compare against this length to show the file
        // arrived intact.
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        info.findViewById(R.id.user_head_rl).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the next tap is not a repeated one
        ShadowDialog.getLatestDialog().findViewById(R.id.add_pic_album).performClick();
        ShadowActivity.IntentForResult album = shadowOf(info).getNextStartedActivityForResult();
        // 188 is the request code the album picker is started with.
        assertEquals(188, album.requestCode);
        shadowOf(info).receiveResult(album.intent, Activity.RESULT_OK, AppTestSupport.pickerResult(png));
        AppTestSupport.waitUntil("head image uploaded", () -> "修改头像成功".equals(AppTestSupport.latestToast()));
        String headUrl = BaseApplication.getLoginUserInfo().userHeadUrl;
        // The app stores the full URL, while the backend keeps only the path after SERVICE_DOMAIN,
        // hence the substring in the next check.
        assertTrue(headUrl.startsWith(BusinessHttpReqUtils.SERVICE_DOMAIN + "/profile/"));
        assertTrue(AppTestSupport.backendGet("/appApi/getUserInfo").contains("\"avatar\":\"" + headUrl.substring(BusinessHttpReqUtils.SERVICE_DOMAIN.length()) + "\""));
        assertEquals(7, AppTestSupport.download(headUrl).length);

        // The picker's form on older devices, the file's own path, is uploaded the same way.
        Thread.sleep(800); // the picker ignores an opening within 800 ms (wall clock) of the last one
        info.findViewById(R.id.user_head_rl).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowDialog.getLatestDialog().findViewById(R.id.add_pic_album).performClick();
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, AppTestSupport.pickerResult(false, png));
        // A second upload gets a new URL, so a change in userHeadUrl marks completion.
        AppTestSupport.waitUntil("head image uploaded again", () -> !headUrl.equals(BaseApplication.getLoginUserInfo().userHeadUrl));
        assertEquals(7, AppTestSupport.download(BaseApplication.getLoginUserInfo().userHeadUrl).length);
    }

    @Test
    public void qrCodePageOpensOnlyWhenTheUserHasOneAndShowsIt() {
        // The first account starts without a QR code value, so the row shows "无" and tapping it
        // starts nothing.
        AppTestSupport.login("13800000001", "123456");
        PersonalInfoActivity info = AppTestSupport.launch(PersonalInfoActivity.class);
        assertEquals("无", text(info, R.id.ew_code_tv));
        info.findViewById(R.id.ew_code_rl).performClick();
        assertNull(AppTestSupport.nextStarted());

        LoginUserInfo user = BaseApplication.getLoginUserInfo();
        user.ewCodeValue = "KY-0001";
        // The page reads the code when it is created, so the updated user is saved and the page is
        // launched again.
        BaseApplication.updateLoginUserInfo(user);
        info = AppTestSupport.launch(PersonalInfoActivity.class);
        info.findViewById(R.id.ew_code_rl).performClick();
        Activity ewCode = AppTestSupport.nextStarted();
        assertTrue(ewCode instanceof EwCodeActivity);
        assertEquals("我的二维码", text(ewCode, R.id.page_title_tv));
        assertEquals("KY-0001", text(ewCode, R.id.ew_code_tv));
        // The QR page shows the logged-in user's own name and region.
        assertEquals("张建国", text(ewCode, R.id.user_name_tv));
        assertEquals(user.addressRegion, text(ewCode, R.id.address_tv));
    }

    @Test
    public void settingsEntriesOpenTheirPages() {
        // Backend only, no login: logout is hidden and personal info leads to the password login
        // screen.
        AppTestSupport.startBackend();
        SettingActivity setting = AppTestSupport.launch(SettingActivity.class);
        assertEquals(View.GONE, setting.findViewById(R.id.logout_tv).getVisibility());
        setting.findViewById(R.id.person_info_tv).performClick();
        assertTrue(AppTestSupport.nextStarted() instanceof PwdLoginActivity);

        AppTestSupport.login("13800000001", "123456");
        // The same SettingActivity shows logout right after login, with no relaunch.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.logout_tv).getVisibility());
        setting.findViewById(R.id.person_info_tv).performClick();
        assertTrue(AppTestSupport.nextStarted() instanceof PersonalInfoActivity);

        setting.findViewById(R.id.privacy_arrow_rl).performClick();
        Activity web = AppTestSupport.nextStarted();
        assertTrue(web instanceof X5WebActivity);
        assertEquals("隐私条款", text(web, R.id.page_title_tv));
        // The web page gets its address through the "url" extra.
        assertEquals(BusinessHttpReqUtils.SERVICE_DOMAIN + "/permission_statement.html", web.getIntent().getStringExtra("url"));

        setting.findViewById(R.id.about_us_arrow_rl).performClick();
        Activity about = AppTestSupport.nextStarted();
        assertTrue(about instanceof AboutUsActivity);
        assertTrue(AppTestSupport.texts(about.getWindow().getDecorView()).contains("燃气安检"));

        assertEquals("V1.0.0", text(setting, R.id.version_info_tv));
        setting.findViewById(R.id.customer_service_info_tv).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Either a dial or a call intent is accepted, but the number must match exactly.
        assertTrue(Intent.ACTION_DIAL.equals(call.getAction()) || Intent.ACTION_CALL.equals(call.getAction()));
        assertEquals("tel:400-000-0000", call.getDataString());
    }

    @Test
    public void smsLoginChecksThePhoneAndCountsDownBeforeRetry() {
        AppTestSupport.startBackend();
        LoginActivity login = AppTestSupport.launch(LoginActivity.class);
        EditText phone = login.findViewById(R.id.phone_et);
        View getCode = login.findViewById(R.id.get_sms_code_tv);
        // Ten digits keep the button disabled; eleven digits enable it even for a number starting
        // with 12, which is then refused on click.
        phone.setText("1380000000");
        assertFalse(getCode.isEnabled());
        phone.setText("12800000000");
        assertTrue(getCode.isEnabled());
        getCode.performClick();
        assertEquals("请输入有效手机号", AppTestSupport.latestToast());
        assertNull(AppTestSupport.nextStarted());

        phone.setText("13800000001");
        getCode.performClick();
        // A valid number shows the waiting toast and opens the SMS code screen.
        assertEquals("等待验证码返回", AppTestSupport.latestToast());
        Activity sms = AppTestSupport.nextStarted();
        assertTrue(sms instanceof SmsCodeReceiveActivity);
        assertTrue(text(sms, R.id.phone_msg_send_tv).endsWith("+86 13800000001"));
        View retry = sms.findViewById(R.id.retry_get_sms_code_tv);
        assertEquals("60s", text(sms, R.id.timer_sec_tv));
        assertFalse(retry.isEnabled());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // After 30 s of looper time the countdown is accepted within one second either way of 30,
        // to allow for tick timing.
        assertTrue(text(sms, R.id.timer_sec_tv).matches("(29|30|31)s"));
        assertFalse(retry.isEnabled());
        // 65 s in total is past the 60-second countdown: retry turns on and the timer is hidden.
        ShadowLooper.idleMainLooper(35, TimeUnit.SECONDS);
        assertTrue(retry.isEnabled());
        assertEquals(View.INVISIBLE, sms.findViewById(R.id.timer_sec_tv).getVisibility());

        retry.performClick();
        assertEquals("重新获取验证码", AppTestSupport.latestToast());
        assertFalse(retry.isEnabled());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Retrying restarts the countdown from 60, so one second later it reads 59s and the timer
        // is visible again.
        assertEquals("59s", text(sms, R.id.timer_sec_tv));
        assertEquals(View.VISIBLE, sms.findViewById(R.id.timer_sec_tv).getVisibility());
    }
}
