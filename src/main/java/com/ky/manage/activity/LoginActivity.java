/*
 * Entry screen for signing in by SMS code, with a link to password login. A TextWatcher keeps
 * mInputPhoneValue in step with the phone field and enables the get-code button only when the
 * trimmed text is exactly 11 characters long. Tapping the button still runs
 * Utils.CheckMobilePhoneNum, stores the number in OverallData.sLoginPhone and opens
 * SmsCodeReceiveActivity. onResume closes this screen once BaseApplication reports a valid login,
 * so coming back here after either login path succeeds leaves it.
 */
package com.ky.manage.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.ky.manage.BaseApplication;
import com.ky.manage.R;
import com.ky.manage.base.BaseActivity;
import com.ky.manage.constant.OverallData;
import com.ky.manage.utils.ToastUtils;
import com.ky.manage.utils.Utils;

public class LoginActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        findView(R.id.back_iv, v -> {
            finish();
        });
        EditText phoneEt = findView(R.id.phone_et);
        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mInputPhoneValue = s.toString().trim();
                // Only the length is tested here; the format check waits until the click.
                mGetSmsCodeTv.setEnabled(mInputPhoneValue.length() == 11);
            }
        });
        mGetSmsCodeTv = findView(R.id.get_sms_code_tv, v -> {
            if (!Utils.CheckMobilePhoneNum(mInputPhoneValue)) {
                ToastUtils.showRoundRectToast("请输入有效手机号");
                return;
            }
            ToastUtils.showRoundRectToast("等待验证码返回");
            // The number travels through a static field instead of an intent extra.
            OverallData.sLoginPhone = mInputPhoneValue;
            toActivity(new Intent(this, SmsCodeReceiveActivity.class));
        });

        findView(R.id.pwd_login_tv, v -> {
            toActivity(new Intent(this, PwdLoginActivity.class));
        });
        ToastUtils.showRoundRectToast("未登录，请登录");
    }

    private TextView mGetSmsCodeTv;
    /**
     * Starts empty, so a click before any typing fails the phone check and shows the
     * invalid-number toast.
     */
    private String mInputPhoneValue = "";

    @Override
    protected void onResume() {
        super.onResume();
        if (BaseApplication.isValidLogin()) {
            finish();
        }
    }

    @Override
    protected void initData() {

    }

}
