// Stand-in for the JPTabBar library (not served by any registry): only the members this app calls.
package com.jpeng.jptabbar;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jpeng.jptabbar.anno.NorIcons;
import com.jpeng.jptabbar.anno.SeleIcons;
import com.jpeng.jptabbar.anno.Titles;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A bottom tab bar. Its tabs come from the {@link Titles}, {@link SeleIcons} and {@link NorIcons}
 * fields of the Activity that holds it; each tab is an icon, a title and a badge. A child declared
 * inside the bar in the layout becomes the middle view, placed between the tabs.
 */
public class JPTabBar extends LinearLayout {

    /**
     * These colors are fixed in this stub and the layout's attributes are ignored, unlike
     * JPTabBar, which reads the normal and selected tab colors from the bar's XML attributes.
     */
    private static final int NORMAL_COLOR = 0xFF999999;
    private static final int SELECT_COLOR = 0xFF3F51B5;
    private static final int BADGE_COLOR = 0xFFF44336;

    private final List<Tab> mTabs = new ArrayList<>();
    private int mSelectIndex;
    private boolean mGradientEnable;
    private boolean mPageAnimateEnable;
    private OnTabSelectListener mTabListener;
    private BadgeDismissListener mDismissListener;
    private ViewPager mPager;
    private View mMiddleView;

