/*
 * A single shared instance that holds UI helpers for activities: a network check that shows a
 * toast when offline, dropdown popups anchored to a view, image preview through PictureSelector,
 * one reusable loading dialog, and a floating "日志" button that opens a dialog listing an in-memory
 * log. Instance fields carry state between calls: the current popup, the loading dialog and its
 * spinner view, the log dialog and its text view, and the log buffer. The loading dialog's show
 * and hide are posted to OverallData.hd, so they run in the order they were called. insertLog adds
 * to the buffer, and the text on screen updates live only while the log dialog is showing.
 */
package com.ky.manage.utils;

import android.app.Activity;
import android.graphics.Color;
import android.net.Network;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ky.manage.R;
import com.ky.manage.activityLifecycle.ActivityManagerUtil;
import com.ky.manage.constant.OverallData;
import com.ky.manage.ui.CustomPopWindow;
import com.ky.manage.ui.dialog.CommonDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.yhao.floatwindow.FloatWindow;
import com.youth.banner.Banner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ZyUtils {
    public static final String SEE_LOG_ENTRY_FLOAT_WINDOW_TAG = "see_log_float";
    private static ZyUtils mInstance;

    private CommonDialog mImgPreviewDialog = null;
    private CommonDialog mLoadingDialog = null;
    private ImageView mProgressIv;
    private Banner banner;

    private ZyUtils() {
    }

    /**
     * Lazy double-checked creation. The first call builds the instance, and later calls return
     * that same object with no locking.
     */
    public static ZyUtils getInstance() {
        if (mInstance == null) {
            synchronized (ZyUtils.class) {
                if (mInstance == null) {
                    mInstance = new ZyUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * Created together with the singleton, so every caller shares this one NetworkUtils.
     */
    private NetworkUtils networkUtils = new NetworkUtils();
    public NetworkUtils getNetworkUtils() {
        return networkUtils;
    }

    /**
     * 是否联网
     *
     * @return 是否联网
     */
    public boolean isNetConnected() {
        // The toast is a side effect. The caller still gets the raw result, so a false return
        // needs no further message.
        boolean isConnected = networkUtils.isConnected();
        if (!isConnected) {
            ToastUtils.showRoundRectToast("网络不可用, 请检查网络");
        }
        return isConnected;
    }

    /**
     * 注册监听网络状态的回调
     */
    public void registerNetworkCallback() {
        // Only loss of the network is reported to the user. onAvailable does nothing, so no toast
        // appears when the connection comes back.
        networkUtils.registerNetworkCallback(new NetworkUtils.NetworkConnectInterface() {
            @Override
            public void onLost(Network network) {
                ToastUtils.showRoundRectToast("网络不可用, 请检查网络");
            }

            @Override
            public void onAvailable(Network network) {
            }
        });
    }

    /**
     * Holds only the most recently shown popup, and that is the one hideCustomPop dismisses.
     */
    private CustomPopWindow mCustomPopWindow;

    /**
     * 展示自定义PopWindow弹窗
     *
     * @param context              上下文
     * @param anchorView      弹窗要显示的位置
     * @param popLayoutRes         弹窗的布局
     * @param mPopDismissListener  弹窗消失监听
     * @param popWidth             弹窗宽度（高为自适应）
     * @param offsetX              x轴偏移
     * @param offsetY              y轴偏移（在锚点下面）
     */
    public void showCustomPop(Activity context, View anchorView, int popLayoutRes,
                              final PopupWindow.OnDismissListener mPopDismissListener,
                              int popWidth, int offsetX, int offsetY) {
        // Returns silently when the activity is destroyed, the anchor is missing, or the layout id
        // is not positive, so callers need no checks of their own.
        if (ActivityManagerUtil.getInstance().isActivityDestroy(context) ||
                anchorView == null || popLayoutRes <= 0) return;

        // Inflated with no parent, so the popup's size comes from the builder's size call and not
        // from the layout root.
        View contentView = LayoutInflater.from(context).inflate(popLayoutRes, null);
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(context)
                .setView(contentView)
                .setBgDarkAlpha(0.8f)
                .enableBackgroundDark(true)
                .size(popWidth, ViewGroup.LayoutParams.WRAP_CONTENT)//显示大小
                .setFocusable(true)//是否获取焦点
                .setOutsideTouchable(true)//是否PopupWindow 以外触摸dismiss
                .setOnDismissListener(() -> {
                    if (mPopDismissListener != null) {
                        mPopDismissListener.onDismiss();
                    }
                })
                .create()
                .showAsDropDown(anchorView, offsetX, offsetY);
    }

    public void showCustomPop(Activity context, View anchorView, int popLayoutRes,
                              final PopupWindow.OnDismissListener mPopDismissListener,
                              int offsetX, int offsetY) {
        // Width defaults to WRAP_CONTENT; height is always WRAP_CONTENT.
        showCustomPop(context, anchorView, popLayoutRes, mPopDismissListener, ViewGroup.LayoutParams.WRAP_CONTENT,
                offsetX, offsetY);
    }

    /**
     * 展示自定义PopWindow弹窗
     *
     * @param context              上下文
     * @param anchorView      弹窗要显示的位置
     * @param popLayout            弹窗的布局
     * @param mPopDismissListener  弹窗消失监听
     * @param popWidth             弹窗宽度（高为自适应）
     * @param offsetX              x轴偏移
     * @param offsetY              y轴偏移（在锚点下面）
     */
    public void showCustomPop(Activity context, View anchorView, View popLayout,
                              final PopupWindow.OnDismissListener mPopDismissListener,
                              int popWidth, int offsetX, int offsetY) {
        // Same guard as the layout-id overload, but this one takes an already built view and
        // rejects a null one.
        if (ActivityManagerUtil.getInstance().isActivityDestroy(context) ||
                anchorView == null || popLayout == null) return;

        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(context)
                .setView(popLayout)
                .setBgDarkAlpha(0.8f)
                .enableBackgroundDark(true)
                .size(popWidth, ViewGroup.LayoutParams.WRAP_CONTENT)//显示大小
                .setFocusable(true)//是否获取焦点
                .setOutsideTouchable(true)//是否PopupWindow 以外触摸dismiss
                .setOnDismissListener(() -> {
                    if (mPopDismissListener != null) {
                        mPopDismissListener.onDismiss();
                    }
                })
                .create()
                .showAsDropDown(anchorView, offsetX, offsetY);
    }

    public void showCustomPop(Activity context, View anchorView, View popLayout,
                              final PopupWindow.OnDismissListener mPopDismissListener,
                              int offsetX, int offsetY) {
        showCustomPop(context, anchorView, popLayout, mPopDismissListener,
                ViewGroup.LayoutParams.WRAP_CONTENT, offsetX, offsetY);
    }

    public void hideCustomPop() {
        if (mCustomPopWindow != null) {
            mCustomPopWindow.dismiss();
            // Clearing the reference makes a second hideCustomPop call a no-op.
            mCustomPopWindow = null;
        }
    }

    /**
     * 预览图片集
     *
     * @param context      上下文
     * @param url_list     图片集
     * @param currentIndex 当前索引
     */
    public void previewImgs(FragmentActivity context, List<String> url_list, int currentIndex) {
        // A null or destroyed activity, or a null or empty list, opens nothing.
        if (context == null || ActivityManagerUtil.getInstance().isActivityDestroy(context)
                || url_list == null || url_list.isEmpty()) {
            return;
        }

        // Blank entries are dropped before currentIndex is applied, so the index points into the
        // filtered list. For example, ["a","","b"] becomes [a,b], and index 1 selects "b".
        List<LocalMedia> mediaList = getPreviewMediaList(url_list);
        PictureSelector.create(context)
                .externalPicturePreview(currentIndex, mediaList, 0);
    }

    private List<LocalMedia> getPreviewMediaList(List<String> sourceList) {
        // Wraps each non-empty string as a LocalMedia path and keeps the original order.
        List<LocalMedia> localMediaList = new ArrayList<>();
        for (String source : sourceList) {
            if (!TextUtils.isEmpty(source)) {
                LocalMedia localMedia = new LocalMedia();
                localMedia.setPath(source);
                localMediaList.add(localMedia);
            }
        }
        return localMediaList;
    }

    public void showLoadingDialog(final FragmentActivity context, final String message) {
        // Checked before posting, but the activity can still finish before the posted task runs.
        // The view listener's own check covers that case.
        if (context == null || ActivityManagerUtil.getInstance().isActivityDestroy(context)) return;
        OverallData.hd.post(new Runnable() {
            @Override
            public void run() {
                // Built lazily and reused until its dismiss listener clears the field. The message
                // is therefore fixed when the dialog is built, and a later call with a new message
                // has no effect while the dialog still exists.
                if (mLoadingDialog == null) {
                    WeakReference<FragmentActivity> activity_w = new WeakReference<>(context);
                    mLoadingDialog = CommonDialog.create(activity_w.get().getSupportFragmentManager())
                            .setLayoutRes(R.layout.layout_lx_loading)
                            .setViewListener((view, dialog) -> {
                                // The view may be created after the activity has started
                                // finishing. In that case the view is left as it is and no
                                // animation starts.
                                if (activity_w == null
                                        || activity_w.get() == null
                                        || activity_w.get().isFinishing()) {
                                    return;
                                }
                                // Kept in a field so the dismiss listener can stop the spinning
                                // animation.
                                mProgressIv = view.findViewById(R.id.progress_iv);
                                TextView mMessageTv = view.findViewById(R.id.progress_desc_tv);
                                // A null or empty message falls back to the default "loading,
                                // please wait" text.
                                mMessageTv.setText(TextUtils.isEmpty(message) ? "加载中, 请稍候..." : message);
                                mProgressIv.startAnimation(
                                        AnimationUtils.loadAnimation(
                                                OverallData.app, R.anim.zy_loading));
                            })
                            .setOnDismissListener(dialog -> {
                                if (mProgressIv != null) {
                                    // Clears the animation and the reference only while the view
                                    // is still attached.
                                    if (mProgressIv.isAttachedToWindow()) {
                                        mProgressIv.clearAnimation();
                                        mProgressIv = null;
                                    }
                                }
                                // Nulling the field here means the next showLoadingDialog builds a
                                // fresh dialog with its message.
                                mLoadingDialog = null;
                            })
                            .setDialogWidth(ScreenUtils.dp2px(300))
                            .setDialogAnimationRes(R.style.Center_Zoom_Dialog)
                            .setGravity(Gravity.CENTER)
                            .setDimAmount(0.2f)
                            .setCancelOutside(false)
                            .setKeyBackDismiss(false)
                            .setTag("LoadingDialog");
                }
                // A second show while the dialog is already visible is ignored, so repeated calls
                // still leave one dialog.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    return;
                }
                mLoadingDialog.show();
            }
        });
    }

    public void hideLoadingDialog() {
        // Posted through the same handler as showLoadingDialog. A show followed by a hide from one
        // thread therefore runs in that order, and the hide finds the dialog.
        OverallData.hd.post(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismissAllowingStateLoss();
                    // Cleared here as well as in the dismiss listener, so a show that follows
                    // right after builds a new dialog.
                    mLoadingDialog = null;
                }
            }
        });
    }

    public void hideFloatWindow(String tag) {
        // An empty tag is ignored.
        if (TextUtils.isEmpty(tag)) return;
        try {
            if (FloatWindow.get(tag) != null) {
                FloatWindow.destroy(tag);
            }
        } catch (Exception e) {
        }
    }

    /**
     * -1 marks the position as not yet computed. Once set, the same coordinates are used each time
     * the entry is rebuilt.
     */
    private int mSeeLogEntryFloatX = -1, mSeeLogEntryFloatY = -1;

    public void showSeeLogEntryFloatWindow(Activity context) {
        // Any activity that is not a FragmentActivity is ignored, because the log dialog needs a
        // support FragmentManager.
        if (!(context instanceof FragmentActivity)) return;
        initSeeLogFloatEntry((FragmentActivity) context);
    }

    private CommonDialog mLogListDialog;

    private void onSeeLogEntryClick(FragmentActivity context, View view) {
        showLogListDialog(context);
    }

    private TextView mLogTv;
    /**
     * Holds every log line since the singleton was created; nothing in this class clears it.
     */
    private StringBuffer mLogListSb = new StringBuffer();

    private void showLogListDialog(FragmentActivity context) {
        if (mLogListDialog == null) {
            WeakReference<FragmentActivity> activity_w = new WeakReference<>(context);
            // Built once and reused until its dismiss listener clears the field. The size is 5/6
            // of the screen on each side, so a 1080-pixel-wide screen gives 900 pixels.
            mLogListDialog = CommonDialog.create(activity_w.get().getSupportFragmentManager())
                    .setLayoutRes(R.layout.dialog_log_result_list)
                    .setViewListener((view, dialog) -> {
                        if (activity_w == null || activity_w.get() == null || activity_w.get().isFinishing()) {
                            return;
                        }
                        mLogTv = view.findViewById(R.id.log_list_tv);
                        // Copies the whole buffer when the dialog's view is created, so lines
                        // logged while the dialog was closed appear on the next open.
                        mLogTv.setText(mLogListSb.toString());
                    })
                    .setOnDismissListener(dialog -> mLogListDialog = null)
                    .setDialogAnimationRes(R.style.Center_Zoom_Dialog)
                    .setDialogWidth(ScreenUtils.getScreenW() * 5 / 6)
                    .setDialogHeight(ScreenUtils.getScreenH() * 5 / 6)
                    .setGravity(Gravity.CENTER)
                    .setDimAmount(0.2f)
                    .setCancelOutside(true)
                    .setTag("LogListDialog");
        }
        // Opening the entry again while the dialog is already visible does nothing.
        if (mLogListDialog != null && !mLogListDialog.isShowing()) {
            mLogListDialog.show();
        }
    }

    private void appendLog(final String TAG, final String logStr) {
        // Each entry is "<time>: TAG_message" followed by a blank line.
        mLogListSb.append(TimeUtil.getAllDate(System.currentTimeMillis()))
                .append(": ").append(TAG).append("_").append(logStr).append("\n\n");
        // Refreshes the visible text only while the dialog is showing. Otherwise the text is read
        // from the buffer the next time the dialog's view is built.
        if (mLogListDialog != null && mLogListDialog.isShowing() && mLogTv != null) {
            mLogTv.setText(mLogListSb.toString());
        }
    }

    private void initSeeLogFloatEntry(final FragmentActivity context) {
        // Any existing entry with the same tag is destroyed first, so the new button is bound to
        // the current activity.
        hideFloatWindow(SEE_LOG_ENTRY_FLOAT_WINDOW_TAG);
        TextView entryView = new TextView(context);
        entryView.setText("日志");
        entryView.setTextColor(Color.WHITE);
        entryView.setBackgroundColor(0xCC1E88E5);
        entryView.setGravity(Gravity.CENTER);
        entryView.setOnClickListener(view -> onSeeLogEntryClick(context, view));
        if (mSeeLogEntryFloatX < 0 || mSeeLogEntryFloatY < 0) {
            // Sets the first position near the right edge at half the screen height. At 3 pixels
            // per dp, 56dp is 168 pixels, so a 1080-pixel-wide screen gives x=912, and the 48dp
            // button leaves an 8dp gap.
            mSeeLogEntryFloatX = ScreenUtils.getScreenW() - ScreenUtils.dp2px(56);
            mSeeLogEntryFloatY = ScreenUtils.getScreenH() / 2;
        }
        FloatWindow.with(context)
                .setView(entryView)
                .setWidth(ScreenUtils.dp2px(48))
                .setHeight(ScreenUtils.dp2px(48))
                .setX(mSeeLogEntryFloatX)
                .setY(mSeeLogEntryFloatY)
                .setTag(SEE_LOG_ENTRY_FLOAT_WINDOW_TAG)
                .build();
        // Looked up again by tag after build so the new window can be shown.
        FloatWindow.get(SEE_LOG_ENTRY_FLOAT_WINDOW_TAG).show();
    }

    public void insertLog(final String TAG, final String logStr) {
        // The public way to add to the log; it goes through the same path as appendLog.
        appendLog(TAG, logStr);
    }
}
