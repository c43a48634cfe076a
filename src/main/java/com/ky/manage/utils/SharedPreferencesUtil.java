/*
 * Writes string values to its own private preferences file, separate from the file MMKVUtil uses;
 * apply saves them in the background.
 */
package com.ky.manage.utils;

import android.content.Context;

import com.ky.manage.BaseApplication;

/**
 * SharedPreferences 工具类
 */
public class SharedPreferencesUtil {

    private static final String SP_NAME = "zy_sp_data";

    public static void saveStringData(String key, String value) {
        BaseApplication.getContext()
                .getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .apply();
    }
}
