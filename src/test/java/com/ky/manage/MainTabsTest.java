/*
 * Robolectric tests of the main screen's three tabs against the test backend. Home pages the mend
 * list and opens its details. Messages counts notices into the tab badge and opens each notice
 * type. Mine shows the logged-in user and opens its entries. The looper's clock moves only when
 * told, so settle advances it two seconds after steps that animate or post. drainStarted discards
 * what a launch started, so that nextStarted later returns only what a tap opened. page finds a
 * tab's view by fragment class, and the row helper finds a mend row by status before tapping it.
 */
package com.ky.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jpeng.jptabbar.JPTabBar;
import com.ky.manage.activity.MainActivity;
import com.ky.manage.activity.PersonalInfoActivity;
import com.ky.manage.activity.PwdLoginActivity;
import com.ky.manage.activity.SettingActivity;
import com.ky.manage.activity.emergency.EmergencyListActivity;
import com.ky.manage.activity.indoor.IndoorMendListActivity;
import com.ky.manage.activity.indoor.IndoorMendListDetailActivity;
import com.ky.manage.activity.indoor.IndoorMendListEditDetailActivity;
import com.ky.manage.activity.indoor.IndoorSecurityCheckActivity;
import com.ky.manage.activity.msg.MsgListActivity;
import com.ky.manage.activity.outdoor.OutdoorMendListActivity;
import com.ky.manage.activity.outdoor.OutdoorSecurityCheckActivity;
import com.ky.manage.fragment.HomeFragment;
import com.ky.manage.fragment.MineFragment;
import com.ky.manage.fragment.MsgCenterFragment;
import com.ky.manage.model.response.IndoorMendListResp;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** The home, messages and mine tabs of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Test
    public void homeTabPagesTheMendListAndOpensItsRowsAndTheOutdoorChecks() {
        AppTestSupport.login("13800000001", "123456");
        MainActivity main = AppTestSupport.launch(MainActivity.class);
        // Draining first means the nextStarted checks below see only activities that taps started.
        drainStarted();
        // The home tab's view holds both the list and its refresh layout.
        View home = page(main, HomeFragment.class);
        RecyclerView list = home.findViewById(R.id.recyclerView);
        @SuppressWarnings("unchecked")
        BaseQuickAdapter<IndoorMendListResp.IndoorMendInfo, ?> adapter =
                (BaseQuickAdapter<IndoorMendListResp.IndoorMendInfo, ?>) list.getAdapter();
        // The first page holds exactly 15 rows.
        AppTestSupport.await("first page", () -> adapter.getData().size() == 15);
        // Settling lets the refresh finish before the header is read.
        settle();
        View header = adapter.getHeaderLayout();
        assertTrue(AppTestSupport.texts(header).containsAll(Arrays.asList("Hi~ 张工", "400-000-0000", "巡检")));
        Banner banner = header.findViewById(R.id.banner);
        // The banner's first child is a ViewPager; its adapter holds one page.
        assertEquals(1, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());

        // Load-more brings the rest of the rows once, then there is no more; pull-to-refresh starts over.
        SmartRefreshLayout refresh = home.findViewById(R.id.refreshLayout);
        // Load-more must append rows beyond the first 15.
        refresh.autoLoadMore();
        AppTestSupport.await("second page", () -> adapter.getData().size() > 15);
        settle();
        // Distinct ids equal to the row count means load-more appended no row a second time.
        List<String> ids = adapter.getData().stream().map(i -> i.recordId).distinct().collect(Collectors.toList());
        assertEquals(adapter.getData().size(), ids.size());
        // The footer shows the library's nothing-more text once the second page was the last.
        assertTrue(AppTestSupport.texts(refresh.getRefreshFooter().getView()).contains(main.getString(R.string.srl_footer_nothing)));
        refresh.autoRefresh();
        // Pull-to-refresh replaces the appended rows with a fresh first page of 15.
        AppTestSupport.await("refreshed", () -> adapter.getData().size() == 15);

        // A row to mend opens the editable detail, another the read-only one.
        assertTrue(clickRow(list, adapter, "1", "待整改") instanceof IndoorMendListEditDetailActivity);
        // A row with status "2" opens the read-only detail; the row with status "1" above opens
        // the editable one.
        assertTrue(clickRow(list, adapter, "2", "已整改") instanceof IndoorMendListDetailActivity);

        header.findViewById(R.id.module_xun_jian_ll).performClick();
        // The module_xun_jian_ll entry in the header starts OutdoorSecurityCheckActivity.
        assertTrue(AppTestSupport.nextStarted() instanceof OutdoorSecurityCheckActivity);
        // Tapped as the screen closes: the start, posted, finds the tab gone and starts nothing.
        ActivityController<MainActivity> closing = Robolectric.buildActivity(MainActivity.class).setup();
        ((BaseQuickAdapter<?, ?>) ((RecyclerView) closing.get().findViewById(R.id.recyclerView)).getAdapter()).getHeaderLayout()
                .findViewById(R.id.module_xun_jian_ll).performClick();
        // Pause, stop and destroy all run before any idling, so the start the tap posted is still
        // queued when the activity goes away.
        closing.pause().stop().destroy();
        // nextStarted returns null because the posted start recorded nothing.
        assertNull(AppTestSupport.nextStarted());

        // The same list, searched for what no record holds, shows the empty view.
        IndoorMendListActivity mends = AppTestSupport.launch(IndoorMendListActivity.class);
        ((EditText) mends.findViewById(R.id.search_et)).setText("无此客户");
        // The search term matches no record, so the list shows its empty view instead of rows.
        mends.findViewById(R.id.search_et_iv).performClick();
        AppTestSupport.await("empty view", () -> AppTestSupport.texts(mends.findViewById(R.id.view_pager)).contains("暂无数据"));
    }

    @Test
    public void messagesTabCountsTheNoticesIntoItsBadgeAndOpensEachType() {
        AppTestSupport.login("13800000001", "123456");
        MainActivity main = AppTestSupport.launch(MainActivity.class);
        // Draining first keeps the launch's own starts away from the checks on notice lists below.
        drainStarted();
        RecyclerView list = page(main, MsgCenterFragment.class).findViewById(R.id.recyclerView);
        // Both the adapter count and the laid-out children must be two, so getChildAt below reads
        // bound rows.
        AppTestSupport.await("notice counts", () -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        // Each row shows its type, its latest title and its count.
        assertEquals(Arrays.asList("系统通知", "五月安检统计", "3"), AppTestSupport.texts(list.getChildAt(0)));
        assertEquals(Arrays.asList("系统公告", "系统升级公告", "1"), AppTestSupport.texts(list.getChildAt(1)));
        JPTabBar tabbar = main.findViewById(R.id.tabbar);
        // Tab 1 is the messages page, as the pager's current item confirms after settling.
        tabbar.getChildAt(1).performClick();
        settle();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        // The badge shows 4, the sum of the two rows' counts, 3 and 1.
        assertTrue(AppTestSupport.texts(tabbar.getChildAt(1)).contains("4"));

        list.getChildAt(0).performClick();
        // The notice type's list shows all its notices, one more than the three the row counted.
        assertEquals(Arrays.asList("系统通知", "整改记录待签字", "安检员培训通知", "五月安检统计"), msgListTitles());
        list.getChildAt(1).performClick();
        assertEquals(Arrays.asList("系统公告", "系统升级公告"), msgListTitles());
    }

    /** The page title and the notice titles of the notice list that a row opened. */
    private static List<String> msgListTitles() {
        // The activity returned must be the one the row tap just started.
        Activity msgList = AppTestSupport.nextStarted();
        assertTrue(msgList instanceof MsgListActivity);
        RecyclerView rows = msgList.findViewById(R.id.recyclerView);
        // The await waits until a row is bound with its title view, not just laid out.
        AppTestSupport.await("notices", () -> rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.title_tv) != null);
        List<String> titles = new ArrayList<>();
        // The page title comes first, followed by each row's title in order.
        titles.add(((TextView) msgList.findViewById(R.id.page_title_tv)).getText().toString());
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.title_tv)).getText().toString());
        }
        return titles;
    }

    @Test
    public void mineTabShowsTheUserOpensItsEntriesAndAsksToLogInFirst() {
        // With only the backend started, the mine tab shows its logged-out state.
        AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launch(MainActivity.class);
        drainStarted();
        ((JPTabBar) main.findViewById(R.id.tabbar)).getChildAt(2).performClick();
        settle();
        View mine = page(main, MineFragment.class);
        ImageView head = mine.findViewById(R.id.user_header_iv);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.to_login_tv).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.login_user_info).getVisibility());
        // The head shows the default image while no one is logged in.
        assertTrue(showsDefaultHead(head));
        mine.findViewById(R.id.hu_nei_an_jian_tv).performClick();
        assertTrue(AppTestSupport.nextStarted() instanceof PwdLoginActivity);
        // Tapping an entry while logged out starts the login screen and nothing else.
        assertNull(AppTestSupport.nextStarted());

        // Logging in while the tab is shown updates the mine views without reopening the tab.
        AppTestSupport.login("13800000001", "123456");
        assertEquals(View.GONE, mine.findViewById(R.id.to_login_tv).getVisibility());
        assertEquals(Arrays.asList("张工", "安检员"), AppTestSupport.texts(mine.findViewById(R.id.login_user_info)));
        // The user's head image loads asynchronously, replacing the default.
        AppTestSupport.await("head image", () -> !showsDefaultHead(head));

        // Each row pairs a view id with the class it must start. A String marks
        // EmergencyListActivity and gives the page title it must show.
        Object[][] entries = {{R.id.login_user_info_ll, PersonalInfoActivity.class}, {R.id.hu_nei_an_jian_tv, IndoorSecurityCheckActivity.class},
                {R.id.modify_log_tv, IndoorMendListActivity.class}, {R.id.hu_wai_an_jian_tv, OutdoorSecurityCheckActivity.class},
                {R.id.wu_wai_zheng_gai_tv, OutdoorMendListActivity.class}, {R.id.ying_ji_pei_xun_tv, "应急培训"}, {R.id.ying_ji_yan_lian_tv, "应急演练"},
                {R.id.xuan_chuan_log_tv, "应急宣传"}, {R.id.shi_gu_deal_log_tv, "事故处理记录"}, {R.id.setting_iv, SettingActivity.class}};
        // opened outlives the loop; the last entry is the settings screen, whose logout is tapped
        // below.
        Activity opened = null;
        for (Object[] entry : entries) {
            // Each entry is tapped in turn on the mine view, and nextStarted returns what that tap
            // opened.
            mine.findViewById((Integer) entry[0]).performClick();
            opened = AppTestSupport.nextStarted();
            if (entry[1] instanceof String) {
                assertTrue(opened instanceof EmergencyListActivity);
                assertEquals(entry[1], ((TextView) opened.findViewById(R.id.page_title_tv)).getText().toString());
            } else {
                // The check is on the exact class, so a subclass of the expected activity fails
                // it.
                assertEquals(entry[1], opened.getClass());
            }
        }

        // Logged out from the settings, the tab shows the to-login entry and the default head again.
        opened.findViewById(R.id.logout_tv).performClick();
        // Logout is seen through the mine tab's views, which must return to the logged-out state.
        AppTestSupport.waitUntil("logout", () -> mine.findViewById(R.id.to_login_tv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, mine.findViewById(R.id.login_user_info).getVisibility());
        assertTrue(showsDefaultHead(head));
    }

    /**
     * Compares the head's shown bitmap with the default_user_head mipmap pixel by pixel through
     * Bitmap.sameAs. The cast requires the head view to hold a RoundedDrawable.
     */
    private static boolean showsDefaultHead(ImageView head) {
        Bitmap shown = ((RoundedDrawable) head.getDrawable()).getSourceBitmap();
        return shown.sameAs(((BitmapDrawable) head.getContext().getDrawable(R.mipmap.default_user_head)).getBitmap());
    }

    /**
     * Finds the first loaded row with the given status, taps it and returns the detail it started,
     * whose recordId must match that row. If no row has the status, get throws
     * IndexOutOfBoundsException and the test fails.
     */
    private static Activity clickRow(RecyclerView list, BaseQuickAdapter<IndoorMendListResp.IndoorMendInfo, ?> adapter,
                                     String status, String label) {
        int row = 0;
        while (!status.equals(adapter.getData().get(row).status)) row++;
        // Adapter positions count the header, so a data row's index is offset by it. For example,
        // data row 2 under one header is position 3.
        int position = row + adapter.getHeaderLayoutCount();
        // Scrolling and settling make a view holder exist for that position before its texts are
        // read.
        list.scrollToPosition(position);
        settle();
        assertTrue(AppTestSupport.texts(list.findViewHolderForAdapterPosition(position).itemView).contains(label));
        AppTestSupport.clickRow(list, position);
        Activity detail = AppTestSupport.nextStarted();
        // The detail gets the row's recordId as its "recordId" extra.
        assertEquals(adapter.getData().get(row).recordId, detail.getIntent().getStringExtra("recordId"));
        return detail;
    }

    /**
     * Returns the view of the first attached fragment of the given class, and fails the test if
     * none is attached.
     */
    private static View page(MainActivity main, Class<? extends Fragment> tab) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f.getView();
        }
        throw new AssertionError(tab.getSimpleName() + " not shown");
    }

    /** Lets the refresh layout's animations and delayed starts run (the looper's clock only moves when told). */
    private static void settle() {
        // Two seconds covers the animations and delayed starts these tests wait for.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /**
     * Idling first lets starts that were posted get recorded, then every recorded start is read
     * off and discarded.
     */
    private static void drainStarted() {
        ShadowLooper.idleMainLooper();
        // The loop has no body: each check of the condition removes one recorded start, until none
        // is left.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }
}
