/*
 * Entry point returned by AndPermission.notification(); it hands its context to a new
 * NotifyRequest for each permission() call.
 */
package com.snail.permission.notify;

import android.content.Context;

/**
 * <p>通知权限.</p>
 */
public class NotifyOption {

    private final Context mContext;

    public NotifyOption(Context context) {
        this.mContext = context;
    }

    /**
     * Permission to show notifications.
     */
    public NotifyRequest permission() {
        return new NotifyRequest(mContext);
    }
}
