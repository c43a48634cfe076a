/*
 * Permission to modify system settings, checked with Settings.System.canWrite; the rationale and
 * bridge flow come from SettingScreenRequest.
 */
package com.snail.permission.setting;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.snail.permission.SettingScreenRequest;
import com.snail.permission.bridge.BridgeRequest;

/**
 * <p>修改系统设置权限申请: 未许可时先给出说明(rationale), 执行后打开系统的修改设置页, 返回后再检查.</p>
 */
public class WriteRequest extends SettingScreenRequest {

    WriteRequest(Context context) {
        super(context, BridgeRequest.TYPE_WRITE_SETTING);
    }

    @Override
    protected boolean isGranted() {
        // Before Android 6.0 writing settings needs no user grant, so it counts as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.System.canWrite(mContext);
    }
}
