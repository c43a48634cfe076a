package com.ky.manage.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ky.manage.R;

/**
 * 自定义DialogFragment
 *
 */
public abstract class AbstractBaseDialog extends DialogFragment implements DialogInterface.OnKeyListener {

    /**
     * The subclass's simple name. Dialogs of one subclass that keep the default tag share it, and
     * show() treats them as the same fragment.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * 默认dim值
     */
    private static final float DEFAULT_DIM = 0.2f;

    /**
     * 按下(Dialog)返回键是否dismiss
     */
    private static final boolean KEY_BACK_DISMISS = true;

    /**
     * Never assigned in this class, so the base getter returns null unless a subclass overrides
     * it.
     */
    private OnDialogKeyBackListener mOnDialogKeyBackListener;

    /** 布局资源 */
    protected abstract int getLayoutRes();
    /** 绑定View */
    protected abstract void bindView(View v);
    /** 自定义Dialog View */
    protected abstract View getDialogView();

    // region Options
    /** 点击外部可取消 */
    public boolean getCancelOutside() {
        return true;
    }

    /** DialogFragment ThemeStyleRes */
    public int getDialogThemeStyleRes() {
        return R.style.CustomDialog;
    }

    /** DialogFragment TAG 默认用类名 */
    public String getFragmentTag() {
        return TAG;
    }

    /** 水平方向偏移 */
    public int getDialogX() {
        return 0;
    }

    /** 垂直方向偏移 */
    public int getDialogY() {
        return 0;
    }

    /** Dialog 外部背景色Dim */
    public float getDimAmount() {
        return DEFAULT_DIM;
    }

    /** Dialog 宽度 */
    public int getDialogWidth() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /** Dialog 高度 */
    public int getDialogHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /** Dialog Gravity */
    public int getGravity() {
        return Gravity.CENTER;
    }

    /** Dialog 显示动画style */
    @StyleRes
    protected int getDialogAnimationRes() {
        return R.style.animate_bottom_dialog;
    }

    /** 键盘返回键是否可以Dismiss对话框 */
    public boolean getKeyBackDismiss() {
        return KEY_BACK_DISMISS;
    }

    // endregion

    // region Dialog Create

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before onCreateDialog builds the dialog, which is why it is
        // applied here.
        setStyle(DialogFragment.STYLE_NO_TITLE, getDialogThemeStyleRes());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        // A non-null getDialogView() replaces any inflated layout. With neither, bindView gets
        // null and no content view is returned.
        if (getLayoutRes() > 0){
            // attachToRoot is false because the fragment attaches the returned view itself.
            view = inflater.inflate(getLayoutRes(), container, false);
        }
        if (getDialogView() != null) {
            view = getDialogView();
        }
        bindView(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Dialog dialog = getDialog();

        // 点击外部是否可取消
        dialog.setCanceledOnTouchOutside(getCancelOutside());

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (lp != null) {
                // 水平方向偏移量
                if (getDialogX() != 0) {
                    lp.x = getDialogX();
                }
                // 垂直方向偏移量
                if (getDialogY() != 0) {
                    lp.y = getDialogY();
                }
                window.setAttributes(lp);
            }
            // 设置显示、退出动画
            if (getDialogAnimationRes() > 0) {
                window.setWindowAnimations(getDialogAnimationRes());
            }
        }

        // 设置Dialog监听事件
        dialog.setOnKeyListener(this);
    }

    @Override
    public void onStart() {
        // Size, dim and gravity are applied on every start, once the window exists. The
        // transparent background lets the layout's own shape show in place of the theme's window
        // background.
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            // 设置窗口宽度
            lp.width = getDialogWidth();
            // 设置窗口高度
            lp.height = getDialogHeight();
            // 设置窗口外部背景Dim
            lp.dimAmount = getDimAmount();
            // 设置窗口显示位置
            lp.gravity = getGravity();
            window.setAttributes(lp);
        }
    }

    // endregion

    /**
     * DialogFragment back key监听
     * @param dialog
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Runs for each back key event, press and release alike; the listener is called on the
        // release only, once per press. Returning true consumes the event and keeps the dialog
        // open. Returning false lets Dialog handle back and cancel it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean keyBackDismiss = getKeyBackDismiss();
            if (getOnDialogKeyBackListener() != null && event.getAction() == KeyEvent.ACTION_UP) {
                getOnDialogKeyBackListener().onKeyBack();
            }
            return !keyBackDismiss;
        }
        return false;
    }

    /**
     * Dialog Back key interface
     */
    public interface OnDialogKeyBackListener {
        void onKeyBack();
    }

    public OnDialogKeyBackListener getOnDialogKeyBackListener() {
        return mOnDialogKeyBackListener;
    }

    /**
     * 使用Fragment Manager显示
     *
     * @param fragmentManager
     */
    public void show(FragmentManager fragmentManager) {
        String tag = getFragmentTag();
        // A null manager or an empty tag makes this a no-op.
        if (fragmentManager == null || TextUtils.isEmpty(tag)) {
            return;
        }
        //防止重复弹出对话框的问题
        fragmentManager.executePendingTransactions();
        Fragment f = fragmentManager.findFragmentByTag(tag);
        // A fragment that is found but no longer added may be shown again.
        if (f == null || !f.isAdded()) {
            show(fragmentManager, tag);
        }
    }
}
