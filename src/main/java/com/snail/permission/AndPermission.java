package com.snail.permission;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.snail.permission.checker.PermissionChecker;
import com.snail.permission.checker.StandardChecker;
import com.snail.permission.install.InstallRequest;
import com.snail.permission.notify.NotifyOption;
import com.snail.permission.overlay.OverlayRequest;
import com.snail.permission.runtime.RuntimeOption;
import com.snail.permission.setting.SettingOption;

import java.util.List;

/**
 * <p>权限申请入口: with(context) 之后选择要申请的权限类别.</p>
 */
public final class AndPermission {

    /**
     * Every granted/denied decision of the library goes through this checker.
     */
    private static final PermissionChecker PERMISSION_CHECKER = new StandardChecker();

    private final Context mContext;

    private AndPermission(Context context) {
        this.mContext = context;
    }

    /**
     * @param context an Activity gets setting screens' results back; any other context starts
     *                them in a new task.
     */
    public static AndPermission with(Context context) {
        return new AndPermission(context);
    }

    /**
     * 运行时权限
     */
    public RuntimeOption runtime() {
        return new RuntimeOption(mContext);
    }

    /**
     * 安装未知来源应用
     */
    public InstallRequest install() {
        return new InstallRequest(mContext);
    }

    /**
     * 通知权限
     */
    public NotifyOption notification() {
        return new NotifyOption(mContext);
    }

    /**
     * 系统设置相关权限
     */
    public SettingOption setting() {
        return new SettingOption(mContext);
    }

    /**
     * 悬浮窗权限
     */
    public OverlayRequest overlay() {
        return new OverlayRequest(mContext);
    }

    /**
     * Judge whether all the permissions are granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        return PERMISSION_CHECKER.hasPermission(context, permissions);
    }

    /**
     * Some of the denied permissions were refused for good: they are still missing and the
     * system no longer shows its dialog for them (shouldShowRequestPermissionRationale is
     * false). Only an Activity can answer this; for any other context the result is false.
     */
    public static boolean hasAlwaysDeniedPermission(Context context, List<String> deniedPermissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !(context instanceof Activity)
                || deniedPermissions == null) {
            return false;
        }
        Activity activity = (Activity) context;
        for (String permission : deniedPermissions) {
            if (!hasPermissions(context, permission)
                    && !activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }
}
