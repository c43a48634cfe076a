/*
 * Loads each banner item into its ImageView; the path can be any model Glide accepts. The load is
 * skipped when the hosting Activity is already destroyed.
 */
package com.ky.manage.utils.ImageLoader;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ky.manage.activityLifecycle.ActivityManagerUtil;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner 轮播图的图片加载器：path 可以是网址、本地路径或资源 id，交给 Glide 加载
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // Only Activity contexts are checked; any other context goes straight to Glide.
        if (context instanceof Activity
                && ActivityManagerUtil.getInstance().isActivityDestroy((Activity) context)) {
            return;
        }
        Glide.with(context).load(path).into(imageView);
    }
}
