package com.ky.manage.x5Webview;

/**
 * Implementations receive only the called function's name, no arguments.
 */
public interface WebViewJavaScriptFunction {

    /**
     * 定义JS需要调用的方法
     * 被JS调用的方法必须加入@JavascriptInterface注解
     *
     * @param functionName 被调用的方法名
     */
    void onJsFunctionCalled(String functionName);

}
