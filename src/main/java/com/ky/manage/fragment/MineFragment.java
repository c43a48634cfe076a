/*
 * Builds the profile tab. It shows the user's avatar, nickname and type, a login prompt when there
 * is no valid login, and entries to the field-work screens. initView fills the views once from
 * BaseApplication's login info, and onLoginStateChange redraws them whenever a LoginUserInfo
 * arrives on the EventBus. Each work entry opens its screen only after
 * BaseApplication.isValidLogin passes for the host activity. The four emergency-style entries
 * share one list activity and differ only in the type constant passed. The host activity must be a
 * MainActivity.
 */
package com.ky.manage.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jpeng.jptabbar.JPTabBar;
import com.ky.manage.BaseApplication;
import com.ky.manage.R;
import com.ky.manage.activity.MainActivity;
import com.ky.manage.activity.PersonalInfoActivity;
import com.ky.manage.activity.PwdLoginActivity;
import com.ky.manage.activity.SettingActivity;
import com.ky.manage.activity.emergency.EmergencyListActivity;
import com.ky.manage.activity.indoor.IndoorMendListActivity;
import com.ky.manage.activity.indoor.IndoorSecurityCheckActivity;
import com.ky.manage.activity.outdoor.OutdoorMendListActivity;
import com.ky.manage.activity.outdoor.OutdoorSecurityCheckActivity;
import com.ky.manage.base.BaseActivity;
import com.ky.manage.base.BaseFragment;
import com.ky.manage.constant.OverallData;
import com.ky.manage.model.LoginUserInfo;
import com.ky.manage.utils.ImageLoader.ImageLoaderUtils;
import com.ky.manage.utils.StringUtil;
import com.ky.manage.utils.ToastUtils;
import com.ky.manage.utils.ZyUtils;
import com.ky.manage.utils.log.ObjectUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment {
    private RoundedImageView mUserHeadIv;
    private TextView mUserNameTv;
    private TextView mUserTypeTv;
    private JPTabBar mTabBar;
    private View loginUserInfoView;
    private View toLoginView;

    @Override
    protected int layoutId() {
        return R.layout.layout_mine_fragment;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view) {
        // The cast throws if the fragment is placed in any other activity.
        mTabBar = ((MainActivity) getActivity()).getTabbar();

        // Read once here; later changes reach the views only through onLoginStateChange.
        LoginUserInfo loginUserInfo = BaseApplication.getLoginUserInfo();


        findView(R.id.login_user_info_ll, view1 -> {
            // Without a valid login the tap does nothing; the to-login view covers that case.
            if (BaseApplication.isValidLogin()) {
                toActivity(new Intent(mContext, PersonalInfoActivity.class));
            }
        });

        mUserHeadIv = findView(R.id.user_header_iv);
        ZyUtils.getInstance().insertLog("loginUserInfo", ObjectUtil.objectToString(loginUserInfo));
        // The avatar depends only on whether login info exists. Which block is visible depends on
        // isValidLogin, checked below.
        if (loginUserInfo != null) {
            ImageLoaderUtils.loadImage(mContext, loginUserInfo.userHeadUrl, mUserHeadIv);
        } else {
            mUserHeadIv.setImageDrawable(mContext.getDrawable(R.mipmap.default_user_head));
        }


        loginUserInfoView = findView(R.id.login_user_info);
        // With no login info, both labels start empty.
        mUserNameTv = findTextView(R.id.nick_name_tv, loginUserInfo != null ? loginUserInfo.nickName : "");
        mUserTypeTv = findTextView(R.id.user_type_tv, loginUserInfo != null ? loginUserInfo.userTypeDesc : "");
        // The type label is hidden when its text is empty, so a user without a type shows only the
        // name.
        mUserTypeTv.setVisibility(TextUtils.isEmpty(mUserTypeTv.getText().toString()) ? View.GONE : View.VISIBLE);
        toLoginView = findView(R.id.to_login_tv, view1 -> toActivity(new Intent(getActivity(), PwdLoginActivity.class)));

        boolean isLogin = BaseApplication.isValidLogin();
        // Exactly one of the user block and the login prompt is visible.
        loginUserInfoView.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        toLoginView.setVisibility(isLogin ? View.GONE : View.VISIBLE);

        // These entries only show the to_do_prompt string as a toast.
        findView(R.id.scan_code_iv, view1 -> ToastUtils.showRoundRectToast(StringUtil.getResString(R.string.to_do_prompt)));
        findView(R.id.setting_iv, view1 -> toActivity(new Intent(mContext, SettingActivity.class)));
        findView(R.id.my_all_order, view1 -> ToastUtils.showRoundRectToast(StringUtil.getResString(R.string.to_do_prompt)));
        findView(R.id.to_pay_tv, view1 -> ToastUtils.showRoundRectToast(StringUtil.getResString(R.string.to_do_prompt)));
        findView(R.id.to_receive_tv, view1 -> ToastUtils.showRoundRectToast(StringUtil.getResString(R.string.to_do_prompt)));
        findView(R.id.to_comment_tv, view1 -> ToastUtils.showRoundRectToast(StringUtil.getResString(R.string.to_do_prompt)));
        findView(R.id.pay_after_tv, view1 -> ToastUtils.showRoundRectToast(StringUtil.getResString(R.string.to_do_prompt)));

        // 户内安检
        findView(R.id.hu_nei_an_jian_tv, view1 -> {
            // The two-argument check receives the host activity and true. The screen opens only
            // when the check returns true.
            if (BaseApplication.isValidLogin((BaseActivity) getActivity(), true)) {
                toActivity(new Intent(mContext, IndoorSecurityCheckActivity.class));
            }
        });

        // 改造记录
        findView(R.id.modify_log_tv, view1 -> {
            if (BaseApplication.isValidLogin((BaseActivity) getActivity(), true)) {
                toActivity(new Intent(mContext, IndoorMendListActivity.class));
            }
        });

        // 户外安检
        findView(R.id.hu_wai_an_jian_tv, view1 -> {
            if (BaseApplication.isValidLogin((BaseActivity) getActivity(), true)) {
                toActivity(new Intent(mContext, OutdoorSecurityCheckActivity.class));
            }
        });

        // 户外整改
        findView(R.id.wu_wai_zheng_gai_tv, view1 -> {
            if (BaseApplication.isValidLogin((BaseActivity) getActivity(), true)) {
                toActivity(new Intent(mContext, OutdoorMendListActivity.class));
            }
        });

        // 应急演练
        findView(R.id.ying_ji_yan_lian_tv, view1 -> {
            if (BaseApplication.isValidLogin((BaseActivity) getActivity(), true)) {
                // The type picks which emergency list opens, matching the comment above each
                // entry.
                EmergencyListActivity.toEmergencyListActivity((BaseActivity) getActivity(), OverallData.Emergency_Yan_Lian);
            }
        });

        // 应急培训
        findView(R.id.ying_ji_pei_xun_tv, view1 -> {
            if (BaseApplication.isValidLogin((BaseActivity) getActivity(), true)) {
                EmergencyListActivity.toEmergencyListActivity((BaseActivity) getActivity(), OverallData.Emergency_Pei_Xun);
            }
        });

        // 宣传活动
        findView(R.id.xuan_chuan_log_tv, view1 -> {
            if (BaseApplication.isValidLogin((BaseActivity) getActivity(), true)) {
                EmergencyListActivity.toEmergencyListActivity((BaseActivity) getActivity(), OverallData.Emergency_Xuan_Chuan);
            }
        });

        // 事故处理记录
        findView(R.id.shi_gu_deal_log_tv, view1 -> {
            if (BaseApplication.isValidLogin((BaseActivity) getActivity(), true)) {
                EmergencyListActivity.toEmergencyListActivity((BaseActivity) getActivity(), OverallData.Emergency_Shi_Gu_Deal);
            }
        });
    }


    /**
     * 登录状态变化
     *
     * @param loginUserInfo EventBus发送过来的值
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginStateChange(LoginUserInfo loginUserInfo) {
        // A null event is ignored and the views keep their current state.
        if (loginUserInfo == null) {
            return;
        }
        // Runs on the main thread because of ThreadMode.MAIN, so the views can be set directly. It
        // writes to views found in initView, so initView must have run first.
        mUserNameTv.setText(loginUserInfo.nickName);
        mUserTypeTv.setText(loginUserInfo.userTypeDesc);
        mUserTypeTv.setVisibility(TextUtils.isEmpty(mUserTypeTv.getText().toString()) ? View.GONE : View.VISIBLE);
        // Here, visibility and the avatar follow the event's isLogin flag rather than
        // isValidLogin.
        loginUserInfoView.setVisibility(loginUserInfo.isLogin ? View.VISIBLE : View.GONE);
        toLoginView.setVisibility(loginUserInfo.isLogin ? View.GONE : View.VISIBLE);

        if (loginUserInfo.isLogin) {
            ImageLoaderUtils.loadImage(mContext, loginUserInfo.userHeadUrl, mUserHeadIv);
        } else {
            mUserHeadIv.setImageDrawable(mContext.getDrawable(R.mipmap.default_user_head));
        }
    }

}
