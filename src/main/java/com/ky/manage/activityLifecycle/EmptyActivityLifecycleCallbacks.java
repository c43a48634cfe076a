/*
 * Adapter for Application.ActivityLifecycleCallbacks in which each of the seven overridden
 * callbacks does nothing. A subclass overrides only the events it needs and inherits no-op
 * versions of the rest. Being abstract, it has to be subclassed before an instance can be
 * registered with an Application.
 */
package com.ky.manage.activityLifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * ActivityLifecycleCallbacks 的空实现（适配器），子类只重写关心的回调
 */
public abstract class EmptyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // 默认不处理
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // 默认不处理
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // 默认不处理
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // 默认不处理
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // 默认不处理
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // 默认不处理
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // 默认不处理
    }
}
