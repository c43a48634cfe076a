/*
 * Shows a static about page: the layout supplies its content, the title bar gets its heading, and
 * the back icon closes the screen.
 */
package com.ky.manage.activity;

import com.ky.manage.R;
import com.ky.manage.base.BaseActivity;

public class AboutUsActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initView() {
        findTextView(R.id.page_title_tv, "关与我们");
        findView(R.id.back_iv, v -> {
            finish();
        });
    }

    @Override
    protected void initData() {

    }

}
