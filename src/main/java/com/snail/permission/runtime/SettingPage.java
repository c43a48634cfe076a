package com.snail.permission.runtime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * <p>应用详情设置页, 用户在此开启被永久拒绝的权限.</p>
 */
public class SettingPage {

    private final Context mContext;

    SettingPage(Context context) {
        this.mContext = context;
    }

    /**
     * Open the app's details settings screen.
     *
     * @param requestCode with an Activity the result comes back to its onActivityResult under
     *                    this code; any other context opens the screen in a new task.
     */
    public void start(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", mContext.getPackageName(), null));
        if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
}
