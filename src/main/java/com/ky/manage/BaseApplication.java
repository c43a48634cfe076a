/*
 * Android Application subclass that sets up process-wide services at startup: it stores itself as
 * the global context, then sets up screen metrics, crash capture, ANR detection, activity
 * lifecycle callbacks, toasts, the X5 web engine and network monitoring. Static helpers keep the
 * logged-in user in MMKV and broadcast each change through EventBus, and isValidLogin reads that
 * same store back to decide whether a user is logged in.
 */
package com.ky.manage;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.github.anrwatchdog.ANRWatchDog;
import com.ky.manage.activity.PwdLoginActivity;
import com.ky.manage.activityLifecycle.CommonActivityLifecycleCallbacksImp;
import com.ky.manage.base.BaseActivity;
import com.ky.manage.constant.OverallData;
import com.ky.manage.model.LoginUserInfo;
import com.ky.manage.utils.MMKVUtil;
import com.ky.manage.utils.ScreenUtils;
import com.ky.manage.utils.SharedPreferencesUtil;
import com.ky.manage.utils.ToastUtils;
import com.ky.manage.utils.Utils;
import com.ky.manage.utils.ZyUtils;
import com.tencent.smtt.sdk.QbSdk;

import java.io.Serializable;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import xcrash.ICrashCallback;
import xcrash.XCrash;

/**
 * 描述：app基类
 */
public class BaseApplication extends Application implements Serializable {

    /**
     * Assigned in setGlobalFields during onCreate, so getContext returns null until onCreate has
     * run.
     */
    private static Application mApp;
    //ANR错误检测时间间隔
    private final static int ANR_TIME_OUT_INTERVAL = 8000;

    public static Application getContext(){
        return mApp;
    }

    @Override
    public void onCreate() {
        setStrictMode();
        super.onCreate();
        init();
    }

    private void init() {
        // Runs first so that mApp and OverallData.app are already set before the later
        // initialisers in this method run.
        setGlobalFields();
        //初始化屏幕宽高
        ScreenUtils.initScreen(this);
        initXcrash();
        watchANR();
        //注册Activity生命周期回调
        registerActivityLifecycle();
        //吐司
        ToastUtils.init(this);
        //X5QbSdk
        initX5Webview();
        //网络注册
        ZyUtils.getInstance().registerNetworkCallback();
    }

    private void initX5Webview() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                Log.d("app", " onViewInitFinished is " + isX5Core);
            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        QbSdk.initX5Environment(getApplicationContext(), cb);
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
    }

    private void watchANR() {
        // The watchdog checks the main thread every 8000 ms and ignores hangs while a debugger is
        // attached. The interceptor returns how many more milliseconds to wait before reporting: a
        // 3000 ms hang postpones the report by 5000 ms, and once the hang reaches 8000 ms the
        // result is zero and the listener fires. The listener saves the error and then restarts
        // the app.
        new ANRWatchDog(ANR_TIME_OUT_INTERVAL)
                // 如果连接调试器，那么 anr-watchdog 将会忽略此挂起
                .setIgnoreDebugger(true)
                // 若要仅检测主线程中的 ANR，请调用setReportMainThreadOnly（）
                .setReportMainThreadOnly()
                .setANRInterceptor(duration -> ANR_TIME_OUT_INTERVAL - duration)
                .setANRListener(error -> {
                    //错误存储文件
                    Utils.collectANRError(error);
                    //重启app
                    Utils.restartApplication();
                }).start();
    }

    private void registerActivityLifecycle() {
        registerActivityLifecycleCallbacks(new CommonActivityLifecycleCallbacksImp());
    }

    private void setGlobalFields(){
        mApp = this;
        OverallData.app = mApp;
    }

    private void setStrictMode(){
    }

    private void initXcrash(){
        // Java and native crashes share this callback, which restarts the app after the crash log
        // is written. Rethrow is off for both, so the crash is not passed on to the system's
        // handler. Each kind keeps at most 10 logs, written under OverallData.sdkPath plus
        // "zyXCrash".
        ICrashCallback callback = (logPath, emergency) -> Utils.restartApplication();
        XCrash.init(this, new XCrash.InitParameters()
                        .setAppVersion("zy_ky_V1.0.0")
                        .setJavaRethrow(false)
                        .setJavaLogCountMax(10)
                        .setJavaDumpAllThreadsWhiteList(new String[]{"^main$", "^Binder:.*", ".*Finalizer.*"})
                        .setJavaDumpAllThreadsCountMax(10)
                        .setJavaCallback(callback)
                        .setNativeRethrow(false)
                        .setNativeLogCountMax(10)
                        .setNativeDumpAllThreadsWhiteList(new String[]{"^xcrash\\.sample$", "^Signal Catcher$", "^Jit thread pool$", ".*(R|r)ender.*", ".*Chrome.*"})
                        .setNativeDumpAllThreadsCountMax(10)
                        .setNativeCallback(callback)
                        .setLogDir(OverallData.sdkPath+"zyXCrash")
                        .setLogFileMaintainDelayMs(1000));

    }

    /**
     * Checks login state only and never opens the login screen.
     */
    public static boolean isValidLogin() {
        return isValidLogin(null, false);
    }

    /**
     * Login counts as valid when a LoginUserInfo can be read from MMKV. If it is invalid, isSkip
     * is true and mContext is non-null, the password login screen opens, but the result is still
     * false.
     */
    public static boolean isValidLogin(BaseActivity mContext, boolean isSkip) {
        boolean isValid = BaseApplication.getLoginUserInfo() != null;
        if (!isValid && isSkip) {
            if (mContext != null) {
                mContext.toActivity(new Intent(mContext, PwdLoginActivity.class));
            }
        }
        return isValid;
    }

    public static void updateLoginUserInfo(LoginUserInfo userInfo) {
        // A null userInfo means logout: the stored user and token are removed from MMKV, the token
        // is blanked in SharedPreferences, and a LoginUserInfo(false) is posted so subscribers see
        // the logged-out state.
        if (userInfo == null) {
            MMKVUtil.getInstance().removeKey("userInfo");
            MMKVUtil.getInstance().removeKey("token");
            SharedPreferencesUtil.saveStringData("token", "");
            EventBus.getDefault().post(new LoginUserInfo(false));
        } else {
            // Otherwise the object is persisted under "userInfo" and the same instance is posted
            // to subscribers.
            MMKVUtil.getInstance().saveObjectToMMKV("userInfo", userInfo);
            EventBus.getDefault().post(userInfo);
        }
    }

    public static LoginUserInfo getLoginUserInfo() {
        // Reads the object stored by updateLoginUserInfo; a null result is what isValidLogin
        // treats as logged out.
        return MMKVUtil.getInstance().readObjectFromMMKV("userInfo", LoginUserInfo.class);
    }
}
