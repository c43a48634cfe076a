/*
 * App-wide lifecycle callbacks. They keep the ActivityManagerUtil stack in step with created and
 * destroyed activities. They show the log-entry float window while an activity is resumed and hide
 * it again on pause. They also count started activities to detect when the app goes to the
 * background.
 */
package com.ky.manage.activityLifecycle;

import android.app.Activity;
import android.os.Bundle;

import com.ky.manage.permission.AndPermissionUtils;
import com.ky.manage.utils.ZyUtils;

public class CommonActivityLifecycleCallbacksImp extends EmptyActivityLifecycleCallbacks {

    private static final String TAG = "ActivityLifecycle";

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);
        ActivityManagerUtil.getInstance().push(activity);
    }

    /**
     * Counts activities between onStart and onStop. Android starts the next activity before it
     * stops the previous one, so the count stays above zero while switching screens inside the
     * app.
     */
    private int mActivityCnt = 0;
    private boolean mIsBackground = false;

    @Override
    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);
        mActivityCnt++;
        // Returning from the background only clears the flag; no foreground hook is called here.
        if (mActivityCnt == 1 && mIsBackground) {
            mIsBackground = false;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);

        ZyUtils.getInstance().showSeeLogEntryFloatWindow(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);

        ZyUtils.getInstance().hideFloatWindow(ZyUtils.SEE_LOG_ENTRY_FLOAT_WINDOW_TAG);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        super.onActivityStopped(activity);
        mActivityCnt--;
        // The flag makes the background hook fire once per trip to the background, even if the
        // count falls below zero.
        if (mActivityCnt <= 0 && !mIsBackground) {
            mIsBackground = true;
            AppBack2ForgroundUtils.getInstance().onApp2Background();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        ActivityManagerUtil.getInstance().remove(activity);
        // Any permission dialog from AndPermissionUtils is dismissed whenever any activity is
        // destroyed.
        AndPermissionUtils.getInstance().dismissPermissionDialog();
    }

}
