/*
 * Builds a DialogFragment from chained setters: each setter stores a value in a field and each
 * overridden getter returns it, so AbstractBaseDialog reads these values when it creates the view,
 * sets up the window and handles back presses. create() stores the FragmentManager that show()
 * uses. onSaveInstanceState and onCreate carry the layout and window options over when the
 * fragment is recreated; listeners, the custom view, the tag and the back-key option are not
 * saved.
 */
package com.ky.manage.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * 通用弹窗
 */
public class CommonDialog extends AbstractBaseDialog {
    /**
     * Bundle keys; onSaveInstanceState writes each one and onCreate reads the same key back.
     */
    private static final String KEY_DIALOG_LAYOUT_RES = "dialog_layout_res";
    private static final String KEY_DIALOG_WIDTH = "dialog_width";
    private static final String KEY_DIALOG_HEIGHT = "dialog_height";
    private static final String KEY_DIALOG_DIM = "dialog_dim";
    private static final String KEY_DIALOG_X = "dialog_x";
    private static final String KEY_DIALOG_Y = "dialog_y";
    private static final String KEY_DIALOG_CANCEL_OUTSIDE = "dialog_cancel_outside";
    private static final String KEY_DIALOG_GRAVITY = "dialog_gravity";
    private static final String KEY_DIALOG_THEME_STYLE_RES = "dialog_theme_style_res";
    private static final String KEY_DIALOG_ANIMATION_RES = "dialog_animation_res";
    private static final String STATE_SAVE_IS_HIDDEN = "state_save_is_hidden";

    /**
     * 管理Fragment
     */
    private FragmentManager mFragmentManager;
    /**
     * Receives the created view in bindView so the caller can find and wire child views.
     */
    private ViewListener mViewListener;
    private DialogInterface.OnDismissListener mOnDismissListener;
    /**
     * Defaults come from the base-class getters at construction, e.g. a dim of 0.2, a tag equal to
     * the class name and a null key-back listener.
     */
    private boolean mIsCancelOutside = super.getCancelOutside();
    private String mTag = super.getFragmentTag();
    /**
     * Stays 0 unless setLayoutRes is called; the base class inflates only a positive id.
     */
    private int mLayoutRes;
    private float mDimAmount = super.getDimAmount();
    private boolean mKeyBackDismiss = super.getKeyBackDismiss();
    private int mDialogHeight = super.getDialogHeight();
    private int mDialogWidth = super.getDialogWidth();
    private int mGravity = super.getGravity();
    private int mDialogX = super.getDialogX();
    private int mDialogY = super.getDialogY();
    private OnDialogKeyBackListener mOnDialogKeyBackListener = super.getOnDialogKeyBackListener();
    private int mDialogAnimationRes = super.getDialogAnimationRes();
    private int mDialogThemeStyleRes = super.getDialogThemeStyleRes();
    /**
     * When not null it replaces any inflated layout as the dialog's content.
     */
    private View mDialogView;
    /**
     * Held for callers; this class only returns it from getCurActivity.
     */
    private Activity curActivity;

    /**
     * show() needs this manager: with a null manager the base show returns without showing
     * anything.
     */
    public static CommonDialog create(FragmentManager fragmentManager) {
        CommonDialog dialog = new CommonDialog();
        dialog.setFragmentManager(fragmentManager);
        return dialog;
    }

