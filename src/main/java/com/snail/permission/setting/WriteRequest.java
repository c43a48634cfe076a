package com.snail.permission.setting;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.snail.permission.Action;
import com.snail.permission.Rationale;
import com.snail.permission.RequestExecutor;
import com.snail.permission.bridge.BridgeRequest;

/**
 * <p>修改系统设置权限申请: 未许可时先给出说明(rationale), 执行后打开系统的修改设置页, 返回后再检查.</p>
 */
public class WriteRequest implements RequestExecutor, BridgeRequest.Callback {

    private final Context mContext;
    private Rationale<Void> mRationale;
    private Action<Void> mGranted;
    private Action<Void> mDenied;

    WriteRequest(Context context) {
        this.mContext = context;
    }

    /**
     * Shown before the settings screen; it continues with executor.execute() or stops with
     * executor.cancel(). Without one the screen opens directly.
     */
    public WriteRequest rationale(Rationale<Void> rationale) {
        this.mRationale = rationale;
        return this;
    }

    public WriteRequest onGranted(Action<Void> granted) {
        this.mGranted = granted;
        return this;
    }

    public WriteRequest onDenied(Action<Void> denied) {
        this.mDenied = denied;
        return this;
    }

    public void start() {
        if (canWrite()) {
            callback(mGranted);
        } else if (mRationale != null) {
            mRationale.showRationale(mContext, null, this);
        } else {
            execute();
        }
    }

    @Override
    public void execute() {
        new BridgeRequest(mContext, BridgeRequest.TYPE_WRITE_SETTING, this).start();
    }

    @Override
    public void cancel() {
        callback(mDenied);
    }

    @Override
    public void onCallback() {
        callback(canWrite() ? mGranted : mDenied);
    }

    private boolean canWrite() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return Settings.System.canWrite(mContext);
    }

    private void callback(Action<Void> action) {
        if (action != null) {
            action.onAction(null);
        }
    }
}
