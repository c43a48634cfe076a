/*
 * Throttles clicks across the whole app by comparing the current uptime with one shared timestamp
 * of the last accepted click.
 */
package com.ky.manage.utils;

import android.os.SystemClock;

/**
 * 防重复点击：距上次有效点击不足 MIN_CLICK_INTERVAL 毫秒的点击被丢弃
 */
public class ReClickHelper {

    private static final long MIN_CLICK_INTERVAL = 500;

    private static long sLastClickTime;

    /**
     * Example: with the last click accepted at 1000 ms, a click at 1300 is dropped and leaves the
     * mark at 1000, and a click at 1500 passes. uptimeMillis does not move when the wall clock is
     * changed.
     */
    public static synchronized boolean clickEnable() {
        long now = SystemClock.uptimeMillis();
        if (now - sLastClickTime < MIN_CLICK_INTERVAL) {
            return false;
        }
        sLastClickTime = now;
        return true;
    }
}
