/*
 * Runs the SMS-code screen. It shows the phone number from OverallData.sLoginPhone, counts down 60
 * seconds before the retry link can be used, and offers a switch to password login. The countdown
 * is a chain of one-second delayed posts on a WeakHandler. updateGetSmsCodeTimerInfo schedules
 * doUpdateTimerInfo, which decrements mTimerCnt and schedules the next tick until the count
 * reaches zero. At zero it hides the timer and re-enables retry. onDestroy drops any pending tick,
 * and onResume closes the screen once login is already valid.
 */
package com.ky.manage.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ky.manage.BaseApplication;
import com.ky.manage.R;
import com.ky.manage.base.BaseActivity;
import com.ky.manage.constant.OverallData;
import com.ky.manage.utils.ToastUtils;
import com.ky.manage.utils.WeakHandler;

public class SmsCodeReceiveActivity extends BaseActivity {

    private TextView mRetryGetSmsCodeTv;
    private String mReceiveSmsCode = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sms_code_receive;
    }

    @Override
    protected void initView() {
        findView(R.id.back_iv, view -> finish());
        mTimerTv = findTextView(R.id.timer_sec_tv, mTimerCnt+"s");
        updateGetSmsCodeTimerInfo();
        TextView smsTv = findView(R.id.phone_msg_send_tv);
        smsTv.setText("已发送6位验证码至\n+86 "+ OverallData.sLoginPhone);
        mRetryGetSmsCodeTv = findView(R.id.retry_get_sms_code_tv, view -> {
            ToastUtils.showRoundRectToast("重新获取验证码");
            // The count is reset directly here because updateGetSmsCodeTimerInfo resets it only
            // when it first creates the handler.
            mTimerCnt = 60;
            mTimerTv.setVisibility(View.VISIBLE);
            // Locked again until this countdown ends, so one tick chain runs at a time.
            mRetryGetSmsCodeTv.setEnabled(false);
            updateGetSmsCodeTimerInfo();
        });
        // Retry starts disabled and is enabled only by the final tick of doUpdateTimerInfo.
        mRetryGetSmsCodeTv.setEnabled(false);
        findView(R.id.pwd_login_tv, view -> {
            finish();
            toActivity(new Intent(this, PwdLoginActivity.class));
        });
        findView(R.id.ready_2_login, view -> {
            // The login action fires only when the stored code has at least 6 characters; an empty
            // code is ignored.
            if (!TextUtils.isEmpty(mReceiveSmsCode)
                    && mReceiveSmsCode.length() >= 6) {
                ToastUtils.showRoundRectToast("登录接口调用");
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (BaseApplication.isValidLogin()) {
            finish();
        }
    }

    private TextView mTimerTv;
    private WeakHandler mTimerHandler;
    private int mTimerCnt = 60;

    /**
     * Creates the handler lazily on the first call, then posts one tick to run after 1000 ms.
     */
    private void updateGetSmsCodeTimerInfo() {
        if (mTimerHandler == null) {
            mTimerHandler = new WeakHandler();
            mTimerCnt = 60;
        }
        mTimerHandler.postDelayed(() -> doUpdateTimerInfo(), 1000);
    }

    private void doUpdateTimerInfo() {
        // Trace: from 60, each tick shows one less, so the tick at 1 shows "0s" and schedules one
        // more. That next tick hits this branch, so the wait lasts about 61 seconds.
        if (mTimerCnt <= 0) {
            mTimerHandler.removeCallbacksAndMessages(null);
            mTimerTv.setVisibility(View.INVISIBLE);
            mRetryGetSmsCodeTv.setEnabled(true);
        }
        else {
            if (mTimerTv!=null) {
                mTimerCnt--;
                mTimerTv.setText(mTimerCnt+"s");
            }
            updateGetSmsCodeTimerInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending tick so the chain does not keep running after the screen is
        // destroyed.
        if (mTimerHandler!=null) {
            mTimerHandler.removeCallbacksAndMessages(null);
        }
    }
}
