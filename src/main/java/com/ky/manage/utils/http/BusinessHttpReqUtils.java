/*
 * Wraps the app's backend calls. Each method joins SERVICE_DOMAIN with an endpoint path and passes
 * the URL to the AsyncHttpUtils singleton, together with a TextHttpResponseHandler and, where
 * needed, RequestParams, a JSON body or a file. Login runs through requestLogin, which posts the
 * credentials and parses the reply with parseJsonObj into a LoginResp. It then stores the token
 * through saveToken and forwards success or failure to the caller's handler. autoPwdLogin drives
 * requestLogin from the credentials kept in BaseApplication, while logout and a failed automatic
 * login clear that stored user info by passing null to BaseApplication.updateLoginUserInfo.
 */
package com.ky.manage.utils.http;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ky.manage.BaseApplication;
import com.ky.manage.model.LoginUserInfo;
import com.ky.manage.model.response.LoginResp;
import com.ky.manage.utils.MMKVUtil;
import com.ky.manage.utils.SharedPreferencesUtil;
import com.ky.manage.utils.ToastUtils;
import com.ky.manage.utils.ZyUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessHttpReqUtils {
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static BusinessHttpReqUtils mInstance;

    // The system property "ky.service.domain" points the app at another backend (the stand-in).
    public static final String SERVICE_DOMAIN = System.getProperty("ky.service.domain", "https://www.service.example");


    private BusinessHttpReqUtils() {

    }

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test inside the lock stops two racing threads from each creating one.
     */
    public static BusinessHttpReqUtils getInstance() {
        if (mInstance == null) {
            synchronized (BusinessHttpReqUtils.class) {
                if (mInstance == null)
                    mInstance = new BusinessHttpReqUtils();
            }
        }
        return mInstance;
    }

    /**
     * 退出登录
     */
    public void logout() {
        // The caller gets no callback, and the stored login info is cleared only once the server
        // answers.
        AsyncHttpUtils.getInstance().get(SERVICE_DOMAIN + "/logout", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ZyUtils.getInstance().insertLog("logout","onSuccess statusCode = " + statusCode +
                ", responseString = " + responseString);
                // Only an exact status 200 clears the account; on failure the local login info is
                // kept.
                if (statusCode == 200) { // 退出成功，直接删除账户信息即可
                    ToastUtils.showRoundRectToast("已退出登录");
                    BaseApplication.updateLoginUserInfo(null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ZyUtils.getInstance().insertLog("logout","onFailure statusCode = " + statusCode +
                        ", responseString = " + responseString);
            }
        });
    }

    /**
     * 密码自动登录
     */
    public void autoPwdLogin(Context context){
        // Both phone and pwd must be stored; if either is empty, the saved info is wiped instead
        // of sending a request.
        LoginUserInfo userInfo = BaseApplication.getLoginUserInfo();
        if (userInfo == null
                || TextUtils.isEmpty(userInfo.pwd)
                || TextUtils.isEmpty(userInfo.phone)) {
            BaseApplication.updateLoginUserInfo(null);
        } else {
            // 使用账号去登录
            requestLogin(context, userInfo.phone, userInfo.pwd, new TextHttpResponseHandler() {
                // Left empty because requestLogin has already saved the token before it calls this
                // handler.
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {

                }

                // Reached both for network errors and for replies whose body code is not 200,
                // since requestLogin reports both as failures.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    ToastUtils.showRoundRectToast("登录失效，请重新登陆");
                    BaseApplication.updateLoginUserInfo(null);
                }
            });
        }
    }

    /**
     * 登录请求 账户密码登录
     * @param user
     * @param pwd
     * @param callback : TextHttpResponseHandler
     */
    public void requestLogin(Context context, String user, String pwd, TextHttpResponseHandler callback){
        // The password is logged only as "***", or as empty when absent.
        ZyUtils.getInstance().insertLog("requestLogin","userName = " + user
        + ", pwd = " + (TextUtils.isEmpty(pwd) ? "" : "***"));
        // Returns without calling callback, so a caller waiting on it gets no answer.
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)) {
            ToastUtils.showRoundRectToast("请完善登录信息");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        // With literal keys and non-empty String values, put does not throw here.
        try {
            jsonObject.put("username", user);
            jsonObject.put("password", pwd);
        } catch (JSONException e) {

        }
        AsyncHttpUtils.getInstance().postJson(context, SERVICE_DOMAIN + "/appApi/login", jsonObject, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // HTTP success is not enough, because the body carries its own code; parseJsonObj
                // returns null for an empty or unparsable body.
                LoginResp loginResp = parseJsonObj(responseString, LoginResp.class);
                ZyUtils.getInstance().insertLog("requestLogin","onSuccess statusCode = " + statusCode
                        + ", code = " + (loginResp == null ? "null" : String.valueOf(loginResp.code))
                        + ", hasToken = " + (loginResp != null && !TextUtils.isEmpty(loginResp.token)));

                // For example, HTTP 200 with a body code of 500 takes the else branch, and the
                // caller sees onFailure with status -1 and an empty response.
                if (loginResp != null && loginResp.code == 200) {
                    String token = loginResp.token;
                    // saveToken ignores an empty token, so a code-200 reply without a token keeps
                    // any earlier token and still reports success.
                    saveToken(token);
                    if (callback != null){
                        callback.onSuccess(statusCode, headers, responseString);
                    }
                } else {
                    ToastUtils.showRoundRectToast("登录失败");
                    if (callback != null){
                        callback.onFailure(-1, headers, "", new Throwable("登陆失败"));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                ZyUtils.getInstance().insertLog("requestLogin","onFailure response = " + responseString);
                ToastUtils.showRoundRectToast("登录失败："+ throwable.getMessage());
                if (callback != null){
                    callback.onFailure(statusCode, headers, responseString, throwable);
                }

            }
        });
    }

    /**
     * 请求用户登录信息
     * @param callback
     */
    public void requestLoginUserInfo(Context context, TextHttpResponseHandler callback) {

        // Logs only whether a token is stored, never its value.
        ZyUtils.getInstance().insertLog("requestLoginUserInfo","start hasToken = " + !TextUtils.isEmpty(getToken()));
        // Passes the handler straight through; no parsing happens here.
        AsyncHttpUtils.getInstance().get(context, SERVICE_DOMAIN + "/appApi/getUserInfo", callback);
    }

    public void requestUserDetailInfo(RequestParams param, TextHttpResponseHandler callback){
        // Pass-through: param is sent with the GET, and the raw response goes to callback.
        AsyncHttpUtils.getInstance().get(SERVICE_DOMAIN + "/appApi/getUserList", param, callback);
    }

    public void getAreaList(RequestParams param, TextHttpResponseHandler callback){
        AsyncHttpUtils.getInstance().get(SERVICE_DOMAIN + "/appApi/getAreaList", param, callback);
    }
    /** 请求获取室内巡检 项目列表
     * @param indoorId
     * @param callback
     * /appApi/getProjectList?indoorId= {indoorId}
     */
    public void requestIndoorCheckItemListInfo(String indoorId, TextHttpResponseHandler callback){
        // With no network or an empty indoorId, nothing is sent and callback is never called.
        if (ZyUtils.getInstance().isNetConnected() && !TextUtils.isEmpty(indoorId)) {
            RequestParams params = new RequestParams();
            params.add("indoorId", indoorId);

            AsyncHttpUtils.getInstance().get(SERVICE_DOMAIN + "/appApi/getProjectList", params, callback);
        }
    }

    /** 请求获取室外巡检 项目列表
     * @param outdoorId 巡检路线ID【必填】
     * @param callback
     */
    public void requestOutdoorCheckItemListInfo(String outdoorId, TextHttpResponseHandler callback){

        if (ZyUtils.getInstance().isNetConnected() && !TextUtils.isEmpty(outdoorId)) {

            // outdoorId becomes a path segment, e.g. "abc" gives ".../appApi/getLineProject/abc",
            // with no encoding applied.
            AsyncHttpUtils.getInstance().get(SERVICE_DOMAIN + "/appApi/getLineProject/" + outdoorId, callback);
        }
    }

    /**
     * 上传文件，使用参数key = file
     * @param file
     * @param callback
     */
    public void uploadFile(File file, TextHttpResponseHandler callback){

        ZyUtils.getInstance().insertLog("jdoe","uploadFile start");

        // A null or missing file sends no request; it is logged and reaches the callback as a
        // failure.
        if (file != null && file.exists()) {
            RequestParams params  = new RequestParams();
            try {
                // put throws FileNotFoundException if the file is gone after the exists check; the
                // exception is only logged, and the upload call below still runs.
                params.put("file", file);
            } catch (FileNotFoundException e) {

                ZyUtils.getInstance().insertLog("jdoe","uploadFile e = " + e.toString());
            }
            AsyncHttpUtils.getInstance().uploadFile(SERVICE_DOMAIN + "/appApi/common/upload", params, callback);
        } else {
            ZyUtils.getInstance().insertLog("jdoe","uploadFile 文件不存在");
            // Status 0 and null headers mark a local failure; callback must be non-null on this
            // path.
            callback.onFailure(0, null, "文件不存在", new FileNotFoundException(String.valueOf(file)));
        }

    }

    /** 修改用户头像特殊上传接口
     *
     * @param file
     * @param callback
     */
    public void changeUserHeaderImg(File file, TextHttpResponseHandler callback){

        // A null or missing file sends nothing and reaches the callback as a failure.
        if (file != null && file.exists()) {
            RequestParams params  = new RequestParams();
            try {
                // Same flow as uploadFile, but the multipart field name is "avatarfile".
                params.put("avatarfile", file);
            } catch (FileNotFoundException e) {

                ZyUtils.getInstance().insertLog("changeUserHeaderImg","e = " + e.toString());
            }
            AsyncHttpUtils.getInstance().uploadFile(SERVICE_DOMAIN + "/appApi/uploadAvatar", params, callback);
        } else {
            callback.onFailure(0, null, "文件不存在", new FileNotFoundException(String.valueOf(file)));
        }
    }

    /**
     * 保存用户令牌 token
     * @param token
     */
    public void saveToken(String token) {
        // A null or empty token returns early, leaving any previously saved token untouched.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        // Written to both stores under the same key, but getToken reads only the MMKV copy.
        SharedPreferencesUtil.saveStringData("token", token);
        MMKVUtil.getInstance().saveStringToMMKV("token", token);
    }

    /**
     * 获取保存的 用户令牌 token
     * @return
     */
    public String getToken(){

        // Returns "" when no token has been saved.
        return MMKVUtil.getInstance().readStringFromMMKV("token", "");
    }

    /**
     * Returns null for an empty json string or when Gson throws on malformed input or a type
     * mismatch, so callers must null-check the result.
     */
    public <T> T parseJsonObj(String json, Class<T> pojo) {
        T obj = null;
        if (TextUtils.isEmpty(json))
            return obj;

        try {
            // A new Gson per call keeps the method free of shared state.
            Gson gson = new Gson();
            obj = gson.fromJson(json, pojo);
        } catch (Exception e) {
        }

        return obj;
    }

}