    public JPTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        buildTabs();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The tabs were added in the constructor; a child from the layout is the middle view.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!isTabView(child)) {
                mMiddleView = child;
                removeView(child);
                addView(child, mTabs.size() / 2);
                break;
            }
        }
    }

    /**
     * Icons and titles blend between the tabs while the pages scroll.
     */
    public void setGradientEnable(boolean enable) {
        mGradientEnable = enable;
    }

    /**
     * A tapped tab scrolls the pages smoothly instead of jumping.
     */
    public void setPageAnimateEnable(boolean enable) {
        mPageAnimateEnable = enable;
    }

    public void setTabListener(OnTabSelectListener listener) {
        mTabListener = listener;
    }

    public void setDismissListener(BadgeDismissListener listener) {
        mDismissListener = listener;
    }

    /**
     * The pages switched by the tabs; the bar follows their page changes too.
     */
    public void setContainer(ViewPager pager) {
        if (mPager != null) {
            mPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mPager = pager;
        if (pager == null) {
            return;
        }
        pager.addOnPageChangeListener(mPageChangeListener);
        if (pager.getCurrentItem() < mTabs.size()) {
            mSelectIndex = pager.getCurrentItem();
        }
        updateSelectState();
    }

    /**
     * The view declared inside the bar in the layout, or null when there is none.
     */
    public View getMiddleView() {
        return mMiddleView;
    }

    /**
     * Show text on the badge of a tab; empty text hides the badge.
     */
    public void showBadge(int index, String text) {
        if (index < 0 || index >= mTabs.size()) {
            return;
        }
        TextView badge = mTabs.get(index).badge;
        badge.setText(text);
        badge.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    private void buildTabs() {
        Object holder = null;
        Field titlesField = null;
        Field seleField = null;
        Field norField = null;
        // The holding Activity may sit behind context wrappers (themes).
        Context context = getContext();
        while (context != null && titlesField == null) {
            for (Class<?> cls = context.getClass(); cls != null && cls != Object.class && titlesField == null;
                 cls = cls.getSuperclass()) {
                for (Field field : cls.getDeclaredFields()) {
                    if (field.isAnnotationPresent(Titles.class)) {
                        titlesField = field;
                    } else if (field.isAnnotationPresent(SeleIcons.class)) {
                        seleField = field;
                    } else if (field.isAnnotationPresent(NorIcons.class)) {
                        norField = field;
                    }
                }
            }
            holder = context;
            context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
        }
        if (titlesField == null) {
            return;
        }

        String[] titles = readTitles(holder, titlesField);
        int[] seleIcons = readInts(holder, seleField);
        int[] norIcons = readInts(holder, norField);
        for (int i = 0; i < titles.length; i++) {
            Tab tab = new Tab(i, titles[i],
                    seleIcons != null && i < seleIcons.length ? seleIcons[i] : 0,
                    norIcons != null && i < norIcons.length ? norIcons[i] : 0);
            mTabs.add(tab);
            addView(tab.root, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateSelectState();
    }

    private String[] readTitles(Object holder, Field field) {
        Object value = readField(holder, field);
        if (value instanceof String[]) {
            return (String[]) value;
        }
        if (value instanceof int[]) {
            int[] ids = (int[]) value;
            String[] titles = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                titles[i] = getResources().getString(ids[i]);
            }
            return titles;
        }
        return new String[0];
    }

    private int[] readInts(Object holder, Field field) {
        Object value = field == null ? null : readField(holder, field);
        return value instanceof int[] ? (int[]) value : null;
    }

    private Object readField(Object holder, Field field) {
        try {
            field.setAccessible(true);
            return field.get(holder);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    private boolean isTabView(View view) {
        for (Tab tab : mTabs) {
            if (tab.root == view) {
                return true;
            }
        }
        return false;
    }

    private void onTabClick(int index) {
        if (mTabListener != null && mTabListener.onInterruptSelect(index)) {
            return;
        }
        mSelectIndex = index;
        updateSelectState();
        if (mPager != null) {
            mPager.setCurrentItem(index, mPageAnimateEnable);
        }
        if (mTabListener != null) {
            mTabListener.onTabSelect(index);
        }
    }

    /**
     * In this stub a plain tap on the badge hides it at once, unlike JPTabBar, where the badge is
     * dismissed by dragging it away.
     */
    private void onBadgeClick(int index) {
        mTabs.get(index).badge.setVisibility(GONE);
        if (mDismissListener != null) {
            mDismissListener.onDismiss(index);
        }
    }

    private void updateSelectState() {
        for (int i = 0; i < mTabs.size(); i++) {
            mTabs.get(i).setProgress(i == mSelectIndex ? 1f : 0f);
        }
    }

    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (!mGradientEnable || positionOffset <= 0 || position + 1 >= mTabs.size()) {
                return;
            }
            mTabs.get(position).setProgress(1 - positionOffset);
            mTabs.get(position + 1).setProgress(positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // A tapped tab has already been selected before the pages moved.
            if (position == mSelectIndex || position >= mTabs.size()) {
                return;
            }
            if (mTabListener != null && mTabListener.onInterruptSelect(position)) {
                final int keep = mSelectIndex;
                mPager.post(() -> mPager.setCurrentItem(keep, mPageAnimateEnable));
                updateSelectState();
                return;
            }
            mSelectIndex = position;
            updateSelectState();
            if (mTabListener != null) {
                mTabListener.onTabSelect(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                updateSelectState();
            }
        }
    };

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private static int blend(int from, int to, float progress) {
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * progress);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * progress);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * progress);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * progress);
        return Color.argb(a, r, g, b);
    }

    /**
     * One tab: the normal and selected icons stacked, the badge on the icon's corner, the title
     * below.
     */
    private final class Tab {
        final LinearLayout root;
        final ImageView norIcon;
        final ImageView seleIcon;
        final TextView title;
        final TextView badge;

        Tab(int index, String text, int seleRes, int norRes) {
            Context context = getContext();
            root = new LinearLayout(context);
            root.setOrientation(VERTICAL);
            root.setGravity(Gravity.CENTER);
            root.setClipChildren(false);
            root.setOnClickListener(v -> onTabClick(index));

            FrameLayout iconFrame = new FrameLayout(context);
            iconFrame.setClipChildren(false);
            norIcon = new ImageView(context);
            seleIcon = new ImageView(context);
            if (norRes != 0) {
                norIcon.setImageResource(norRes);
            }
            if (seleRes != 0) {
                seleIcon.setImageResource(seleRes);
            }
            iconFrame.addView(norIcon, new FrameLayout.LayoutParams(dp(24), dp(24)));
            iconFrame.addView(seleIcon, new FrameLayout.LayoutParams(dp(24), dp(24)));

            badge = new TextView(context);
            badge.setTextColor(Color.WHITE);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badge.setGravity(Gravity.CENTER);
            badge.setMinWidth(dp(16));
            badge.setMinHeight(dp(16));
            badge.setPadding(dp(4), 0, dp(4), 0);
            GradientDrawable badgeBg = new GradientDrawable();
            badgeBg.setColor(BADGE_COLOR);
            badgeBg.setCornerRadius(dp(8));
            badge.setBackground(badgeBg);
            badge.setVisibility(GONE);
            badge.setTranslationX(dp(10));
            badge.setTranslationY(-dp(4));
            badge.setOnClickListener(v -> onBadgeClick(index));
            iconFrame.addView(badge, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            root.addView(iconFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            title = new TextView(context);
            title.setText(text);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            title.setGravity(Gravity.CENTER);
            LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleParams.topMargin = dp(2);
            root.addView(title, titleParams);
        }

        /**
         * 1 shows the tab selected, 0 normal; values between blend the two.
         */
        void setProgress(float progress) {
            seleIcon.setAlpha(progress);
            norIcon.setAlpha(1 - progress);
            title.setTextColor(blend(NORMAL_COLOR, SELECT_COLOR, progress));
        }
    }
}
