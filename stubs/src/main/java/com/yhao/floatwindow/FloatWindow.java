// Stand-in for the FloatWindow library (not served by any registry): only the members this app calls.
package com.yhao.floatwindow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Floating views added through the WindowManager, kept by tag. Built with an Activity, the view
 * is an application window over that Activity and needs no overlay permission.
 */
public final class FloatWindow {

    private static final String DEFAULT_TAG = "default_float_window_tag";

    private static final Map<String, IFloatWindow> sWindows = new HashMap<>();

    private FloatWindow() {
    }

    public static B with(Context context) {
        return new B(context);
    }

    /**
     * The window kept under tag, or null.
     */
    public static IFloatWindow get(String tag) {
        return sWindows.get(tag == null ? DEFAULT_TAG : tag);
    }

    /**
     * Remove the window kept under tag from the screen and forget it.
     */
    public static void destroy(String tag) {
        IFloatWindow window = sWindows.remove(tag == null ? DEFAULT_TAG : tag);
        if (window != null) {
            window.dismiss();
        }
    }

    public static final class B {
        final Context mContext;
        View mView;
        String mTag = DEFAULT_TAG;
        int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        int mX;
        int mY;

        private B(Context context) {
            this.mContext = context;
        }

        public B setView(View view) {
            mView = view;
            return this;
        }

        public B setTag(String tag) {
            mTag = tag == null ? DEFAULT_TAG : tag;
            return this;
        }

        /**
         * Width in px.
         */
        public B setWidth(int width) {
            mWidth = width;
            return this;
        }

        /**
         * Height in px.
         */
        public B setHeight(int height) {
            mHeight = height;
            return this;
        }

        /**
         * Left edge in px from the screen's left.
         */
        public B setX(int x) {
            mX = x;
            return this;
        }

        /**
         * Top edge in px from the screen's top.
         */
        public B setY(int y) {
            mY = y;
            return this;
        }

        /**
         * Keep the window under its tag (replacing one kept there before); show() puts it on
         * screen.
         */
        public void build() {
            if (mView == null) {
                throw new IllegalArgumentException("FloatWindow needs a view");
            }
            destroy(mTag);
            sWindows.put(mTag, new FloatWindowImpl(this));
        }
    }
}
