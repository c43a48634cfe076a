/*
 * Provides MMKV-style key-value calls on top of one private SharedPreferences file, with one
 * shared Gson that stores objects as JSON strings. Strings and objects share the same file, so a
 * key name can hold only one of the two at a time.
 */
package com.ky.manage.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ky.manage.BaseApplication;

/**
 * 键值存储（原 MMKV 接口）。MMKV 的 native 库在 JVM 上无法加载，这里存到 SharedPreferences，
 * 对象以 Gson 转成 JSON 保存
 */
public class MMKVUtil {

    private static final String STORE_NAME = "mmkv.default";

    private static volatile MMKVUtil sInstance;

    private final Gson mGson = new Gson();

    private MMKVUtil() {
    }

    public static MMKVUtil getInstance() {
        if (sInstance == null) {
            synchronized (MMKVUtil.class) {
                if (sInstance == null) {
                    sInstance = new MMKVUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * 每次从当前 Application 取，保证与当前进程的上下文一致
     */
    private SharedPreferences getStore() {
        // SharedPreferences caches each file by name, so fetching it on every call is a lookup,
        // not a disk read.
        return BaseApplication.getContext().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    public void saveStringToMMKV(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read straight
        // after sees the new value, but a process death soon after can lose it.
        getStore().edit().putString(key, value).apply();
    }

    public String readStringFromMMKV(String key, String defaultValue) {
        return getStore().getString(key, defaultValue);
    }

    /**
     * 对象转 JSON 保存；null 等同删除
     */
    public void saveObjectToMMKV(String key, Object obj) {
        if (obj == null) {
            removeKey(key);
            return;
        }
        getStore().edit().putString(key, mGson.toJson(obj)).apply();
    }

    /**
     * 读出 JSON 转为对象；未保存或解析失败返回 null
     */
    public <T> T readObjectFromMMKV(String key, Class<T> clazz) {
        String json = getStore().getString(key, null);
        // An empty stored string is treated the same as a missing key.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return mGson.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public void removeKey(String key) {
        getStore().edit().remove(key).apply();
    }
}
