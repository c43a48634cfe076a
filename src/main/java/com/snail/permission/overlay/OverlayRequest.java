/*
 * Overlay permission, checked with Settings.canDrawOverlays; the rationale and bridge flow come
 * from SettingScreenRequest.
 */
package com.snail.permission.overlay;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.snail.permission.SettingScreenRequest;
import com.snail.permission.bridge.BridgeRequest;

/**
 * <p>悬浮窗权限申请: 未许可时先给出说明(rationale), 执行后打开系统的悬浮窗设置页, 返回后再检查.</p>
 */
public class OverlayRequest extends SettingScreenRequest {

    public OverlayRequest(Context context) {
        super(context, BridgeRequest.TYPE_OVERLAY);
    }

    @Override
    protected boolean isGranted() {
        // Before Android 6.0 there is no overlay setting to grant, so it counts as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(mContext);
    }
}
