/*
 * A three-tab screen of outdoor rectification records that keeps a RadioGroup and a ViewPager in
 * step both ways. Tapping a tab moves the pager to page 0, 1 or 2, and swiping a page checks the
 * RadioButton at the same index. Every page is an OutdoorModifyTabFragment: the first is built
 * with no argument, the second with "2" and the third with "1".
 */
package com.ky.manage.activity.outdoor;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ky.manage.R;
import com.ky.manage.adapter.FragmentTabAdapter;
import com.ky.manage.base.BaseActivity;
import com.ky.manage.fragment.OutdoorModifyTabFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 户外整改记录
 */
public class OutdoorMendListActivity extends BaseActivity {

	private RadioGroup mTabRg;
	private ViewPager mPager;
	private List<Fragment> mFragmentList = new ArrayList<>();
	private OutdoorModifyTabFragment allTabFragment;
	private OutdoorModifyTabFragment modifiedTabFragment;
	private OutdoorModifyTabFragment toModifyTabFragment;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_outdoor_mend_list;
	}

	@Override
	protected void initView() {
		findTextView(R.id.page_title_tv, "户外整改记录");
		findView(R.id.back_iv, v -> finish());
		mTabRg = findView(R.id.tab_rg);
		// mPager is assigned further down. This listener only uses it when a check changes, after
		// initView has finished.
		mTabRg.setOnCheckedChangeListener((group, checkedId) -> {
			if (checkedId == R.id.all_tab_rb) {
				mPager.setCurrentItem(0, true);
			} else if (checkedId == R.id.tab_modified_rb) {
				mPager.setCurrentItem(1, true);
			} else if (checkedId == R.id.tab_to_modify_rb) {
				mPager.setCurrentItem(2, true);
			}
		});

		mPager = findView(R.id.view_pager);
		allTabFragment = new OutdoorModifyTabFragment();
		modifiedTabFragment = new OutdoorModifyTabFragment("2");
		toModifyTabFragment = new OutdoorModifyTabFragment("1");
		// The order of the adds fixes the page indices, and it must match the radio id mapping
		// above: all, then "2", then "1".
		mFragmentList.add(allTabFragment);
		mFragmentList.add(modifiedTabFragment);
		mFragmentList.add(toModifyTabFragment);

		mPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), mFragmentList));
		// Keeps one page on each side of the current one alive, so a neighbouring tab's fragment
		// stays loaded.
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

	@Override
	protected void initData() {

	}
}
