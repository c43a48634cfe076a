/*
 * Resolves a string resource through the application context, so callers need no Context of their
 * own.
 */
package com.ky.manage.utils;

import com.ky.manage.BaseApplication;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * 读取字符串资源
     */
    public static String getResString(int resId) {
        return BaseApplication.getContext().getString(resId);
    }
}
