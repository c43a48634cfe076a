/*
 * Wraps two PoolThread executors from ycthreadpoollib: a fixed pool at maximum priority for core
 * jobs, and a cacheable pool at normal priority for other jobs. getInstance lazily builds the
 * singleton, whose constructor creates both pools. Every submit method first runs the matching
 * init, so a pool is built if it is still null. Before each submit, the name, any positive delay
 * and, for Runnable jobs, a deliver and an optional callback are set on the shared pool object
 * itself, and only then is the job handed over.
 */
package com.ky.manage.utils.threadpool;

import android.content.Context;
import android.text.TextUtils;

import cn.peldatix.ycthreadpoollib.PoolThread;
import cn.peldatix.ycthreadpoollib.callback.AsyncCallback;
import cn.peldatix.ycthreadpoollib.callback.ThreadCallback;
import cn.peldatix.ycthreadpoollib.deliver.AndroidDeliver;

import com.ky.manage.BaseApplication;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * 描述：PoolThread的封装，主要是包含了一个固定数量的核心线程池和一个可变数量线程数的临时线程池
 */
public class ThreadPoolUtils {

    /**
     * Lower bound on the fixed pool size, which is max(CPU count, 25): 8 CPUs give 25 threads, and
     * 32 CPUs give 32.
     */
    private static final int DEFAULT_THREAD_CNT = 25;

    private PoolThread mFixedCorePoolThread;
    private PoolThread mCachedPoolThread;

    private static volatile ThreadPoolUtils threadPoolInstance;
    private Context mContext;

    private ThreadPoolUtils() {
        mContext = BaseApplication.getContext();

        initFixedThreadPool();
        initCachedThreadPool();
    }

    public static ThreadPoolUtils getInstance() {
        if (threadPoolInstance == null) {
            synchronized (ThreadPoolUtils.class) {
                if (threadPoolInstance == null) {
                    threadPoolInstance = new ThreadPoolUtils();
                }
            }
        }
        return threadPoolInstance;
    }

    /**
     * 初始化 固定核心线程池
     */
    private void initFixedThreadPool() {
        // An early return makes the init repeatable, so the getters and submit methods can call it
        // every time.
        if (mFixedCorePoolThread != null) {
            return;
        }
        int cpuCount = Runtime.getRuntime().availableProcessors();
        int maxThreadSize = Math.max(cpuCount, DEFAULT_THREAD_CNT);

        mFixedCorePoolThread = PoolThread.ThreadBuilder
                .createFixed(maxThreadSize)
                .setPriority(Thread.MAX_PRIORITY)
                .setCallback(new LogCallback())
                .build();
    }

    /**
     * 初始化 临时线程池
     */
    private void initCachedThreadPool() {
        if (mCachedPoolThread != null) {
            return;
        }
        // No size is given here; the pool is built by createCacheable, unlike the fixed pool's
        // computed thread count.
        mCachedPoolThread = PoolThread.ThreadBuilder
                .createCacheable()
                .setPriority(Thread.NORM_PRIORITY)
                .setCallback(new LogCallback())
                .build();
    }

    /**
     * 获取 固定核心线程池
     */
    public PoolThread getFixedPoolThread() {
        initFixedThreadPool();
        return mFixedCorePoolThread;
    }

    /**
     * 获取 临时线程池
     */
    public PoolThread getCachedPoolThread() {
        initCachedThreadPool();
        return mCachedPoolThread;
    }

    /**
     * 添加主要任务
     *
     * @param name
     * @param delay
     * @param runnable
     * @param callback
     */
    public void executeCoreJob(String name, long delay, Runnable runnable, ThreadCallback callback) {
        // An empty or null name, or a null runnable, returns without submitting anything and
        // without any error.
        if (TextUtils.isEmpty(name) || runnable == null) {
            return;
        }
        initFixedThreadPool();
        //设置线程池的名称
        mFixedCorePoolThread.setName("zy_" + name);
        // Only positive values call setDelay, in seconds, so 0 or a negative value leaves the
        // pool's delay setting untouched.
        if (delay > 0) {
            mFixedCorePoolThread.setDelay(delay, TimeUnit.SECONDS);
        }

        // A new AndroidDeliver is created and set on the pool for every Runnable submit.
        AndroidDeliver deliver = new AndroidDeliver();
        mFixedCorePoolThread.setDeliver(deliver);

        // A null callback keeps whatever the pool already has, which starts as LogCallback.
        if (callback != null) {
            mFixedCorePoolThread.setCallback(callback);
        }
        //将任务放到线程池中
        mFixedCorePoolThread.execute(runnable);
    }

    /**
     * 添加次要任务
     *
     * @param name
     * @param delay
     * @param runnable
     * @param callback
     */
    public void executeNormalJob(String name, long delay, Runnable runnable, ThreadCallback callback) {
        // Same guard and setup as executeCoreJob, but applied to the cacheable pool.
        if (TextUtils.isEmpty(name) || runnable == null) {
            return;
        }
        initCachedThreadPool();
        mCachedPoolThread.setName("zy_" + name);
        if (delay > 0) {
            mCachedPoolThread.setDelay(delay, TimeUnit.SECONDS);
        }
        AndroidDeliver deliver = new AndroidDeliver();
        mCachedPoolThread.setDeliver(deliver);

        if (callback != null) {
            mCachedPoolThread.setCallback(callback);
        }
        mCachedPoolThread.execute(runnable);
    }

    /**
     * Hands the Callable to the fixed pool's async together with the AsyncCallback; no deliver or
     * ThreadCallback is set here, so the pool keeps those from earlier calls.
     */
    public <T> void executeSyncCoreJob(String name, long delay, Callable<T> callable,
                                       AsyncCallback<T> callback) {
        if (TextUtils.isEmpty(name) || callable == null) {
            return;
        }
        initFixedThreadPool();
        //设置线程池的名称
        mFixedCorePoolThread.setName("zy_" + name);
        if (delay > 0) {
            mFixedCorePoolThread.setDelay(delay, TimeUnit.SECONDS);
        }
        mFixedCorePoolThread.async(callable, callback);
    }

    /**
     * Same as executeSyncCoreJob, but runs on the cacheable pool.
     */
    public <T> void executeSyncNormalJob(String name, long delay, Callable<T> callable,
                                         AsyncCallback<T> callback) {
        if (TextUtils.isEmpty(name) || callable == null) {
            return;
        }
        initCachedThreadPool();
        //设置线程池的名称
        mCachedPoolThread.setName("zy_" + name);
        if (delay > 0) {
            mCachedPoolThread.setDelay(delay, TimeUnit.SECONDS);
        }
        mCachedPoolThread.async(callable, callback);
    }
}
