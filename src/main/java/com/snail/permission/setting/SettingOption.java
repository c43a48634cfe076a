/*
 * Entry point returned by AndPermission.setting(); write() gives a new WriteRequest on the same
 * context.
 */
package com.snail.permission.setting;

import android.content.Context;

/**
 * <p>系统设置相关权限.</p>
 */
public class SettingOption {

    private final Context mContext;

    public SettingOption(Context context) {
        this.mContext = context;
    }

    /**
     * Permission to modify the system settings.
     */
    public WriteRequest write() {
        return new WriteRequest(mContext);
    }
}
