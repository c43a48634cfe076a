// Stand-in for the RichText library (not served by any registry): only the members this app calls.
package com.zzhoujay.richtext;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.HashMap;
import java.util.Map;

/**
 * Renders HTML into a TextView through Android's Html.fromHtml; links can be tapped, and each
 * {@code <img>} is loaded with Glide and shown at the TextView's width.
 */
public final class RichText {

    private final String mSource;

    private RichText(String source) {
        this.mSource = source;
    }

    /**
     * @param source the HTML text; null shows nothing.
     */
    public static RichText fromHtml(String source) {
        return new RichText(source);
    }

    /**
     * Show the rendered HTML in the TextView; the text is set again as each picture arrives.
     */
    public void into(TextView textView) {
        String source = mSource == null ? "" : mSource;
        class Renderer implements Html.ImageGetter, Runnable {
            // Pictures by source; a source held without one is still loading, or failed to.
            private final Map<String, Drawable> mPictures = new HashMap<>();

            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView.setText(Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY, this, null));
                } else {
                    textView.setText(Html.fromHtml(source, this, null));
                }
            }

            @Override
            public Drawable getDrawable(String src) {
                if (!mPictures.containsKey(src)) {
                    mPictures.put(src, null);
                    Glide.with(textView).load(src).into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable picture, @Nullable Transition<? super Drawable> transition) {
                            int width = textView.getWidth() - textView.getTotalPaddingLeft() - textView.getTotalPaddingRight();
                            if (width <= 0) {
                                width = picture.getIntrinsicWidth();
                            }
                            picture.setBounds(0, 0, width, width * picture.getIntrinsicHeight() / Math.max(1, picture.getIntrinsicWidth()));
                            mPictures.put(src, picture);
                            run();
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
                }
                return mPictures.get(src);
            }
        }
        new Renderer().run();
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
