package com.snail.permission.runtime;

import android.content.Context;

import com.snail.permission.Action;
import com.snail.permission.AndPermission;
import com.snail.permission.bridge.BridgeRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>Runtime permission request: already granted permissions call onGranted at once, otherwise
 * the system is asked through the bridge and the result is checked again.</p>
 */
public class PermissionRequest implements BridgeRequest.Callback {

    private final Context mContext;
    private final String[] mPermissions;
    private Action<List<String>> mGranted;
    private Action<List<String>> mDenied;

    PermissionRequest(Context context, String... permissions) {
        this.mContext = context;
        this.mPermissions = permissions == null ? new String[0] : permissions;
    }

    /**
     * Action to be taken when all permissions are granted; it gets every requested permission.
     */
    public PermissionRequest onGranted(Action<List<String>> granted) {
        this.mGranted = granted;
        return this;
    }

    /**
     * Action to be taken when some permission is denied; it gets the denied ones.
     */
    public PermissionRequest onDenied(Action<List<String>> denied) {
        this.mDenied = denied;
        return this;
    }

    /**
     * Request permission.
     */
    public void start() {
        if (AndPermission.hasPermissions(mContext, mPermissions)) {
            callbackGranted();
            return;
        }
        new BridgeRequest(mContext, BridgeRequest.TYPE_PERMISSION, mPermissions, this).start();
    }

    @Override
    public void onCallback() {
        List<String> deniedList = new ArrayList<>();
        for (String permission : mPermissions) {
            if (!AndPermission.hasPermissions(mContext, permission)) {
                deniedList.add(permission);
            }
        }
        if (deniedList.isEmpty()) {
            callbackGranted();
        } else if (mDenied != null) {
            mDenied.onAction(deniedList);
        }
    }

    private void callbackGranted() {
        if (mGranted != null) {
            mGranted.onAction(new ArrayList<>(Arrays.asList(mPermissions)));
        }
    }
}
