/*
 * Wraps a PopupWindow that the nested builder configures field by field and create() builds.
 * showAsDropDown can lower the alpha of the host Activity's window before showing. This object is
 * the popup's dismiss listener: however the popup closes, it restores that window and then
 * forwards the event to the caller's listener. Dimming only happens for an Activity context with
 * enableBackgroundDark(true).
 */
package com.ky.manage.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 自定义 PopupWindow：由 PopupWindowBuilder 链式配置，可在显示时把所在页面调暗
 */
public class CustomPopWindow implements PopupWindow.OnDismissListener {

    private static final float DEFAULT_BG_DARK_ALPHA = 0.7f;

    private final Context mContext;
    private View mContentView;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean mIsFocusable = true;
    private boolean mIsOutsideTouchable = true;
    private boolean mIsBackgroundDark = false;
    private float mBgDarkAlpha = DEFAULT_BG_DARK_ALPHA;
    private PopupWindow.OnDismissListener mOnDismissListener;

    private PopupWindow mPopupWindow;
    /**
     * 被调暗的页面窗口，关闭弹窗时恢复
     */
    private Window mDarkenedWindow;

    private CustomPopWindow(Context context) {
        mContext = context;
    }

    private CustomPopWindow build() {
        mPopupWindow = new PopupWindow(mContentView, mWidth, mHeight);
        mPopupWindow.setFocusable(mIsFocusable);
        // 设置背景后点击外部才能关闭
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(mIsOutsideTouchable);
        // Registered so the background is restored however the popup closes: outside touch, back
        // key or dismiss().
        mPopupWindow.setOnDismissListener(this);
        return this;
    }

    /**
     * 显示在锚点 View 的下方
     *
     * @param anchor  锚点
     * @param xOffset x 轴偏移
     * @param yOffset y 轴偏移
     */
    public CustomPopWindow showAsDropDown(View anchor, int xOffset, int yOffset) {
        if (mPopupWindow != null) {
            darkenBackground();
            mPopupWindow.showAsDropDown(anchor, xOffset, yOffset);
        }
        return this;
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        restoreBackground();
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }

    /**
     * 通过页面窗口的 alpha 调暗背景
     */
    private void darkenBackground() {
        // Without the flag, or with a non-Activity context, nothing is dimmed and mDarkenedWindow
        // stays null.
        if (!mIsBackgroundDark || !(mContext instanceof Activity)) {
            return;
        }
        Window window = ((Activity) mContext).getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // With the default 0.7 the whole page window is drawn at 70% opacity until dismissal.
        params.alpha = mBgDarkAlpha;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(params);
        // Remembered so restore undoes only a dimming that actually happened, on that same window.
        mDarkenedWindow = window;
    }

    private void restoreBackground() {
        if (mDarkenedWindow == null) {
            return;
        }
        WindowManager.LayoutParams params = mDarkenedWindow.getAttributes();
        // Alpha goes back to 1.0, fully opaque, whatever it was before dimming.
        params.alpha = 1.0f;
        mDarkenedWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDarkenedWindow.setAttributes(params);
        // Cleared so a further onDismiss call leaves the window alone.
        mDarkenedWindow = null;
    }

    public static class PopupWindowBuilder {
        /**
         * Each builder owns one instance, and its setters write straight into that instance's
         * fields.
         */
        private final CustomPopWindow mCustomPopWindow;

        public PopupWindowBuilder(Context context) {
            mCustomPopWindow = new CustomPopWindow(context);
        }

        public PopupWindowBuilder setView(View view) {
            mCustomPopWindow.mContentView = view;
            return this;
        }

        /**
         * 宽高，可用 ViewGroup.LayoutParams.WRAP_CONTENT / MATCH_PARENT
         */
        public PopupWindowBuilder size(int width, int height) {
            mCustomPopWindow.mWidth = width;
            mCustomPopWindow.mHeight = height;
            return this;
        }

        public PopupWindowBuilder setFocusable(boolean focusable) {
            mCustomPopWindow.mIsFocusable = focusable;
            return this;
        }

        /**
         * 点击弹窗外部是否关闭
         */
        public PopupWindowBuilder setOutsideTouchable(boolean touchable) {
            mCustomPopWindow.mIsOutsideTouchable = touchable;
            return this;
        }

        /**
         * 显示时是否调暗页面背景
         */
        public PopupWindowBuilder enableBackgroundDark(boolean isDark) {
            mCustomPopWindow.mIsBackgroundDark = isDark;
            return this;
        }

        /**
         * 调暗后的页面透明度，取值 (0, 1)，超出范围时用默认值
         */
        public PopupWindowBuilder setBgDarkAlpha(float alpha) {
            // Only values strictly between 0 and 1 are kept: 0.5 stays 0.5, while 0, 1 or 1.5 all
            // become 0.7.
            mCustomPopWindow.mBgDarkAlpha = (alpha > 0 && alpha < 1) ? alpha : DEFAULT_BG_DARK_ALPHA;
            return this;
        }

        public PopupWindowBuilder setOnDismissListener(PopupWindow.OnDismissListener listener) {
            mCustomPopWindow.mOnDismissListener = listener;
            return this;
        }

        public CustomPopWindow create() {
            return mCustomPopWindow.build();
        }
    }
}
