/*
 * Displays the logged-in user's QR code card: avatar, name with a gender icon, code value, region
 * and QR image, all taken from the application's login info. getCurLoginUserInfo has to run before
 * the views are filled. When no login info exists it falls back to an empty LoginUserInfo, so the
 * field reads that follow never dereference null.
 */
package com.ky.manage.activity;

import android.widget.ImageView;

import com.ky.manage.BaseApplication;
import com.ky.manage.R;
import com.ky.manage.base.BaseActivity;
import com.ky.manage.model.LoginUserInfo;
import com.ky.manage.utils.ImageLoader.ImageLoaderUtils;

/**
 * 我的二维码
 */
public class EwCodeActivity extends BaseActivity {

    private LoginUserInfo mLoginUserInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ew_code;
    }

    @Override
    protected void initView() {
        findTextView(R.id.page_title_tv, "我的二维码");
        findView(R.id.back_iv, v -> {
            finish();
        });

        getCurLoginUserInfo();
        ImageView userIconIv = findView(R.id.user_head_iv);
        ImageLoaderUtils.loadImage(this, mLoginUserInfo.userHeadUrl, userIconIv);
        // A sex value of "1" picks the woman drawable as the right-hand icon; any other value,
        // null included, picks the man drawable.
        findTextView(R.id.user_name_tv, mLoginUserInfo.userName).setCompoundDrawablesWithIntrinsicBounds(
                null, null,
                getResources().getDrawable("1".equals(mLoginUserInfo.sex) ? R.mipmap.woman : R.mipmap.man, null),
                null
        );
        findTextView(R.id.ew_code_tv, mLoginUserInfo.ewCodeValue);
        findTextView(R.id.address_tv, mLoginUserInfo.addressRegion);
        ImageView ewCodeIv = findView(R.id.ew_code_iv);
        ImageLoaderUtils.loadImage(this, mLoginUserInfo.ewCodeUrl, ewCodeIv);
    }

    private void getCurLoginUserInfo() {
        mLoginUserInfo = BaseApplication.getLoginUserInfo();
        if (null == mLoginUserInfo) {
            mLoginUserInfo = new LoginUserInfo();
        }
    }

    @Override
    protected void initData() {

    }
}
