/*
 * Base activity that hides the title and caches the fragment manager and layout inflater. In
 * onCreate it registers with EventBus, sets the layout from getLayoutId, then calls initView and
 * initData in that order; onDestroy unregisters and clears the cached fields. The overridden
 * setContentView gives every screen a translucent, tinted status bar. The toActivity overloads
 * post each start onto the shared main handler in OverallData and choose the enter animation.
 * finish posts the exit animation held in enterAnim and exitAnim.
 */
package com.ky.manage.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ky.manage.R;
import com.ky.manage.activity.SplashActivity;
import com.ky.manage.constant.OverallData;
import com.ky.manage.model.BaseEvent;
import com.ky.manage.utils.ToastUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能描述：activity基类
 */
public abstract class BaseActivity extends FragmentActivity {

    private static final String TAG = "BaseActivity";

    /**
     * Set to this in onCreate before the layout is applied, because setContentView reads it to
     * pick the status bar colour; it is null again after onDestroy.
     */
    protected BaseActivity mCurActivity = null;

    /*
     * 过渡动画(进入下一个界面的动画)
     */
    protected int enterAnim = R.anim.fade;
    /*
     * 过渡动画(退出当前界面的动画)
     */
    protected int exitAnim = R.anim.right_push_out;

    /*
     * 布局加载器
     */
    protected LayoutInflater mLayoutInflater = null;

    /*
     * fragment管理
     */
    protected FragmentManager mFragmentManager = null;

    /*
     * 意图
     */
    protected Intent intent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
         * 不显示系统标题
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 当前Activity
        mCurActivity = (BaseActivity) getCurActivity();
        mFragmentManager = getSupportFragmentManager();
        mLayoutInflater = getLayoutInflater();

        //EventBus注册
        EventBus.getDefault().register(this);

        // Runs after requestWindowFeature, which Android requires before any content is added, and
        // after mCurActivity is set, which the overridden setContentView needs.
        setContentView(getLayoutId());

        // initView runs before initData, so a subclass can use its views while loading data.
        initView();
        initData();
    }

    /**
     * 全局内,通用的设置内容界面(并设置状态栏颜色)
     * 
     * @param layoutResID
     *            :资源ID
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The translucent flag is only set on KitKat and later; the tint manager then colours the
        // area under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);

        // mCurActivity is this, so the test checks the concrete class: the splash screen gets a
        // white bar and every other screen gets topbar_bg.
        if (this.mCurActivity instanceof SplashActivity) {
            tintManager.setStatusBarTintResource(R.color.white);
        } else {
            tintManager.setStatusBarTintResource(R.color.topbar_bg);
        }
    }

    /**
     * 获取控件TextView(通用初始化)<初始化文本、点击事件监听>
     *
     * @param resId
     * @param str_content  文本内容
     */
    public <V extends TextView> V findTextView(int resId, String str_content, View.OnClickListener click) {
        // findView returns null for an id missing from the layout, so the following setText throws
        // a NullPointerException.
        TextView view = findView(resId);
        view.setText(str_content);
        view.setOnClickListener(click);
        // The cast is unchecked; a wrong V only fails with a ClassCastException where the caller
        // assigns the result.
        return (V) view;
    }

    public <V extends TextView> V findTextView(int resId, String str_content) {
        return findTextView(resId, str_content, null);
    }

    /**
     * 获取控件(通用初始化) <初始化点击事件监听> -
     */
    public <V extends View> V findView(int resId) {
        return findViewById(resId);
    }

    public <V extends View> V findView(int resId, View.OnClickListener click) {
        View v = findView(resId);
        v.setOnClickListener(click);
        return (V) v;
    }

    public <V extends View> V findViewById(int resId, View.OnClickListener click) {
        return findView(resId, click);
    }

    /**
     * 跳转到对应的Activity界面(跳转到的目标界面已封装在intent中)
     * 
     * @param intent
     *            :需要跳转到的目标Activity界面的intent
     * @param withAnim
     *            :true=启用过渡动画false=取消过渡动画
     */
    public void toActivity(Intent intent, boolean withAnim) {
        // A request code of -1 makes the three-argument overload use startActivity rather than
        // startActivityForResult.
        this.toActivity(intent, -1, withAnim);
    }

    public void toActivity(Intent intent) {
        this.toActivity(intent, true);
    }

    public void toActivity(Intent intent, int requestCode) {
        this.toActivity(intent, requestCode, true);
    }

    /**
     * 跳转到对应的Activity界面
     * 
     * @param intent
     *            :需要跳转到的Activity界面的intent
     * 
     * @param withAnim
     *            :true=启用过渡动画false=取消过渡动画
     * @param requestCode
     *            :请求码(>=0时以startActivityForResult启动)
     */
    public void toActivity(final Intent intent, final int requestCode, final boolean withAnim) {
        // The start is posted to the main handler, so it runs after the current message finishes.
        // overridePendingTransition is called right after the start so that it applies to this
        // transition. A null intent is only logged.
        OverallData.hd.post(new Runnable() {
            @Override
            public void run() {
                if (null == intent) {
                    Log.w(TAG, "toActivity  intent == null >> return;");
                    return;
                }

                // For example, toActivity(intent) passes -1 and starts normally, while
                // toActivity(intent, 5) waits for a result with code 5.
                if (requestCode < 0) {
                    startActivity(intent);
                } else {
                    startActivityForResult(intent, requestCode);
                }

                if (withAnim) {
                    // 普通启动时实现左进右出动画
                    overridePendingTransition(R.anim.right_push_in, R.anim.hold);
                } else {
                    // 若要取消动画, 则可设置如下
                    overridePendingTransition(R.anim.null_anim, R.anim.null_anim);
                }
            }
        });
    }

    public void finishWithError(String errorMsg) {
        ToastUtils.showRoundRectToast(errorMsg);

        // Both animations become null_anim, so the runnable posted in finish plays no visible
        // transition for an error exit.
        this.exitAnim = R.anim.null_anim;
        this.enterAnim = R.anim.null_anim;
        finish();
    }

    public void finish() {
        super.finish();
        // The exit transition is posted to run after super.finish. It is skipped if a subclass
        // sets either animation id to zero or below, and any exception from it is ignored.
        OverallData.hd.post(new Runnable() {
            @Override
            public void run() {
                if (enterAnim <= 0 || exitAnim <= 0) {
                    return;
                }
                try {
                    overridePendingTransition(enterAnim, exitAnim);
                } catch (Exception e) {
                }
            }
        });
    }

    protected void onDestroy() {
        super.onDestroy();
        mLayoutInflater = null;
        mFragmentManager = null;
        intent = null;

        this.mCurActivity = null;

        // This balances the register call in onCreate. EventBus accepts that register call because
        // onEventSubscribe carries @Subscribe.
        EventBus.getDefault().unregister(this);
    }

    /**
     * onCreate casts this result to BaseActivity, so an override must return a BaseActivity.
     */
    public Activity getCurActivity() {
        return this;
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    // 主线程回调的地方
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSubscribe(BaseEvent event) {

    }

}
