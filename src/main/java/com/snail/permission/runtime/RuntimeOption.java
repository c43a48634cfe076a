package com.snail.permission.runtime;

import android.content.Context;

/**
 * <p>运行时权限: 申请权限, 或打开应用详情设置页.</p>
 */
public class RuntimeOption {

    private final Context mContext;

    public RuntimeOption(Context context) {
        this.mContext = context;
    }

    /**
     * One or more permissions.
     */
    public PermissionRequest permission(String... permissions) {
        return new PermissionRequest(mContext, permissions);
    }

    /**
     * The app's details settings screen, where the user grants what was refused for good.
     */
    public SettingPage setting() {
        return new SettingPage(mContext);
    }
}
