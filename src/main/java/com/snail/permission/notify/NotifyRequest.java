/*
 * Checks whether notifications are enabled for the app. If they are, onGranted runs at once;
 * otherwise the notification settings screen is opened through BridgeRequest. On return,
 * onCallback checks again and calls onGranted or onDenied with null.
 */
package com.snail.permission.notify;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.snail.permission.Action;
import com.snail.permission.bridge.BridgeRequest;

/**
 * <p>通知权限申请: 已开启则直接回调, 否则打开应用的通知设置页, 返回后再检查.</p>
 */
public class NotifyRequest implements BridgeRequest.Callback {

    private final Context mContext;
    private Action<Void> mGranted;
    private Action<Void> mDenied;

    NotifyRequest(Context context) {
        this.mContext = context;
    }

    public NotifyRequest onGranted(Action<Void> granted) {
        this.mGranted = granted;
        return this;
    }

    public NotifyRequest onDenied(Action<Void> denied) {
        this.mDenied = denied;
        return this;
    }

    public void start() {
        if (isEnabled()) {
            callback(mGranted);
            return;
        }
        // BridgeActivity picks the notification screen for the running Android version and reports
        // back when the user leaves it.
        new BridgeRequest(mContext, BridgeRequest.TYPE_NOTIFY, this).start();
    }

    @Override
    public void onCallback() {
        // Only the state after the screen counts; what the user did there is not reported.
        callback(isEnabled() ? mGranted : mDenied);
    }

    private boolean isEnabled() {
        return NotificationManagerCompat.from(mContext).areNotificationsEnabled();
    }

    private void callback(Action<Void> action) {
        if (action != null) {
            action.onAction(null);
        }
    }
}
