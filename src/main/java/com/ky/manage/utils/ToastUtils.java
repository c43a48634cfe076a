/*
 * Shows short toasts from any thread. Calls on the main thread show the toast directly, and calls
 * from other threads are posted through OverallData.hd. It uses the stored context, or
 * BaseApplication's context when init was never called.
 */
package com.ky.manage.utils;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ky.manage.BaseApplication;
import com.ky.manage.constant.OverallData;

/**
 * 吐司工具类：init 时保存 Application 上下文，之后任意线程都可弹出提示
 */
public class ToastUtils {

    private static Context sAppContext;

    public static void init(Context context) {
        // Keeping the application context instead of the given one avoids holding on to an
        // Activity.
        sAppContext = context.getApplicationContext();
    }

    /**
     * 弹出提示；非主线程调用时切到主线程显示
     */
    public static void showRoundRectToast(final CharSequence msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(msg);
        } else {
            // A Toast needs a thread with a Looper, so background threads hand the work over
            // instead of calling show themselves.
            OverallData.hd.post(() -> show(msg));
        }
    }

    private static void show(CharSequence msg) {
        // 未 init 时退回使用 BaseApplication 的上下文
        Context context = sAppContext != null ? sAppContext : BaseApplication.getContext();
        if (context == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
