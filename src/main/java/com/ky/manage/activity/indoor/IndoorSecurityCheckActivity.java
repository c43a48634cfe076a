/*
 * Hosts the indoor security check list as four tab pages, each an IndoorSecurityCheckTabFragment
 * built with one of the values "", "0", "1" and "2". A RadioGroup and a ViewPager are kept in step
 * in both directions. A keyword from the search box or its icon goes to the fragment of the page
 * on screen. Header buttons open the message list, with a type extra, and the client info edit
 * page.
 */
package com.ky.manage.activity.indoor;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ky.manage.R;
import com.ky.manage.activity.ClientInfoEditActivity;
import com.ky.manage.activity.msg.MsgListActivity;
import com.ky.manage.adapter.FragmentTabAdapter;
import com.ky.manage.base.BaseActivity;
import com.ky.manage.fragment.IndoorSecurityCheckTabFragment;

import java.util.ArrayList;
import java.util.List;

public class IndoorSecurityCheckActivity extends BaseActivity {

    private List<Fragment> mFragmentList = new ArrayList<>();
    private IndoorSecurityCheckTabFragment allTabFragment;
    private IndoorSecurityCheckTabFragment normalTabFragment;     // 正常
    private IndoorSecurityCheckTabFragment level1TabFragment;
    private IndoorSecurityCheckTabFragment level2TabFragment;
    private RadioGroup mTabRg;
    private ViewPager mPager;
    private String mInputValue = "";
    private EditText searchEt;

    @Override
    protected void initView() {
        findView(R.id.back_iv, view -> finish());
        findView(R.id.msg_iv, view -> {
            Intent intent = new Intent(this, MsgListActivity.class);
            intent.putExtra("type", "so_indoor_mend");
            toActivity(intent);
        });
        findView(R.id.submit_check_log, view->{
            Intent intent = new Intent(this, ClientInfoEditActivity.class);
            toActivity(intent);
        });

        mTabRg = findView(R.id.tab_rg);
        // Button-to-page indexes here must match the order in which fragments are added below.
        // mPager is assigned later in initView, but this listener only runs on a later check
        // change.
        mTabRg.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.all_tab_rb) {
                mPager.setCurrentItem(0, true);
            } else if (checkedId == R.id.tab_normal_rb) {
                mPager.setCurrentItem(1, true);
            } else if (checkedId == R.id.tab_level_1_rb) {
                mPager.setCurrentItem(2, true);
            } else if (checkedId == R.id.tab_level_2_rb) {
                mPager.setCurrentItem(3, true);
            }
        });

        searchEt = findView(R.id.search_et);
        // Only the search action triggers a search; returning false leaves the key event to the
        // default handling.
        searchEt.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchBykeyword(searchEt.getText().toString().trim());
            }
            return false;
        });
        findView(R.id.search_et_iv, view -> {
            searchBykeyword(searchEt.getText().toString().trim());
        });
        mPager = findView(R.id.view_pager);

        // The string given to each fragment selects what its tab lists; the all tab gets an empty
        // string.
        allTabFragment = new IndoorSecurityCheckTabFragment("");
        normalTabFragment = new IndoorSecurityCheckTabFragment("0");
        level1TabFragment = new IndoorSecurityCheckTabFragment("1");
        level2TabFragment = new IndoorSecurityCheckTabFragment("2");

        mFragmentList.add(allTabFragment);
        mFragmentList.add(normalTabFragment);
        mFragmentList.add(level1TabFragment);
        mFragmentList.add(level2TabFragment);

        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(getSupportFragmentManager(), mFragmentList);
        mPager.setAdapter(tabAdapter);
        // Keeps one page on each side of the current one alive in the pager.
        mPager.setOffscreenPageLimit(1);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((RadioButton) mTabRg.getChildAt(position)).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void searchBykeyword(String keyword) {
        // Only the visible page searches; for example, on page 2 the keyword goes to
        // level1TabFragment.
        Fragment fragmentByIndex = mFragmentList.get(mPager.getCurrentItem());
        if (fragmentByIndex instanceof IndoorSecurityCheckTabFragment) {
            IndoorSecurityCheckTabFragment tabFragment = (IndoorSecurityCheckTabFragment) fragmentByIndex;
            tabFragment.searchBykeyword(keyword);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_indoor_security_check;
    }

    /**
     * Nothing to load here, because all setup happens in initView.
     */
    @Override
    protected void initData() {

    }
}
