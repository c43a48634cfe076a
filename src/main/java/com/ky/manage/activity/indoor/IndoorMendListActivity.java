/*
 * Shows three HomeFragment lists in a ViewPager and keeps them in sync with a RadioGroup of tabs
 * in both directions: checking a tab moves the pager, and swiping checks the matching button. The
 * search box and its icon forward the trimmed keyword to whichever fragment is currently shown.
 * The pager position, the order of mFragmentList and the order of the RadioGroup's children must
 * all match, because both listeners translate between them by index.
 */
package com.ky.manage.activity.indoor;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ky.manage.R;
import com.ky.manage.adapter.FragmentTabAdapter;
import com.ky.manage.base.BaseActivity;
import com.ky.manage.fragment.HomeFragment;
import com.ky.manage.utils.StringUtil;
import com.ky.manage.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class IndoorMendListActivity extends BaseActivity {

    private RadioGroup mTabRg;
    private ViewPager mPager;

    /**
     * Index order here is the pager position: 0 all, 1 modified, 2 to-modify.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private HomeFragment allTabFragment, modifiedTabFragment, toModifyTabFragment;

    private EditText searchEt;//搜索框

    @Override
    protected int getLayoutId() {
        return R.layout.activity_indoor_mend_list;
    }

    @Override
    protected void initView() {

        findView(R.id.back_iv, view -> finish());
        findView(R.id.msg_iv, view -> ToastUtils.showRoundRectToast("点击消息按钮"));
        mTabRg = findView(R.id.tab_rg);
        // 切换Tab标签的时候，相对应的切换Viewpager界面
        mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // mPager is assigned further down in initView, so this listener relies on check
            // changes arriving only after initView has finished.
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.all_tab_rb) {
                    mPager.setCurrentItem(0, true);
                } else if (checkedId == R.id.tab_modified_rb) {
                    mPager.setCurrentItem(1, true);
                } else if (checkedId == R.id.tab_to_modify_rb) {
                    mPager.setCurrentItem(2, true);
                }
            }
        });
        searchEt = findView(R.id.search_et);
        searchEt.setOnEditorActionListener((view, actionId, keyEvent) -> {
            // Returning false afterwards leaves the editor's default handling of the action in
            // place.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {//当点击搜索时
                searchBykeyword(searchEt.getText().toString().trim());
            }
            return false;
        });
        findView(R.id.search_et_iv, view -> searchBykeyword(searchEt.getText().toString().trim()));
        findView(R.id.msg_iv, view -> ToastUtils.showRoundRectToast(StringUtil.getResString(R.string.to_do_prompt)));
        // Tab标签对应的内容承载
        mPager = findView(R.id.view_pager);
        // Position 1 is built with "2" and position 2 with "1", so each argument lines up with its
        // tab's meaning in the inline legend rather than with its pager position.
        allTabFragment = new HomeFragment("");//全部-0 待整改-1 已整改-2
        modifiedTabFragment = new HomeFragment("2");
        toModifyTabFragment = new HomeFragment("1");
        mFragmentList.add(allTabFragment);
        mFragmentList.add(modifiedTabFragment);
        mFragmentList.add(toModifyTabFragment);

        mPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), mFragmentList));
        // 加载到内存（预缓冲），防止来回切换界面时候重新走生命周期方法
        mPager.setOffscreenPageLimit(1);
        // 切换标签的适合，对应选中mTabRg上面相对应的radioButton
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Checking the button at the same index fires onCheckedChanged, which sets the pager
            // to the page it is already on.
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) mTabRg.getChildAt(position)).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The cast and index lookup assume every entry in mFragmentList is a HomeFragment; an empty
     * keyword is still forwarded.
     */
    private void searchBykeyword(String keyword) {
        HomeFragment fragment = (HomeFragment) mFragmentList.get(mPager.getCurrentItem());
        fragment.searchBykeyword(keyword);
    }

    /**
     * All setup happens in initView; nothing is loaded here.
     */
    @Override
    protected void initData() {

    }
}
