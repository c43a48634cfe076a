/*
 * Starts installing an apk file. From Android 8.0, if the app may not yet request package
 * installs, the "install unknown apps" screen is opened through BridgeRequest first. The
 * permission is checked again when that screen returns, and then either the installer or onDenied
 * runs. Set file() before start(), because install() hands mFile straight to the uri helper.
 */
package com.snail.permission.install;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.snail.permission.Action;
import com.snail.permission.bridge.BridgeRequest;
import com.snail.permission.fileProvider.SnailFileProviderUtils;

import java.io.File;

/**
 * <p>安装APK: 从Android 8.0起需要"安装未知应用"的许可, 未许可时先打开系统设置页.</p>
 */
public class InstallRequest implements BridgeRequest.Callback {

    /**
     * This MIME type on the view intent is what routes it to the system package installer.
     */
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private final Context mContext;
    private File mFile;
    private Action<File> mGranted;
    private Action<File> mDenied;

    public InstallRequest(Context context) {
        this.mContext = context;
    }

    /**
     * The apk file to install.
     */
    public InstallRequest file(File file) {
        this.mFile = file;
        return this;
    }

    /**
     * Called with the file once the installer has been started.
     */
    public InstallRequest onGranted(Action<File> granted) {
        this.mGranted = granted;
        return this;
    }

    /**
     * Called with the file when installing unknown apps is not allowed.
     */
    public InstallRequest onDenied(Action<File> denied) {
        this.mDenied = denied;
        return this;
    }

    public void start() {
        if (canInstall()) {
            install();
            return;
        }
        // Not allowed yet: the bridge opens the settings screen, and onCallback runs once the user
        // comes back.
        new BridgeRequest(mContext, BridgeRequest.TYPE_INSTALL, this).start();
    }

    @Override
    public void onCallback() {
        if (canInstall()) {
            install();
        } else if (mDenied != null) {
            // With no denied action set, a refusal passes silently.
            mDenied.onAction(mFile);
        }
    }

    private boolean canInstall() {
        // Before Android 8.0 there is no per-app install permission, so installing counts as
        // allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        return mContext.getPackageManager().canRequestPackageInstalls();
    }

    private void install() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because mContext may be an application context rather than an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = SnailFileProviderUtils.getUriForFileWithPermission(mContext, intent, mFile, false);
        intent.setDataAndType(uri, APK_MIME_TYPE);
        mContext.startActivity(intent);
        // onGranted runs right after the installer screen is started, not after the installation
        // finishes.
        if (mGranted != null) {
            mGranted.onAction(mFile);
        }
    }
}
