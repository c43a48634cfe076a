/*
 * Lazily creates one Handler bound to the main Looper, so anything posted to it runs on the main
 * thread, whichever thread posts it.
 */
package com.ky.manage.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程Handler（单例），OverallData.hd 即此实例，用于把UI操作切到主线程执行
 */
public class MainHandler extends Handler {

    private static volatile MainHandler sInstance;

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static MainHandler getInstance() {
        if (sInstance == null) {
            synchronized (MainHandler.class) {
                if (sInstance == null) {
                    sInstance = new MainHandler();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取绑定主线程Looper的Handler
     */
    public Handler getMainHandler() {
        // Returns this same instance, for callers that want a plain Handler reference.
        return this;
    }
}
