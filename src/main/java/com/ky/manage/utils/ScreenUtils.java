/*
 * Caches the screen width, height and density from a context once, and falls back to the system
 * display metrics while a cached value is still zero.
 */
package com.ky.manage.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * 屏幕宽高与尺寸换算工具
 */
public class ScreenUtils {

    private static int sScreenW;
    private static int sScreenH;
    private static float sDensity;

    /**
     * 初始化屏幕宽高（Application 启动时调用）
     */
    public static void initScreen(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        sScreenW = dm.widthPixels;
        sScreenH = dm.heightPixels;
        sDensity = dm.density;
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenW() {
        return sScreenW > 0 ? sScreenW : Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（px）
     */
    public static int getScreenH() {
        return sScreenH > 0 ? sScreenH : Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * dp 转 px（四舍五入）
     */
    public static int dp2px(float dpValue) {
        float density = sDensity > 0 ? sDensity : Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest integer: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * sp 转 px（按系统字体缩放）
     */
    public static int sp2px(Context context, float spValue) {
        // Uses the passed context's metrics, not the cache, so the user's font scale is applied.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
