/*
 * Short names for the runtime permissions the app asks for, passed to runtime().permission(...);
 * each constant holds the same string as the platform's Manifest.permission entry.
 */
package com.snail.permission.runtime;

import android.Manifest;

/**
 * <p>运行时权限常量, 取值即 {@link Manifest.permission} 的取值.</p>
 */
public final class Permission {

    public static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    public static final String CAMERA = Manifest.permission.CAMERA;

    public static final String ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    public static final String ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    public static final String CALL_PHONE = Manifest.permission.CALL_PHONE;

    public static final String RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;

    private Permission() {
    }

    /**
     * 权限组, 一组权限一起申请
     */
    public static final class Group {

        /**
         * Passed as varargs, both storage permissions go out in one bridge request, and onGranted
         * fires only when both are held; otherwise onDenied gets the missing ones.
         */
        public static final String[] STORAGE = new String[]{
                Permission.READ_EXTERNAL_STORAGE,
                Permission.WRITE_EXTERNAL_STORAGE};

        private Group() {
        }
    }
}
