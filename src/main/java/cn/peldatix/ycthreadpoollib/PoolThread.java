/*
 * Wraps an ExecutorService so each task can run under its own thread name, start delay, callback
 * and callback executor. The set* calls store these in a per-thread Configs object. execute or
 * async takes and clears it, fills a missing deliver or callback from the pool defaults, and
 * dispatches the task. A task goes straight into the pool, or, when delayed, through a shared
 * daemon scheduler that later hands it to the pool. On the pool thread the task runs under the
 * chosen name, reports start, result and end through the deliver executor, and then gets its old
 * thread name back. ThreadBuilder creates the pool and the instance.
 */
package cn.peldatix.ycthreadpoollib;

import android.text.TextUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import cn.peldatix.ycthreadpoollib.callback.AsyncCallback;
import cn.peldatix.ycthreadpoollib.callback.ThreadCallback;
import cn.peldatix.ycthreadpoollib.deliver.AndroidDeliver;
import cn.peldatix.ycthreadpoollib.factory.MyThreadFactory;

/**
 * 描述：线程池的封装。setName/setDelay/setDeliver/setCallback 只作用于调用线程接下来的一次
 * execute/async，之后恢复为线程池的默认值（线程自身的名称、无延时、构建时的deliver和callback）。
 */
public final class PoolThread {

    private final ExecutorService mPool;
    /**
     * May be null when the builder got no callback; then no lifecycle reports are made, though
     * async still delivers its own result callbacks.
     */
    private final ThreadCallback mDefaultCallback;
    private final Executor mDefaultDeliver;

    /**
     * The settings are kept per calling thread, so callers on different threads do not mix
     * their names, delays and callbacks.
     */
    private final ThreadLocal<Configs> mLocalConfigs = new ThreadLocal<>();

    private PoolThread(ExecutorService pool, ThreadCallback callback, Executor deliver) {
        this.mPool = pool;
        this.mDefaultCallback = callback;
        this.mDefaultDeliver = deliver;
    }

    /**
     * 设置下一个任务运行时的线程名称
     */
    public void setName(String name) {
        getLocalConfigs().name = name;
    }

    /**
     * 设置下一个任务的延时
     */
    public void setDelay(long time, TimeUnit unit) {
        // Negative delays become 0, which runs at once; e.g. setDelay(2, SECONDS) stores 2000 and
        // setDelay(-5, SECONDS) stores 0.
        getLocalConfigs().delayMillis = Math.max(0, unit.toMillis(time));
    }

    /**
     * 设置下一个任务的回调分发器
     */
    public void setDeliver(Executor deliver) {
        getLocalConfigs().deliver = deliver;
    }

    /**
     * 设置下一个任务的回调
     */
    public void setCallback(ThreadCallback callback) {
        getLocalConfigs().callback = callback;
    }

    /**
     * 执行任务
     */
    public void execute(Runnable runnable) {
        // The settings are taken on the caller's thread before dispatch, so the lambda keeps them
        // and later set* calls only affect the next task.
        Configs configs = takeConfigs();
        dispatch(configs.delayMillis, () -> runTask(configs, runnable));
    }

    /**
     * 执行有返回值的任务，结果通过callback分发
     */
    public <T> void async(Callable<T> callable, AsyncCallback<T> callback) {
        Configs configs = takeConfigs();
        dispatch(configs.delayMillis, () -> runAsync(configs, callable, callback));
    }

    private Configs getLocalConfigs() {
        Configs configs = mLocalConfigs.get();
        if (configs == null) {
            configs = new Configs();
            mLocalConfigs.set(configs);
        }
        return configs;
    }

    /**
     * The settings for this task, with the pool's defaults filled in; the caller's settings are
     * reset for the next task.
     */
    private Configs takeConfigs() {
        Configs configs = getLocalConfigs();
        // The thread-local is removed rather than reset, so this Configs object belongs to this
        // task alone and the next set* call starts a fresh one.
        mLocalConfigs.remove();
        if (configs.deliver == null) {
            configs.deliver = mDefaultDeliver;
        }
        if (configs.callback == null) {
            configs.callback = mDefaultCallback;
        }
        return configs;
    }

    private void dispatch(long delayMillis, Runnable task) {
        if (delayMillis > 0) {
            // After the delay the task only enters the pool, so a busy pool can start it later
            // still.
            DelayHolder.SCHEDULER.schedule(() -> mPool.execute(task), delayMillis, TimeUnit.MILLISECONDS);
        } else {
            mPool.execute(task);
        }
    }

