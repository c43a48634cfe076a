/*
 * Holds standalone helpers: checking and dialing phone numbers, appending ANR stack traces to a
 * timestamped file with a private-storage fallback, and relaunching the app's launcher entry while
 * finishing open pages on the main thread.
 */
package com.ky.manage.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.github.anrwatchdog.ANRError;
import com.ky.manage.BaseApplication;
import com.ky.manage.activityLifecycle.ActivityManagerUtil;
import com.ky.manage.constant.OverallData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Pattern;

/**
 * 通用工具：手机号校验、拨号、ANR记录、重启应用
 */
public class Utils {

    /**
     * 大陆11位手机号：1开头，第二位3-9
     */
    private static final Pattern MOBILE_PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean CheckMobilePhoneNum(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            return false;
        }
        // Spaces around the number are trimmed before matching, but a +86 prefix or spaces inside
        // the number still fail.
        return MOBILE_PHONE_PATTERN.matcher(phoneNum.trim()).matches();
    }

    /**
     * 打开拨号界面并填入号码（ACTION_DIAL 无需 CALL_PHONE 权限，由用户确认拨出）
     */
    public static void callPhone(Context context, String phoneNum) {
        if (context == null || TextUtils.isEmpty(phoneNum)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        // Starting an Activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws,
        // so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 把 ANR 的线程堆栈写入文件：优先 sdk 目录下 zyANR/，不可写时退回应用私有 files/zyANR/
     */
    public static void collectANRError(ANRError error) {
        if (error == null) {
            return;
        }
        // The name is anr_ plus yyyyMMdd_HHmmss, so a second ANR within the same second is
        // appended to the same file.
        String fileName = "anr_" + TimeUtil.getDate(System.currentTimeMillis()) + ".txt";
        try {
            // createMkdirsFile swallows its own errors. An unusable directory therefore shows up
            // as the FileNotFoundException from opening the stream, which lands in this catch and
            // triggers the retry in the private directory.
            writeANRError(error, OverallData.sdkPath + "zyANR/", fileName);
        } catch (IOException e) {
            Context context = BaseApplication.getContext();
            if (context == null) {
                e.printStackTrace();
                return;
            }
            try {
                writeANRError(error, new File(context.getFilesDir(), "zyANR").getAbsolutePath(), fileName);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    private static void writeANRError(ANRError error, String dirPath, String fileName) throws IOException {
        File file = new File(FileUtil.createMkdirsFile(dirPath, fileName));
        // The stream opens in append mode, and try-with-resources closes it even when the error
        // check below throws.
        try (PrintWriter writer = new PrintWriter(new FileOutputStream(file, true))) {
            writer.println(TimeUtil.getAllDate(System.currentTimeMillis()) + " ANR duration = " + error.duration + "ms");
            error.printStackTrace(writer);
            writer.println();
            // PrintWriter never throws on write errors, so checkError is the only signal; turning
            // it into an IOException lets the caller fall back.
            if (writer.checkError()) {
                throw new IOException("write ANR file failed: " + file.getAbsolutePath());
            }
        }
    }

    /**
     * 重启应用：以新任务启动桌面入口页，并结束当前所有页面。
     * 可在任意线程调用（ANR、崩溃回调）：入口页立即启动（ANR 时主线程卡住，崩溃回调之后进程随即被结束），
     * 结束页面切到主线程执行
     */
    public static void restartApplication() {
        Context context = OverallData.app != null ? OverallData.app : BaseApplication.getContext();
        if (context == null) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A package without a launcher entry gives null, and nothing is restarted.
        if (intent == null) {
            return;
        }
        // NEW_TASK is required when starting from a non-Activity context; CLEAR_TASK wipes the
        // existing task so the entry page starts fresh.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ActivityManagerUtil.getInstance().finishAllActivity();
        } else {
            OverallData.hd.post(() -> ActivityManagerUtil.getInstance().finishAllActivity());
        }
    }
}
