/*
 * Wraps an Android Dialog built from an inflated layout and holds its context only weakly. Callers
 * chain setDialogLayout first, because it creates both the Dialog and the content view; until then
 * setCancelable, setDismissListener and setDialogViewListener do nothing. show displays the dialog
 * only while the context is still alive and is an Activity. dismiss drops the Dialog after closing
 * it, so setDialogLayout must be called again before the next show.
 */
package com.ky.manage.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ky.manage.R;
import com.ky.manage.utils.ScreenUtils;

import java.lang.ref.WeakReference;

//通用dialog弹窗
public class PermissionDialog {


    private static final String TAG = PermissionDialog.class.getSimpleName();

    //未指定主题时使用的dialog样式
    public static int DIALOG_COMMON_STYLE = R.style.WrapContentDialog;
    /**
     * Weak, so this wrapper does not keep the Activity alive; show and dismiss do nothing once it
     * has been cleared.
     */
    private final WeakReference<Context> mContextWeakReference;
    private final int mDialogThemeResId;
    /**
     * Null until setDialogLayout succeeds, and set back to null after a successful dismiss.
     */
    private Dialog mDialog;
    private View mDialogView;


    public PermissionDialog(Context context, int themeId) {
        this.mContextWeakReference = new WeakReference<>(context);
        this.mDialogThemeResId = themeId;
    }


    /**
     * Clears only the view, so later setDialogViewListener calls do nothing while the existing
     * Dialog remains.
     */
    public void resetDialogView(){
        this.mDialogView=null;
    }

    /**
     * Each call builds a new Dialog and replaces the old one; an id of zero or less, or a cleared
     * context, leaves the state unchanged.
     */
    public PermissionDialog setDialogLayout(int layoutResId) {
        if (layoutResId > 0 && mContextWeakReference != null) {
            Context context = mContextWeakReference.get();
            if (context == null) {
                return this;
            }
            mDialogView = LayoutInflater.from(context).inflate(layoutResId, null);
            if (mDialogThemeResId <= 0) {
                mDialog = new Dialog(context, DIALOG_COMMON_STYLE);
            } else {
                mDialog = new Dialog(context, mDialogThemeResId);
            }
            if (mDialogView != null) {
                // The cast truncates, so a screen width of 1080 gives 864 and 1081 gives 864 as
                // well.
                int width = (int) (ScreenUtils.getScreenW() * 0.8);
                mDialogView.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
                mDialog.setContentView(mDialogView);
            }
        }
        return this;
    }

    public PermissionDialog setCancelable(boolean cancelable) {
        if (mDialog != null) {
            mDialog.setCancelable(cancelable);
        }
        return this;
    }

    public PermissionDialog setDismissListener(DialogInterface.OnDismissListener listener) {
        if (mDialog != null) {
            mDialog.setOnDismissListener(listener);
        }
        return this;
    }


    /**
     * The listener runs at once, a single time, against the current view; before setDialogLayout
     * it is never called.
     */
    public PermissionDialog setDialogViewListener(ViewListener listener) {
        if (listener != null && mDialogView != null) {
            listener.onBindView(mDialogView, this);
        }
        return this;
    }


    public void show() {
        if (mDialog == null) {
            return;
        }
        if (isShowing()) {
            return;
        }
        if (mContextWeakReference != null) {
            Context context = mContextWeakReference.get();
            if (context != null) {
                // Any other context type never shows the dialog, and any exception from show is
                // caught and ignored.
                if (context instanceof Activity) {
                    try {
                        mDialog.show();
                    } catch (Exception e) {
                    }
                }
            }
        }


    }

    public void dismiss() {
        if (mDialog == null) {
            return;
        }
        // With the context gone, the dialog is left as it is and the reference is kept.
        if (mContextWeakReference == null || mContextWeakReference.get() == null) {
            return;
        }
        if (isShowing()) {
            try {
                mDialog.dismiss();
                // Reached only when dismiss did not throw, so a failed dismiss keeps the Dialog
                // for a later retry.
                this.mDialog=null;
            } catch (Exception e) {
            }
        }
    }


    public Dialog getDialog() {
        return mDialog;
    }


    public boolean isShowing() {
        if (mDialog != null && mDialog.isShowing()) {
            return true;
        } else {
            return false;
        }
    }

    public interface ViewListener {
        void onBindView(View mDialogView, PermissionDialog dialog);
    }

}
