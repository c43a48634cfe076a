/*
 * Shows the splash layout, then after 1.5 seconds opens MainActivity and finishes itself.
 */
package com.ky.manage.activity;

import android.content.Intent;

import com.ky.manage.R;
import com.ky.manage.base.BaseActivity;
import com.ky.manage.constant.OverallData;

public class SplashActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
        OverallData.hd.postDelayed(() -> {
            toActivity(new Intent(mCurActivity, MainActivity.class));
            // Finishing here keeps the splash screen out of the back stack, so pressing back from
            // the main screen does not return to it.
            finish();
        }, 1500);
    }

    @Override
    protected void initData() {

    }
}