    private void runTask(Configs configs, Runnable runnable) {
        Thread thread = Thread.currentThread();
        String oldName = thread.getName();
        // A null or empty name keeps the pool thread's current name.
        String name = TextUtils.isEmpty(configs.name) ? oldName : configs.name;
        thread.setName(name);
        ThreadCallback callback = configs.callback;
        try {
            if (callback != null) {
                // Callbacks are queued on deliver, so with a posting deliver onStart can run after
                // the task has already begun.
                configs.deliver.execute(() -> callback.onStart(name));
            }
            runnable.run();
            if (callback != null) {
                configs.deliver.execute(() -> callback.onCompleted(name));
            }
        } catch (Throwable t) {
            if (callback != null) {
                configs.deliver.execute(() -> callback.onError(name, t));
            }
        } finally {
            // Pool threads are reused, so the name is put back for whatever runs next.
            thread.setName(oldName);
        }
    }

    private <T> void runAsync(Configs configs, Callable<T> callable, AsyncCallback<T> asyncCallback) {
        Thread thread = Thread.currentThread();
        String oldName = thread.getName();
        String name = TextUtils.isEmpty(configs.name) ? oldName : configs.name;
        thread.setName(name);
        ThreadCallback callback = configs.callback;
        try {
            // Both start callbacks go in one deliver call, the pool-wide one first; the deliver
            // call is made even when both callbacks are null.
            configs.deliver.execute(() -> {
                if (callback != null) {
                    callback.onStart(name);
                }
                if (asyncCallback != null) {
                    asyncCallback.onStart(name);
                }
            });
            T result = callable.call();
            // On success the result callback fires before onCompleted; on failure below, onFailed
            // fires before onError.
            configs.deliver.execute(() -> {
                if (asyncCallback != null) {
                    asyncCallback.onSuccess(result);
                }
                if (callback != null) {
                    callback.onCompleted(name);
                }
            });
        } catch (Throwable t) {
            configs.deliver.execute(() -> {
                if (asyncCallback != null) {
                    asyncCallback.onFailed(t);
                }
                if (callback != null) {
                    callback.onError(name, t);
                }
            });
        } finally {
            thread.setName(oldName);
        }
    }

    /**
     * One task's settings.
     */
    private static final class Configs {
        private String name;
        private long delayMillis;
        private Executor deliver;
        private ThreadCallback callback;
    }

    /**
     * Delayed tasks wait here and then go into their pool; created on first use.
     */
    private static final class DelayHolder {
        /**
         * Holder class: the scheduler thread is only created when the first delayed task is
         * dispatched, and as a daemon it does not keep the JVM alive.
         */
        private static final ScheduledExecutorService SCHEDULER =
                Executors.newSingleThreadScheduledExecutor(runnable -> {
                    Thread thread = new Thread(runnable, "PoolThread-delay");
                    thread.setDaemon(true);
                    return thread;
                });
    }

    /**
     * 描述：线程池构建者
     */
    public static final class ThreadBuilder {

        private static final int TYPE_FIXED = 0;
        private static final int TYPE_CACHEABLE = 1;

        private final int mType;
        private final int mSize;
        private int mPriority = Thread.NORM_PRIORITY;
        private ThreadCallback mCallback;

        private ThreadBuilder(int type, int size) {
            this.mType = type;
            this.mSize = size;
        }

        /**
         * 固定线程数的线程池
         */
        public static ThreadBuilder createFixed(int size) {
            // Sizes below 1 are raised to 1, e.g. createFixed(0) gives a single-thread pool.
            return new ThreadBuilder(TYPE_FIXED, Math.max(1, size));
        }

        /**
         * 线程数按需增减的线程池
         */
        public static ThreadBuilder createCacheable() {
            return new ThreadBuilder(TYPE_CACHEABLE, 0);
        }

        /**
         * 线程优先级, 限定在 Thread.MIN_PRIORITY 到 Thread.MAX_PRIORITY 之间
         */
        public ThreadBuilder setPriority(int priority) {
            // Example: 20 becomes Thread.MAX_PRIORITY (10) and 0 becomes Thread.MIN_PRIORITY (1).
            this.mPriority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority));
            return this;
        }

        /**
         * 线程池默认的任务回调
         */
        public ThreadBuilder setCallback(ThreadCallback callback) {
            this.mCallback = callback;
            return this;
        }

        public PoolThread build() {
            ThreadFactory factory = new MyThreadFactory(mPriority, null);
            ExecutorService pool = mType == TYPE_FIXED
                    ? Executors.newFixedThreadPool(mSize, factory)
                    : Executors.newCachedThreadPool(factory);
            // Each build creates a new pool, with a new AndroidDeliver as its default deliver.
            return new PoolThread(pool, mCallback, new AndroidDeliver());
        }
    }
}
