/*
 * Gives the picture selector Glide-based loading for previews, folder covers, GIFs and grid
 * thumbnails through one shared instance. The two preview overloads decode the URL to a Bitmap and
 * pass it to showBitmap. showBitmap uses the bitmap's width and height to choose either the
 * scalable long-image view or the plain ImageView, and hides the other one. The overload with a
 * callback also reports load start, failure and success to the callback. Folder covers and grid
 * thumbnails are downsized and centre-cropped, with the selector library's placeholder shown while
 * they load.
 */
package com.ky.manage.utils.ImageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.luck.picture.lib.R;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * 图片选择器（PictureSelector）的 Glide 图片加载引擎，单例
 */
public class GlideEngine implements ImageEngine {

    /**
     * The field is volatile so that the double-checked creation below hands other threads a fully
     * constructed instance.
     */
    private static volatile GlideEngine sInstance;

    private GlideEngine() {
    }

    /**
     * Creates the single instance on first use; the second null check inside the lock stops two
     * racing threads from each building one.
     */
    public static GlideEngine createGlideEngine() {
        if (sInstance == null) {
            synchronized (GlideEngine.class) {
                if (sInstance == null) {
                    sInstance = new GlideEngine();
                }
            }
        }
        return sInstance;
    }

    /**
     * 加载图片（预览页普通图片）
     */
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Glide binds the result straight to the view; this overload makes no long-image check.
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 加载预览图：长图用 SubsamplingScaleImageView 显示，并回调加载中/加载结束
     */
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull final ImageView imageView,
                          final SubsamplingScaleImageView longImageView, final OnImageCompleteCallback callback) {
        // asBitmap forces a static Bitmap so its dimensions are known for the long-image test. A
        // custom ImageViewTarget is needed because setResource has to send the bitmap to one of
        // two views instead of always to the ImageView.
        Glide.with(context).asBitmap().load(url).into(new ImageViewTarget<Bitmap>(imageView) {
            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                super.onLoadStarted(placeholder);
                if (callback != null) {
                    callback.onShowLoading();
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (callback != null) {
                    callback.onHideLoading();
                }
            }

            // The indicator is hidden before display. setResource can receive null, which
            // showBitmap ignores, so the indicator is hidden in that case too.
            @Override
            protected void setResource(@Nullable Bitmap resource) {
                if (callback != null) {
                    callback.onHideLoading();
                }
                showBitmap(resource, imageView, longImageView);
            }
        });
    }

    /**
     * 加载预览图：长图用 SubsamplingScaleImageView 显示
     */
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull final ImageView imageView,
                          final SubsamplingScaleImageView longImageView) {
        Glide.with(context).asBitmap().load(url).into(new ImageViewTarget<Bitmap>(imageView) {
            @Override
            protected void setResource(@Nullable Bitmap resource) {
                showBitmap(resource, imageView, longImageView);
            }
        });
    }

    /**
     * 长图（高远大于宽）交给可缩放的长图控件，普通图片直接显示在 ImageView
     */
    private void showBitmap(@Nullable Bitmap resource, ImageView imageView, SubsamplingScaleImageView longImageView) {
        if (resource == null) {
            return;
        }
        // Without a long-image view every bitmap counts as normal, which also keeps the long-image
        // branch below from touching a null view; MediaUtils.isLongImg holds the width/height
        // rule.
        boolean isLongImage = longImageView != null
                && MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
        if (longImageView != null) {
            longImageView.setVisibility(isLongImage ? View.VISIBLE : View.GONE);
        }
        imageView.setVisibility(isLongImage ? View.GONE : View.VISIBLE);
        if (isLongImage) {
            longImageView.setQuickScaleEnabled(true);
            longImageView.setZoomEnabled(true);
            longImageView.setDoubleTapZoomDuration(100);
            longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
            longImageView.setDoubleTapZoomDpi(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER);
            // cachedBitmap passes the already-decoded bitmap to the view instead of decoding the
            // URL a second time; the state argument sets the starting scale, centre and
            // orientation.
            longImageView.setImage(ImageSource.cachedBitmap(resource),
                    new ImageViewState(0, new PointF(0, 0), 0));
        } else {
            imageView.setImageBitmap(resource);
        }
    }

    /**
     * 加载相册目录封面（圆角小图）
     */
    @Override
    public void loadFolderImage(@NonNull final Context context, @NonNull String url, @NonNull final ImageView imageView) {
        // The request is 180×180 with a size multiplier of 0.5, so each cover is decoded at about
        // 90×90 pixels before centre-cropping.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .override(180, 180)
                .centerCrop()
                .sizeMultiplier(0.5f)
                .placeholder(R.drawable.picture_image_placeholder)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // setCornerRadius takes pixels, not dp, so the 8-pixel rounding looks
                        // smaller on denser screens.
                        RoundedBitmapDrawable roundedDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        roundedDrawable.setCornerRadius(8);
                        imageView.setImageDrawable(roundedDrawable);
                    }
                });
    }

    /**
     * 加载 gif
     */
    @Override
    public void loadAsGifImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // asGif asks for an animated GIF drawable so the view plays the animation instead of
        // showing a still frame.
        Glide.with(context).asGif().load(url).into(imageView);
    }

    /**
     * 加载图片列表的缩略图
     */
    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Each grid cell asks for a 200×200 centre-cropped image, with the selector's placeholder
        // shown until it arrives.
        Glide.with(context)
                .load(url)
                .override(200, 200)
                .centerCrop()
                .placeholder(R.drawable.picture_image_placeholder)
                .into(imageView);
    }
}
