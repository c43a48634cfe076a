/*
 * Posts delayed tasks to the main Looper through wrappers that hold only weak references to both
 * this object and the task. mRunnables holds each task strongly until it runs or is cleared. If
 * the WeakHandler itself becomes unreachable, the map goes with it, and queued wrappers find
 * nothing to run.
 */
package com.ky.manage.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 防内存泄漏的Handler：消息队列里只放弱引用包装，真正的 Runnable 由本对象强引用，
 * 持有者（如 Activity）被回收后，排队中的任务不会再把它拉住
 */
public class WeakHandler {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 原始任务 -> 放入队列的弱引用包装
     */
    private final Map<Runnable, WeakRunnable> mRunnables = new HashMap<>();

    public WeakHandler() {
    }

    /**
     * 延迟 delayMillis 毫秒后在主线程执行
     */
    public final boolean postDelayed(Runnable r, long delayMillis) {
        WeakRunnable weakRunnable = new WeakRunnable(this, r);
        synchronized (mRunnables) {
            mRunnables.put(r, weakRunnable);
        }
        return mHandler.postDelayed(weakRunnable, delayMillis);
    }

    /**
     * token 为 null 时移除全部待执行的任务和消息
     */
    public final void removeCallbacksAndMessages(Object token) {
        // A non-null token only removes matching queue entries; mRunnables keeps its records.
        mHandler.removeCallbacksAndMessages(token);
        if (token == null) {
            synchronized (mRunnables) {
                mRunnables.clear();
            }
        }
    }

    /**
     * Only this wrapper's own record is removed; if r was posted again, the map holds the newer
     * wrapper, and removing that record would let r be collected before its second run.
     */
    private void onRun(Runnable r, WeakRunnable weakRunnable) {
        synchronized (mRunnables) {
            // 同一个 Runnable 可能被再次 post，只移除与本次包装对应的记录
            if (mRunnables.get(r) == weakRunnable) {
                mRunnables.remove(r);
            }
        }
    }

    private static class WeakRunnable implements Runnable {
        private final WeakReference<WeakHandler> mOwner;
        private final WeakReference<Runnable> mDelegate;

        WeakRunnable(WeakHandler owner, Runnable delegate) {
            mOwner = new WeakReference<>(owner);
            mDelegate = new WeakReference<>(delegate);
        }

        @Override
        public void run() {
            Runnable delegate = mDelegate.get();
            WeakHandler owner = mOwner.get();
            // If the owner is gone but something else still holds the task, the task still runs.
            if (owner != null && delegate != null) {
                owner.onRun(delegate, this);
            }
            if (delegate != null) {
                delegate.run();
            }
        }
    }
}
