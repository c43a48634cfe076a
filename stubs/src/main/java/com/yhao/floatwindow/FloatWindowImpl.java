// Stand-in for the FloatWindow library (not served by any registry): only the members this app calls.
package com.yhao.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * The window of one floating view: added to the WindowManager on show, removed on dismiss.
 */
final class FloatWindowImpl extends IFloatWindow {

    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mParams;
    private final View mView;
    private boolean mAdded;

    FloatWindowImpl(FloatWindow.B builder) {
        Context context = builder.mContext;
        mView = builder.mView;
        // An Activity's WindowManager attaches application windows to its own window token.
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        if (context instanceof Activity) {
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mParams.format = PixelFormat.RGBA_8888;
        // Touches outside the view go on to the screen below.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mParams.gravity = Gravity.START | Gravity.TOP;
        mParams.width = builder.mWidth;
        mParams.height = builder.mHeight;
        mParams.x = builder.mX;
        mParams.y = builder.mY;
    }

    @Override
    public void show() {
        if (!mAdded) {
            mWindowManager.addView(mView, mParams);
            mAdded = true;
        }
    }

    @Override
    void dismiss() {
        if (mAdded) {
            mWindowManager.removeView(mView);
            mAdded = false;
        }
    }
}
