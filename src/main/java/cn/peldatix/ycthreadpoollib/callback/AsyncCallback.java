package cn.peldatix.ycthreadpoollib.callback;

/**
 * 描述：异步任务(Callable)的结果回调, 通过线程池的deliver分发(默认在主线程)
 */
public interface AsyncCallback<T> {

    /**
     * 任务开始执行
     *
     * @param threadName 执行任务的线程名
     */
    void onStart(String threadName);

    /**
     * 任务返回结果
     *
     * @param t 结果
     */
    void onSuccess(T t);

    /**
     * 任务抛出异常
     *
     * @param t 异常
     */
    void onFailed(Throwable t);
}
