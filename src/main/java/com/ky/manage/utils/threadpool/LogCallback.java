/*
 * ThreadCallback whose start, completion and error hooks do nothing; ThreadPoolUtils installs it
 * as the default callback on both pools.
 */
package com.ky.manage.utils.threadpool;

import cn.peldatix.ycthreadpoollib.callback.ThreadCallback;

public class LogCallback implements ThreadCallback {

    private final String TAG = LogCallback.class.getSimpleName();

    @Override
    public void onStart(String name) {

    }

    @Override
    public void onCompleted(String name) {
    }

    @Override
    public void onError(String name, Throwable t) {

    }

}
