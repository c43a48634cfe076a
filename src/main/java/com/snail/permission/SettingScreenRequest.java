package com.snail.permission;

import android.content.Context;

import com.snail.permission.bridge.BridgeRequest;

/**
 * <p>A special permission granted on a system settings screen: when it is not granted a rationale
 * is shown first (if set), then the screen is opened through the bridge and checked again on
 * return.</p>
 */
public abstract class SettingScreenRequest implements RequestExecutor, BridgeRequest.Callback {

    protected final Context mContext;
    private final int mBridgeType;
    private Rationale<Void> mRationale;
    private Action<Void> mGranted;
    private Action<Void> mDenied;

    protected SettingScreenRequest(Context context, int bridgeType) {
        this.mContext = context;
        this.mBridgeType = bridgeType;
    }

    /**
     * Whether the permission is granted now.
     */
    protected abstract boolean isGranted();

    /**
     * Shown before the settings screen; it continues with executor.execute() or stops with
     * executor.cancel(). Without one the screen opens directly.
     */
    public SettingScreenRequest rationale(Rationale<Void> rationale) {
        this.mRationale = rationale;
        return this;
    }

    public SettingScreenRequest onGranted(Action<Void> granted) {
        this.mGranted = granted;
        return this;
    }

    public SettingScreenRequest onDenied(Action<Void> denied) {
        this.mDenied = denied;
        return this;
    }

    public void start() {
        if (isGranted()) {
            callback(mGranted);
        } else if (mRationale != null) {
            mRationale.showRationale(mContext, null, this);
        } else {
            execute();
        }
    }

    @Override
    public void execute() {
        new BridgeRequest(mContext, mBridgeType, this).start();
    }

    @Override
    public void cancel() {
        callback(mDenied);
    }

    @Override
    public void onCallback() {
        callback(isGranted() ? mGranted : mDenied);
    }

    private void callback(Action<Void> action) {
        if (action != null) {
            action.onAction(null);
        }
    }
}
