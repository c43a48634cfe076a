/*
 * Hosts the three main tabs (home, message centre and mine) in a ViewPager driven by a JPTabBar,
 * and shows a not-logged-in panel while no valid login exists. initView builds the fragments in
 * tab order, attaches the adapter, links the tab bar to the pager, sends a user who is not logged
 * in to password login and requests permissions. The EventBus subscriber methods update the panel
 * when login state changes and refresh the message badge on tab 1 from OverallData.sMsgCnt.
 * onInterruptSelect blocks the message tab while there is no valid login.
 */
package com.ky.manage.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jpeng.jptabbar.BadgeDismissListener;
import com.jpeng.jptabbar.JPTabBar;
import com.jpeng.jptabbar.OnTabSelectListener;
import com.jpeng.jptabbar.anno.NorIcons;
import com.jpeng.jptabbar.anno.SeleIcons;
import com.jpeng.jptabbar.anno.Titles;
import com.ky.manage.BaseApplication;
import com.ky.manage.R;
import com.ky.manage.adapter.FragmentTabAdapter;
import com.ky.manage.base.BaseActivity;
import com.ky.manage.constant.OverallData;
import com.ky.manage.fragment.HomeFragment;
import com.ky.manage.fragment.MineFragment;
import com.ky.manage.fragment.MsgCenterFragment;
import com.ky.manage.model.LoginUserInfo;
import com.ky.manage.model.MsgCntChangeEvent;
import com.ky.manage.permission.AndPermissionUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements BadgeDismissListener, OnTabSelectListener {

    /**
     * JPTabBar builds its tabs from these annotated arrays. Index i in each array has to describe
     * the same tab, in the same order as mFragmentList.
     */
    @Titles
    private static final int[] mTitles = {R.string.home_tab_title_1, R.string.home_tab_title_2, R.string.home_tab_title_3};
    @SeleIcons
    private static final int[] mSeleIcons = {R.mipmap.home_selected, R.mipmap.msg_selected, R.mipmap.mine_selected};
    @NorIcons
    private static final int[] mNormalIcons = {R.mipmap.home_unselected, R.mipmap.msg_unselected, R.mipmap.mine_unselected};

    private JPTabBar mTabbar;
    private List<Fragment> mFragmentList = new ArrayList<>();
    private HomeFragment mHomeFragment;
    private MineFragment mMineFragment;
    private View mUnloginView;
    private ViewPager mPager;
    private MsgCenterFragment mMsgCenterFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        mTabbar = findView(R.id.tabbar);
        mPager = findView(R.id.view_pager);
        mUnloginView = findView(R.id.un_login_rl);
        // Set from the login state at creation time; later changes arrive through
        // onLoginStateChange.
        mUnloginView.setVisibility(BaseApplication.isValidLogin() ? View.GONE : View.VISIBLE);
        findView(R.id.go_to_login_tv, v -> {
            goToLogin();
        });

        mHomeFragment = new HomeFragment();
        mMsgCenterFragment = new MsgCenterFragment();
        mMineFragment = new MineFragment();
        mTabbar.setGradientEnable(true);
        mTabbar.setPageAnimateEnable(true);
        mTabbar.setTabListener(this);
        // Insertion order fixes the tab indices: 0 home, 1 messages, 2 mine. The badge and
        // interrupt code below hard-code 1 for messages.
        mFragmentList.add(mHomeFragment);
        mFragmentList.add(mMsgCenterFragment);
        mFragmentList.add(mMineFragment);
        mPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), mFragmentList));
        mPager.setOffscreenPageLimit(1);
        mTabbar.setContainer(mPager);
        mTabbar.setDismissListener(this);
        mTabbar.setTabListener(this);
        if (mTabbar.getMiddleView() != null)
            mTabbar.getMiddleView().setOnClickListener(v ->
                    Toast.makeText(this, "中间点击", Toast.LENGTH_SHORT).show());

        // Opens PwdLoginActivity rather than LoginActivity, just as the panel's login button does.
        if (!BaseApplication.isValidLogin()) {
            goToLogin();
        }

        AndPermissionUtils.getInstance().requestAllPermissions(this, null);
    }

    private void goToLogin() {
        toActivity(new Intent(MainActivity.this, PwdLoginActivity.class));
    }

    @Override
    protected void initData() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginStateChange(LoginUserInfo loginUserInfo) {
        // A null event is ignored; otherwise the isLogin flag alone decides whether the panel
        // shows.
        if (null == loginUserInfo) {
            return;
        }
        mUnloginView.setVisibility(loginUserInfo.isLogin ? View.GONE : View.VISIBLE);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgCntChangeEvent(MsgCntChangeEvent msgCntChangeEvent) {
        if (null == msgCntChangeEvent) {
            return;
        }
        // The badge text comes from the static count, not from the event, which only triggers the
        // refresh.
        mTabbar.showBadge(1, String.valueOf(OverallData.sMsgCnt));
    }

    @Override
    public void onDismiss(int position) {

    }

    @Override
    public void onTabSelect(int index) {
        // Re-shows the badge with the current count whenever the message tab is selected; the
        // other tabs leave the badges as they are.
        if (index == 1) {
            mTabbar.showBadge(index, String.valueOf(OverallData.sMsgCnt));
        }
    }

    @Override
    public boolean onInterruptSelect(int position) {
        if (position == 1) {
            // Returning true stops the switch, so tab 1 opens only when isValidLogin(this, true)
            // returns true; tabs 0 and 2 are never blocked.
            return !BaseApplication.isValidLogin(this, true);
        }

        return false;
    }

    public JPTabBar getTabbar() {
        return mTabbar;
    }

}
