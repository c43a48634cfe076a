/*
 * Invisible activity started by BridgeRequest that reads the request type from its intent and then
 * either asks the system for runtime permissions or opens the matching settings screen. When the
 * platform lacks the feature, or the screen cannot be found, it finishes at once. Every path ends
 * in finish(), and onDestroy broadcasts through Messenger only when the activity is really
 * finishing. That broadcast lets BridgeRequest re-check state, run its callback and start the next
 * queued request.
 */
package com.snail.permission.bridge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

/**
 * <p>Invisible activity that asks the system for a {@link BridgeRequest}: it requests the runtime
 * permissions or opens the system screen, and once that returns it finishes; it reports through
 * {@link Messenger} when it is destroyed, so that what the result shows is not closed with it.</p>
 */
public final class BridgeActivity extends Activity {

    /**
     * One code serves both the permission request and the settings screens; the result handlers
     * ignore it, because callers re-check the real state themselves.
     */
    private static final int REQUEST_CODE = 0x10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance is already waiting for the result of the first one's request.
        if (savedInstanceState != null) {
            return;
        }

        Intent intent = getIntent();
        // A missing type reads as 0, matches no case and falls to the default branch, which
        // finishes without asking anything.
        int type = intent.getIntExtra(BridgeRequest.KEY_TYPE, 0);
        switch (type) {
            case BridgeRequest.TYPE_PERMISSION: {
                String[] permissions = intent.getStringArrayExtra(BridgeRequest.KEY_PERMISSIONS);
                // Below Android 6.0 runtime permissions are granted at install, and an empty array
                // has nothing to ask, so the activity finishes and the caller's re-check decides.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null && permissions.length > 0) {
                    requestPermissions(permissions, REQUEST_CODE);
                } else {
                    reportAndFinish();
                }
                break;
            }
            case BridgeRequest.TYPE_INSTALL: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The per-app "install unknown apps" screen exists from Android 8.0; below
                    // that InstallRequest.canInstall() already returns true, so this branch just
                    // finishes.
                    startScreen(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, getPackageUri()));
                } else {
                    reportAndFinish();
                }
                break;
            }
            case BridgeRequest.TYPE_OVERLAY: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    startScreen(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, getPackageUri()));
                } else {
                    reportAndFinish();
                }
                break;
            }
            case BridgeRequest.TYPE_NOTIFY: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent notifyIntent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    notifyIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                    startScreen(notifyIntent);
                } else {
                    // Before Android 8.0 there is no per-app notification settings action here, so
                    // the app's details screen is opened instead.
                    startScreen(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, getPackageUri()));
                }
                break;
            }
            case BridgeRequest.TYPE_WRITE_SETTING: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    startScreen(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, getPackageUri()));
                } else {
                    reportAndFinish();
                }
                break;
            }
            default:
                reportAndFinish();
                break;
        }
    }

    private Uri getPackageUri() {
        // A "package:" uri scopes the settings screen to this app rather than showing the list of
        // all apps.
        return Uri.fromParts("package", getPackageName(), null);
    }

    private void startScreen(Intent intent) {
        try {
            // Started for a result so that onActivityResult fires when the user leaves the screen,
            // which is the signal to report back.
            startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // A device without this settings screen would otherwise leave the caller waiting
            // forever; finishing reports the unchanged state.
            reportAndFinish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant results are ignored; PermissionRequest.onCallback asks the checker for each
        // permission again.
        reportAndFinish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        reportAndFinish();
    }

    private void reportAndFinish() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On a configuration change isFinishing() is false, and the recreated instance returns
        // early in onCreate to wait for the result, so nothing is reported until the real finish.
        if (isFinishing()) {
            Messenger.send(this);
        }
    }
}
