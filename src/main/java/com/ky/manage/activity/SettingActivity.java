/*
 * Settings page with links to the profile, privacy terms, about page and a customer-service call,
 * plus a logout button. The logout button is shown only while a login is valid. initView sets it
 * once, and onLoginStateChange then keeps it in step with LoginUserInfo events delivered on the
 * main thread.
 */
package com.ky.manage.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ky.manage.BaseApplication;
import com.ky.manage.R;
import com.ky.manage.activity.web.X5WebActivity;
import com.ky.manage.base.BaseActivity;
import com.ky.manage.constant.OverallData;
import com.ky.manage.model.LoginUserInfo;
import com.ky.manage.utils.Utils;
import com.ky.manage.utils.ZyUtils;
import com.ky.manage.utils.http.BusinessHttpReqUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {

    private TextView mLogoutTv;
    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        findTextView(R.id.page_title_tv, "设置");
        findView(R.id.back_iv, view -> finish());
        findView(R.id.person_info_tv, view -> {
            // The profile page opens only when isValidLogin(this, true) passes.
            if (BaseApplication.isValidLogin(this, true)) {
                toActivity(new Intent(this, PersonalInfoActivity.class));
            }
        });
        findView(R.id.privacy_arrow_rl, view -> {
            // Without a network connection the privacy link does nothing.
            if (ZyUtils.getInstance().isNetConnected()) {
                X5WebActivity.toWebActivity(this, "隐私条款", BusinessHttpReqUtils.SERVICE_DOMAIN + "/permission_statement.html");
            }
        });
        findView(R.id.about_us_arrow_rl, view -> toActivity(new Intent(mCurActivity, AboutUsActivity.class)));
        findTextView(R.id.version_info_tv, "V1.0.0");
        findTextView(R.id.customer_service_info_tv, OverallData.CUSTOMER_SERVICE_PHONE, view -> Utils.callPhone(this, OverallData.CUSTOMER_SERVICE_PHONE));
        mLogoutTv = findView(R.id.logout_tv,
                view -> {
                    BusinessHttpReqUtils.getInstance().logout();
                });
        mLogoutTv.setVisibility(BaseApplication.isValidLogin() ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginStateChange(final LoginUserInfo loginUserInfo) {
        if (loginUserInfo == null) {
            return;
        }
        mLogoutTv.setVisibility(loginUserInfo.isLogin ? View.VISIBLE : View.GONE);
    }
}
