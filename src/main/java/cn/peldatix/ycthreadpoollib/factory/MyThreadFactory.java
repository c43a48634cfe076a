/*
 * Creates threads for any ThreadFactory consumer, each set to the priority given at construction
 * and, when the stored name is non-empty, to that name, so all threads from one instance share it.
 */
package cn.peldatix.ycthreadpoollib.factory;

import android.text.TextUtils;

import java.util.concurrent.ThreadFactory;

/**
 * 描述：这是个最简单的`ThreadFactory`例子。这个例子里创建的线程仅为设置了线程的优先级与名称
 */
public class MyThreadFactory implements ThreadFactory {

    private int priority;

    private String threadName;


    public MyThreadFactory(int priority, String threadName) {
        this.priority = priority;
        this.threadName = threadName;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setPriority(priority);
        // A null or empty name leaves the thread's default name in place.
        if (!TextUtils.isEmpty(threadName)) {
            thread.setName(threadName);
        }
        return thread;
    }
}
