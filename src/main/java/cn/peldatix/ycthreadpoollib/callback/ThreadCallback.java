package cn.peldatix.ycthreadpoollib.callback;

/**
 * 描述：线程任务的生命周期回调, 通过线程池的deliver分发(默认在主线程)
 */
public interface ThreadCallback {

    /**
     * 任务开始执行
     *
     * @param threadName 执行任务的线程名
     */
    void onStart(String threadName);

    /**
     * 任务正常结束
     *
     * @param threadName 执行任务的线程名
     */
    void onCompleted(String threadName);

    /**
     * 任务抛出异常
     *
     * @param threadName 执行任务的线程名
     * @param t          异常
     */
    void onError(String threadName, Throwable t);
}
