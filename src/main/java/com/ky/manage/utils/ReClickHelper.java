package com.ky.manage.utils;

import android.app.Application;
import android.os.SystemClock;

import com.ky.manage.BaseApplication;

/**
 * 防重复点击：距上次有效点击不足 MIN_CLICK_INTERVAL 毫秒的点击被丢弃
 */
public class ReClickHelper {

    private static final long MIN_CLICK_INTERVAL = 500;

    private static long sLastClickTime;
    /**
     * 上次有效点击所属的 Application；进程重启后（新的 Application）没有“上一次点击”
     */
    private static Application sLastClickApp;

    public static synchronized boolean clickEnable() {
        long now = SystemClock.uptimeMillis();
        Application app = BaseApplication.getContext();
        if (sLastClickApp == app && now >= sLastClickTime
                && now - sLastClickTime < MIN_CLICK_INTERVAL) {
            return false;
        }
        sLastClickTime = now;
        sLastClickApp = app;
        return true;
    }
}
