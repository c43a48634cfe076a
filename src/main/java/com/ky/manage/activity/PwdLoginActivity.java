/*
 * Signs the user in with phone and password, then fetches the profile and stores it as the app's
 * login user. The login button checks both fields and shows a loading dialog. If
 * BusinessHttpReqUtils already holds a token it goes straight to requestLoginUserInfo; otherwise
 * it logs in first and fetches the profile on success. The loading dialog is hidden on login
 * failure and on every outcome of the profile request. onResume closes the page whenever a valid
 * login already exists.
 */
package com.ky.manage.activity;

import android.text.TextUtils;
import android.widget.EditText;

import com.ky.manage.BaseApplication;
import com.ky.manage.R;
import com.ky.manage.base.BaseActivity;
import com.ky.manage.constant.OverallData;
import com.ky.manage.model.LoginUserInfo;
import com.ky.manage.model.response.UserInfoResp;
import com.ky.manage.ui.EditTextWithPwdView;
import com.ky.manage.utils.StringUtil;
import com.ky.manage.utils.ToastUtils;
import com.ky.manage.utils.ZyUtils;
import com.ky.manage.utils.http.BusinessHttpReqUtils;
import com.ky.manage.utils.log.ObjectUtil;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 密码登录
 */
public class PwdLoginActivity extends BaseActivity {

    private EditText phoneEt;
    private EditTextWithPwdView pwdEt;
    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pwd_login;
    }

    @Override
    protected void initView() {
        findView(R.id.back_iv, view -> finish());
        phoneEt = findView(R.id.phone_et);
        pwdEt = findView(R.id.pwd_et);
        findView(R.id.ready_2_login, view -> {
            // Both fields are trimmed before the check, so input made only of spaces counts as
            // empty.
            if (TextUtils.isEmpty(phoneEt.getText().toString().trim()) ||
                TextUtils.isEmpty(pwdEt.getText().toString().trim())) {
                ToastUtils.showRoundRectToast("请完善信息");
                return;
            }
            ZyUtils.getInstance().showLoadingDialog(this, "请求中，请稍候");
            // An existing token skips the login call, so the entered phone and password are not
            // sent and the stored token decides whose profile is fetched.
            if (!TextUtils.isEmpty(BusinessHttpReqUtils.getInstance().getToken())) {
                requestLoginUserInfo();
            } else {
                BusinessHttpReqUtils.getInstance().requestLogin(this, phoneEt.getText().toString().trim(),
                        pwdEt.getText(), new TextHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                requestLoginUserInfo();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                // Login failure only hides the loading dialog; this handler shows
                                // no toast.
                                ZyUtils.getInstance().hideLoadingDialog();
                            }
                        });
            }
        });
        findView(R.id.sms_login_tv, view -> {
            ToastUtils.showRoundRectToast(StringUtil.getResString(R.string.to_do_prompt));
        });
    }

    /**
     * Turns the profile response into a LoginUserInfo. Code 200 builds it, saves it and closes the
     * page. OverallData.CODE_LOGIN_INVALID hands off to autoPwdLogin, and any other code shows the
     * server's msg.
     */
    public void requestLoginUserInfo() {
        BusinessHttpReqUtils.getInstance().requestLoginUserInfo(this, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                UserInfoResp userInfoResp = BusinessHttpReqUtils.getInstance().parseJsonObj(responseString, UserInfoResp.class);
                ZyUtils.getInstance().insertLog("requestLoginUserInfo", "onSuccess responseString = " + responseString);
                if (userInfoResp != null) {
                    if (userInfoResp.code == 200) {
                        LoginUserInfo loginUserInfo = new LoginUserInfo();
                        loginUserInfo.nickName = userInfoResp.data.nickName;
                        loginUserInfo.userName = userInfoResp.data.userName;
                        // A relative avatar path gets SERVICE_DOMAIN prefixed and an absolute one
                        // is kept, the same rule PersonalInfoActivity applies to uploads.
                        if (!TextUtils.isEmpty(userInfoResp.data.avatar)) {
                            if(userInfoResp.data.avatar.startsWith("http")) {
                                loginUserInfo.userHeadUrl = userInfoResp.data.avatar;
                            } else {
                                loginUserInfo.userHeadUrl = BusinessHttpReqUtils.SERVICE_DOMAIN + userInfoResp.data.avatar;
                            }
                        }
                        loginUserInfo.phone = userInfoResp.data.phonenumber;
                        loginUserInfo.sex = userInfoResp.data.sex;
                        loginUserInfo.idCardValue = userInfoResp.data.numberId;
                        loginUserInfo.addressDetail = userInfoResp.data.detailAddress;
                        loginUserInfo.addressRegion = userInfoResp.data.areaName;
                        loginUserInfo.addressRegionCode = userInfoResp.data.areaCode;
                        // postGroup is used when it has a value; otherwise the first entry of a
                        // comma-separated roleGroup is taken, e.g. "admin,user" gives "admin".
                        loginUserInfo.userTypeDesc = userInfoResp.postGroup;
                        if (TextUtils.isEmpty(loginUserInfo.userTypeDesc) && userInfoResp.roleGroup != null) {
                            loginUserInfo.userTypeDesc = userInfoResp.roleGroup.split(",")[0];
                        }
                        loginUserInfo.isLogin = true;
                        ZyUtils.getInstance().insertLog("requestLoginUserInfo", "loginUserInfo = " + ObjectUtil.objectToString(loginUserInfo));
                        // 密码在写日志之后再填入，避免密码进入日志
                        loginUserInfo.pwd = pwdEt.getText().trim();
                        // BaseApplication now holds this as the login user, the same object
                        // PersonalInfoActivity reads through getLoginUserInfo.
                        BaseApplication.updateLoginUserInfo(loginUserInfo);
                        ToastUtils.showRoundRectToast("登陆成功");
                        finish();
                    } else if (userInfoResp.code == OverallData.CODE_LOGIN_INVALID) {
                        BusinessHttpReqUtils.getInstance().autoPwdLogin(mCurActivity);
                    } else  {
                        ToastUtils.showRoundRectToast("获取用户信息失败：" + userInfoResp.msg);
                    }
                } else {
                    ToastUtils.showRoundRectToast("获取用户信息失败");
                }
                // Runs after every branch above, including the autoPwdLogin hand-off.
                ZyUtils.getInstance().hideLoadingDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                ZyUtils.getInstance().insertLog("requestLoginUserInfo", "onFailure errorResponse = " + errorResponse);
                ToastUtils.showRoundRectToast("获取用户信息失败" + throwable.getMessage());
                ZyUtils.getInstance().hideLoadingDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the page whenever it comes to the foreground with a valid login, including its
        // first showing.
        if (BaseApplication.isValidLogin()) {
            finish();
        }
    }
}
