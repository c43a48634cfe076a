/*
 * ViewPager adapter that serves Fragments from a caller-owned list by position. When the pager
 * restores a page, the adapter writes the restored Fragment back into that list, so list and
 * screen stay in step.
 */
package com.ky.manage.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的 Fragment 页面适配器，页面顺序即列表顺序
 */
public class FragmentTabAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragmentList;

    public FragmentTabAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        // 只有当前页进入 RESUMED，相邻的缓存页停在 STARTED
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // The list is held, not copied; the adapter writes into the caller's list, so that list
        // must support set.
        this.mFragmentList = fragmentList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    /**
     * 系统恢复的页面替换列表中新建的同位置 Fragment，调用方从列表取到的就是显示中的页面
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // After recreation super returns the Fragment the FragmentManager restored instead of
        // calling getItem, and storing it keeps the list pointing at the live page.
        mFragmentList.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return mFragmentList == null ? 0 : mFragmentList.size();
    }
}
