/*
 * Shows a web page in a Tencent X5 WebView under a title bar with a back button. Callers start it
 * through toWebActivity, which puts the title and URL into the Intent extras. initData reads those
 * extras back, wires the view's clients and a JavaScript bridge named "Android", applies the
 * settings, and only then loads the URL. onDestroy tears the WebView down when the activity goes
 * away.
 */
package com.ky.manage.activity.web;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.ky.manage.R;
import com.ky.manage.base.BaseActivity;
import com.ky.manage.x5Webview.WebViewJavaScriptFunction;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class X5WebActivity extends BaseActivity {


    private WebView x5WebView;

    /**
     * Static entry point. The extra keys "title" and "url" must match the ones initData reads, and
     * navigation goes through the base activity's toActivity.
     */
    public static void toWebActivity(BaseActivity activity, String title, String url) {
        Intent intent = new Intent(activity, X5WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        activity.toActivity(intent);
    }

    @Override
    protected void initView() {
        findView(R.id.back_iv, (v) -> {
            finish();
        });
    }

    @Override
    protected void initData() {
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        // An empty or missing title falls back to the fixed "网页加载" text.
        findTextView(R.id.page_title_tv, TextUtils.isEmpty(title) ? "网页加载" : title);
        x5WebView = findView(R.id.web_view);

        // Keeps every link the page follows inside this same WebView instead of letting the system
        // hand it to another app.
        x5WebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
                view.loadUrl(url);// 使用当前WebView处理跳转
                return true;//true表示此事件在此处被处理，不需要再广播
            }

        });
        // The three openFileChooser overloads carry no @Override and only log. onShowFileChooser
        // logs and returns true, which tells the WebView that the chooser request is handled here.
        x5WebView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
                Log.i("test", "openFileChooser 1");
            }

            @Override
            public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Log.i("test", "openFileChooser 4:" + filePathCallback.toString());

                return true;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsgs) {
                Log.i("test", "openFileChooser 2");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsgs, String acceptType, String capture) {
                Log.i("test", "openFileChooser 3");
            }

        });
        // Exposes this object to page scripts under the name "Android". Only methods marked
        // @JavascriptInterface are callable from JavaScript; one only logs the tag it receives and
        // the other has an empty body.
        x5WebView.addJavascriptInterface(new WebViewJavaScriptFunction() {
            @Override
            @JavascriptInterface
            public void onJsFunctionCalled(String tag) {
                Log.d("webjs", "onJsFunctionCalled tag = " + tag);
            }

            @JavascriptInterface
            public void onX5ButtonClicked() {
            }
        }, "Android");
        // Settings are applied before loadUrl, so the very first load already runs with JavaScript
        // and DOM storage enabled.
        initWebViewSettings();
        x5WebView.loadUrl(url);
    }

    /**
     * Turns on JavaScript, file access, zoom controls, app cache, DOM storage and geolocation.
     * LOAD_NO_CACHE makes each load go to the network instead of the HTTP cache.
     */
    private void initWebViewSettings() {
        WebSettings webSetting = x5WebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_x5_web;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where the activity is destroyed before initData has
        // assigned the view.
        if (x5WebView != null) {
            x5WebView.destroy();
        }
    }
}