    // region onCreate

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a first creation the values from the setters stay as they are.
        if (savedInstanceState == null) {
            return;
        }
        // Overwrites the setter values with the saved ones; fields that are not in the bundle keep
        // their construction defaults.
        mLayoutRes = savedInstanceState.getInt(KEY_DIALOG_LAYOUT_RES);
        mDialogWidth = savedInstanceState.getInt(KEY_DIALOG_WIDTH);
        mDialogHeight = savedInstanceState.getInt(KEY_DIALOG_HEIGHT);
        mDimAmount = savedInstanceState.getFloat(KEY_DIALOG_DIM);
        mDialogX = savedInstanceState.getInt(KEY_DIALOG_X);
        mDialogY = savedInstanceState.getInt(KEY_DIALOG_Y);
        mIsCancelOutside = savedInstanceState.getBoolean(KEY_DIALOG_CANCEL_OUTSIDE);
        mGravity = savedInstanceState.getInt(KEY_DIALOG_GRAVITY);
        mDialogAnimationRes = savedInstanceState.getInt(KEY_DIALOG_ANIMATION_RES);
        mDialogThemeStyleRes = savedInstanceState.getInt(KEY_DIALOG_THEME_STYLE_RES);
        // super.onCreate set the style before the theme came back, so it is set again.
        setStyle(DialogFragment.STYLE_NO_TITLE, mDialogThemeStyleRes);
        boolean isHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);
        // Uses the fragment's own manager, as mFragmentManager is null after recreation;
        // commitAllowingStateLoss commits even if the manager's state is already saved, where
        // commit() would throw.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (isHidden) {
            ft.hide(this);
        } else {
            ft.show(this);
        }
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt(KEY_DIALOG_LAYOUT_RES, mLayoutRes);
        outState.putInt(KEY_DIALOG_WIDTH, mDialogWidth);
        outState.putInt(KEY_DIALOG_HEIGHT, mDialogHeight);
        outState.putFloat(KEY_DIALOG_DIM, mDimAmount);
        outState.putInt(KEY_DIALOG_X, mDialogX);
        outState.putInt(KEY_DIALOG_Y, mDialogY);
        outState.putBoolean(KEY_DIALOG_CANCEL_OUTSIDE, mIsCancelOutside);
        outState.putInt(KEY_DIALOG_GRAVITY, mGravity);
        outState.putInt(KEY_DIALOG_ANIMATION_RES, mDialogAnimationRes);
        outState.putInt(KEY_DIALOG_THEME_STYLE_RES, mDialogThemeStyleRes);
        // Saves whether the fragment was hidden so onCreate can hide or show it again.
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
        super.onSaveInstanceState(outState);
    }

    // endregion

    @Override
    public void bindView(View v) {
        // The base onCreateView calls this with the inflated or custom view, which is null if
        // neither was set.
        if (this.mViewListener != null) {
            this.mViewListener.onBindView(v, this);
        }
    }

    /** 自定义View */
    @Override
    protected View getDialogView() {
        return mDialogView;
    }

    public CommonDialog setDialogView(View dialogView){
        mDialogView = dialogView;
        return this;
    }

    @Override
    public int getLayoutRes() {
        return mLayoutRes;
    }

    /**
     * Used only if no view was given to setDialogView.
     */
    public CommonDialog setLayoutRes(@LayoutRes final int layoutRes) {
        mLayoutRes = layoutRes;
        return this;
    }

    // region dismiss

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Forwards the dismissal to the caller's listener after the base class has handled it.
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    // endregion

    public CommonDialog setFragmentManager(FragmentManager fm) {
        mFragmentManager = fm;
        return this;
    }

    public CommonDialog setViewListener(ViewListener bindViewListener) {
        this.mViewListener = bindViewListener;
        return this;
    }

    public CommonDialog setOnDismissListener(final DialogInterface.OnDismissListener dismissListener) {
        mOnDismissListener = dismissListener;
        return this;
    }

    @Override
    public int getDialogThemeStyleRes() {
        return mDialogThemeStyleRes;
    }

    /**
     * Must be set before onCreate, where the style is applied.
     */
    public CommonDialog setDialogThemeRes(@StyleRes final int dialogThemeStyleRes) {
        this.mDialogThemeStyleRes = dialogThemeStyleRes;
        return this;
    }

    /**
     * The base show skips showing when a fragment with this tag is already added, or when the tag
     * is null or empty; a distinct tag lets another CommonDialog appear at the same time.
     */
    public CommonDialog setTag (String tag) {
        this.mTag = tag;
        return this;
    }

    /**
     * Called once per back press, on the key's release, whether or not the dialog then dismisses.
     */
    public CommonDialog setOnKeyBackListener(OnDialogKeyBackListener onDialogKeyBackListener) {
        mOnDialogKeyBackListener = onDialogKeyBackListener;
        return this;
    }

    public interface ViewListener {
        void onBindView(View v, AbstractBaseDialog dialog);
    }

    // region 属性设置

    @Override
    public int getDialogX() {
        return mDialogX;
    }

    /**
     * Read in onViewCreated, where 0 leaves the window's x offset as it was; setDialogY works the
     * same way.
     */
    public CommonDialog setDialogX(int mDialogX) {
        this.mDialogX = mDialogX;
        return this;
    }

    @Override
    public int getDialogY() {
        return mDialogY;
    }

    public CommonDialog setDialogY(int mDialogY) {
        this.mDialogY = mDialogY;
        return this;
    }

    @Override
    public float getDimAmount() {
        return mDimAmount;
    }

    /**
     * Applied to the window's dimAmount in onStart.
     */
    public CommonDialog setDimAmount(float mDimAmount) {
        this.mDimAmount = mDimAmount;
        return this;
    }

    @Override
    public boolean getKeyBackDismiss() {
        return mKeyBackDismiss;
    }

    /**
     * false makes onKey consume the back key, so the dialog stays open.
     */
    public CommonDialog setKeyBackDismiss(boolean mKeyBackDismiss) {
        this.mKeyBackDismiss = mKeyBackDismiss;
        return this;
    }

    @Override
    public int getDialogHeight() {
        return mDialogHeight;
    }

    /**
     * Applied in onStart together with width and gravity; the default is WRAP_CONTENT.
     */
    public CommonDialog setDialogHeight(int mDialogHeight) {
        this.mDialogHeight = mDialogHeight;
        return this;
    }

    @Override
    public int getDialogWidth() {
        return mDialogWidth;
    }

    public CommonDialog setDialogWidth(int mDialogWidth) {
        this.mDialogWidth = mDialogWidth;
        return this;
    }

    @Override
    public int getGravity() {
        return mGravity;
    }

    public CommonDialog setGravity(int mGravity) {
        this.mGravity = mGravity;
        return this;
    }

    @Override
    public boolean getCancelOutside() {
        return mIsCancelOutside;
    }

    /**
     * Applied through setCanceledOnTouchOutside in onViewCreated.
     */
    public CommonDialog setCancelOutside(boolean mIsCancelOutside) {
        this.mIsCancelOutside = mIsCancelOutside;
        return this;
    }

    @Override
    public String getFragmentTag() {
        return mTag;
    }

    @Override
    protected int getDialogAnimationRes() {
        return mDialogAnimationRes;
    }

    /**
     * The base class applies only a positive id, so 0 keeps the theme's window animation.
     */
    public CommonDialog setDialogAnimationRes(@StyleRes int dialogAnimationRes){
        this.mDialogAnimationRes = dialogAnimationRes;
        return this;
    }

    @Override
    public OnDialogKeyBackListener getOnDialogKeyBackListener() {
        return mOnDialogKeyBackListener;
    }

    // endregion

    /**
     * 显示
     */
    public AbstractBaseDialog show() {
        // Any exception thrown while showing is caught and ignored, so the caller gets this dialog
        // back whether or not it appeared.
        try {
            super.show(mFragmentManager);
        } catch (Exception e) {
        }
        return this;
    }

    public Activity getCurActivity() {
        return curActivity;
    }

    public void setCurActivity(Activity curActivity) {
        this.curActivity = curActivity;
    }

    public boolean isShowing(){
        // false before the Dialog exists or once it is gone.
        return getDialog() != null && getDialog().isShowing();
    }

}
