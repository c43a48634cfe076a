/*
 * Tracks the app's activities in one process-wide stack of weak references, so holding an entry
 * never keeps a finished activity in memory. The lifecycle callbacks push each activity on
 * creation and remove it on destruction. Other code can query the stack by class, read its oldest
 * or newest entry, or finish activities by instance, by class or all at once. An entry whose
 * activity has been collected stays in the stack: class lookups pass over it, while firstActivity
 * and lastActivity can then return null.
 */
package com.ky.manage.activityLifecycle;

import android.app.Activity;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Stack;

public class ActivityManagerUtil {

    /**
     * The bottom of the stack is the earliest-created activity and the top is the latest.
     */
    private Stack<WeakReference<Activity>> mActivityStack;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile ActivityManagerUtil activityManagerUtil;

    private ActivityManagerUtil() {
        mActivityStack = new Stack<>();
    }

    /**
     * Double-checked lazy creation: the lock is taken only while the field is still null.
     */
    public static ActivityManagerUtil getInstance() {
        if (activityManagerUtil == null) {
            synchronized (ActivityManagerUtil.class) {
                if (activityManagerUtil == null) {
                    activityManagerUtil = new ActivityManagerUtil();
                }
            }
        }
        return activityManagerUtil;
    }

    /**
     * Scans from the bottom, so it returns the earliest-created activity of exactly this class. A
     * subclass does not match, because equals compares Class objects.
     */
    public Activity getActivity(Class<?> cls) {
        if (cls == null || isActivityStackEmpty()) {
            return null;
        }
        for (WeakReference<Activity> weakReference : mActivityStack) {
            if (weakReference != null) {
                // The nested ternary yields null when the referent has been collected, so
                // cls.equals(null) is false and that entry is skipped.
                Class clazz = weakReference == null ? null : weakReference.get() == null ? null : weakReference.get().getClass();
                if (cls.equals(clazz)) {
                    return weakReference.get();
                }
            }
        }
        return null;
    }

    public boolean isActivityStackEmpty() {
        return mActivityStack == null || mActivityStack.isEmpty();
    }

    /**
     * Null activities are ignored. The stack is recreated here if it is null.
     */
    public void push(Activity activity) {
        if (activity == null) {
            return;
        }
        if (mActivityStack == null) {
            mActivityStack = new Stack<>();
        }
        WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
        mActivityStack.push(activityWeakReference);
    }


    /**
     * Removes only the first reference to this exact instance, compared by identity rather than
     * equals.
     */
    public void remove(Activity activity) {
        if (activity == null) {
            return;
        }
        if (isActivityStackEmpty()) {
            return;
        }
        for (WeakReference<Activity> activityWeakReference : mActivityStack) {
            if (activityWeakReference != null && activityWeakReference.get() == activity) {
                // Returning right after remove stops the for-each from advancing over a Stack it
                // has just modified, which would throw ConcurrentModificationException.
                mActivityStack.remove(activityWeakReference);
                return;
            }
        }
    }

    /**
     * Newest entry. Returns null both when the stack is empty and when the top entry's activity
     * has been collected.
     */
    public Activity lastActivity() {
        if (isActivityStackEmpty()) {
            return null;
        }
        return mActivityStack.lastElement().get();
    }


    /**
     * Oldest entry, with the same null cases as lastActivity.
     */
    public Activity firstActivity() {
        if (isActivityStackEmpty()) {
            return null;
        }
        return mActivityStack.firstElement().get();
    }

    /**
     * Same class-equality scan as getActivity, but reports only whether a match exists.
     */
    public boolean isHaveActivity(Class<?> cls) {
        if (cls == null || isActivityStackEmpty()) {
            return false;
        }
        for (WeakReference<Activity> weakReference : mActivityStack) {
            if (weakReference != null) {
                Class clazz = weakReference == null ? null : weakReference.get() == null ? null : weakReference.get().getClass();
                if (cls.equals(clazz)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Like remove, but also calls finish(). Because the entry is already gone, the later remove
     * from onActivityDestroyed finds nothing and returns.
     */
    public void finishAndRemoveActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        if (isActivityStackEmpty()) {
            return;
        }
        for (WeakReference<Activity> activityWeakReference : mActivityStack) {
            if (activityWeakReference != null && activityWeakReference.get() == activity) {
                mActivityStack.remove(activityWeakReference);
                activity.finish();
                return;
            }
        }
    }

    /**
     * 结束所有的classObject对于的Activity
     * 注意：结束Activity会导致remove()方法触发，
     */
    public void finishActivity(Class<?> classObject) {
        if (classObject == null || isActivityStackEmpty()) {
            return;
        }
        // An explicit Iterator is used because every match is removed during the scan, and
        // iterator.remove keeps the scan valid. Example: for a stack [A1, B, A2] and class A, only
        // B is left and both A activities are finished.
        Iterator<WeakReference<Activity>> iterator = mActivityStack.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> activityWeakReference = iterator.next();
            if (activityWeakReference != null) {
                Class clazz = activityWeakReference == null ? null : activityWeakReference.get() == null ? null : activityWeakReference.get().getClass();
                if (classObject.equals(clazz)) {
                    // The entry is removed before finish(), so the remove later triggered from
                    // onActivityDestroyed finds no entry.
                    iterator.remove();
                    Activity removeActivity = activityWeakReference.get();
                    if (removeActivity != null) {
                        removeActivity.finish();
                    }
                }
            }
        }
    }

    /**
     * Pops from the top, so the newest activity is finished first.
     */
    public void finishAllActivity() {
        if (isActivityStackEmpty()) {
            return;
        }
        while (!mActivityStack.isEmpty()) {
            WeakReference<Activity> activityWeakReference = mActivityStack.pop();
            // A null reference ends the method at once, and anything below it stays in the stack.
            if (activityWeakReference == null) {
                return;
            }
            if (activityWeakReference.get() != null) {
                activityWeakReference.get().finish();
            }
        }
    }

    /**
     * 判断是该activity页面是否销毁
     */
    public boolean isActivityDestroy(Activity activity) {
        // A null activity counts as destroyed.
        if (activity == null) {
            return true;
        }
        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices fall back to
        // isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity.isFinishing() || activity.isDestroyed();
        } else {
            return activity.isFinishing();
        }
    }
}
