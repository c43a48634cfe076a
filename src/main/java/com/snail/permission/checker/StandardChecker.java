/*
 * Checks each permission in turn and returns false at the first one that fails. A permission fails
 * if checkPermission denies it or, when it maps to an app op, the op mode is neither MODE_ALLOWED
 * nor MODE_ASK. Below API 23 everything passes, and an empty list returns true.
 */
package com.snail.permission.checker;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * <p>安卓真实权限响应标准规则</p>
 */
public final class StandardChecker implements PermissionChecker {

    /**
     * Extra op mode that the loop accepts as granted, alongside AppOpsManager.MODE_ALLOWED.
     */
    private static final int MODE_ASK = 4;

    @Override
    public boolean hasPermission(Context context, String... permissions) {
        return hasPermission(context, Arrays.asList(permissions));
    }

    @Override
    public boolean hasPermission(Context context, List<String> permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        AppOpsManager appOpsManager = null;
        for (String permission : permissions) {
            int permissionFlag = context.checkPermission(permission, Process.myPid(), Process.myUid());
            if (permissionFlag == PackageManager.PERMISSION_DENIED) {
                return false;
            }
            String op = AppOpsManager.permissionToOp(permission);
            // Permissions with no app op are decided by checkPermission alone.
            if (TextUtils.isEmpty(op)) {
                continue;
            }
            // The AppOpsManager is fetched at most once, and only when some permission maps to an
            // op.
            if (appOpsManager == null) {
                appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            }
            int appOpFlag = appOpsManager.checkOpNoThrow(op, Process.myUid(), context.getPackageName());
            if (appOpFlag != AppOpsManager.MODE_ALLOWED && appOpFlag != MODE_ASK) {
                return false;
            }
        }
        return true;
    }
}
