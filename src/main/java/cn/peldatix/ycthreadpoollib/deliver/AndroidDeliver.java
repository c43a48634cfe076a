/*
 * Executor that runs callbacks on the Android main thread: immediately when already there,
 * otherwise posted to the main looper's queue.
 */
package cn.peldatix.ycthreadpoollib.deliver;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * 描述：把回调切换到安卓主线程执行
 */
public class AndroidDeliver implements Executor {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }
}
