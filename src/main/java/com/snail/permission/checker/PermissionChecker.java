package com.snail.permission.checker;

import android.content.Context;

import java.util.List;

/**
 * <p>A checker for permissions.</p>
 */
public interface PermissionChecker {

    /**
     * 检查本地相应权限的真实响应状态
     * 若小于23，直接返回true，无需重写判断
     *
     * @param context     The getActivity.
     * @param permissions Multiple permissions.
     * @return If the permissions are true, returns true, otherwise returns false.
     */
    boolean hasPermission(Context context, String... permissions);

    /**
     * 检查本地相应权限的真实响应状态
     * 若小于23，直接返回true，无需重写判断
     *
     * @param context     The getActivity.
     * @param permissions List one permission set.
     * @return If the permissions are true, returns true, otherwise returns false.
     */
    boolean hasPermission(Context context, List<String> permissions);

}
