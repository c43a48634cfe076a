/*
 * Loads one image URL into a view with Glide, after checking for missing arguments and a destroyed
 * Activity.
 */
package com.ky.manage.utils.ImageLoader;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ky.manage.activityLifecycle.ActivityManagerUtil;

/**
 * 图片加载（Glide）
 */
public class ImageLoaderUtils {

    /**
     * 加载网络/本地图片到 ImageView；页面已销毁时不再加载（Glide 对已销毁的 Activity 会抛异常）
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        // A null context or view makes the call do nothing.
        if (context == null || imageView == null) {
            return;
        }
        // Application and other non-Activity contexts skip the destroyed check and load at once.
        if (context instanceof Activity
                && ActivityManagerUtil.getInstance().isActivityDestroy((Activity) context)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }
}
