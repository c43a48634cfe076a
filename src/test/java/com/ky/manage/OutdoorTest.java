/*
 * Exercises the outdoor check screens: the line list with its row divider and texts, a line's
 * read-only check items, the yes/no pickers of the new record form, and the rectification list's
 * three status tabs. `finishTimes` waits until every row of a tab is laid out and reads each row's
 * last check time in display order. `pick` finds a picker popup as the newest window view and
 * checks that the popup's view is removed after an option is tapped. The taller screen set in
 * `@Config` gives the lists room to lay out all their rows, which the child-count checks rely on.
 */
package com.ky.manage;

import static com.ky.manage.AppTestSupport.await;
import static com.ky.manage.AppTestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ky.manage.activity.outdoor.OutdoorAddSecurityCheckActivity;
import com.ky.manage.activity.outdoor.OutdoorDetailActivity;
import com.ky.manage.activity.outdoor.OutdoorMendListActivity;
import com.ky.manage.activity.outdoor.OutdoorSecurityCheckActivity;
import com.ky.manage.utils.http.BusinessHttpReqUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Outdoor lines with their check items, the new record form, and the rectification tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OutdoorTest {

    @Test
    public void linesOpenTheirCheckItemsAndTheNewRecordPickersSetTheirLabels() {
        AppTestSupport.login("13800000001", "123456");
        OutdoorSecurityCheckActivity list = AppTestSupport.launch(OutdoorSecurityCheckActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // `getChildCount` counts only rows that are laid out, so all four lines must fit on the
        // screen.
        await("lines", () -> rows.getChildCount() == 4);
        // Each row's divider is drawn below it across the list, in the gap the list keeps there.
        Canvas canvas = new Canvas();
        // Drawing the first decoration on a plain canvas lets the shadow report the last rectangle
        // drawn: its top sits at the bottom of the fourth (last) row, and its right edge at the
        // list's width.
        rows.getItemDecorationAt(0).onDraw(canvas, rows, new RecyclerView.State());
        ShadowCanvas.RectPaintHistoryEvent bar = Shadows.shadowOf(canvas).getLastDrawnRect();
        assertEquals(rows.getChildAt(3).getBottom(), (int) bar.top);
        assertEquals(rows.getWidth(), (int) bar.right);
        assertTrue(AppTestSupport.texts(rows.getChildAt(1)).containsAll(Arrays.asList(
                "建设路低压支线", "上次检修时间：2024-06-07 14:30:00", "上次检修结果：不合格", "重点检修线路：否")));

        rows.getChildAt(1).performClick();
        Activity detail = AppTestSupport.nextStarted();
        assertTrue(detail instanceof OutdoorDetailActivity);
        ViewGroup items = detail.findViewById(R.id.check_list_ll);
        await("check items", () -> items.getChildCount() == 3);
        assertEquals("建设路低压支线", ((TextView) detail.findViewById(R.id.page_title_tv)).getText().toString());
        // Each check item contributes its name and then its answer, so the texts alternate label
        // and value.
        assertEquals(Arrays.asList("管线标识桩", "是", "阀井", "否", "调压箱", "是"), AppTestSupport.texts(items));

        list.findViewById(R.id.submit_check_log).performClick();
        Activity add = AppTestSupport.nextStarted();
        assertTrue(add instanceof OutdoorAddSecurityCheckActivity);
        TextView emphasis = add.findViewById(R.id.is_import_region_tv);
        TextView mend = add.findViewById(R.id.is_need_mend_tv);
        TextView result = add.findViewById(R.id.check_result_tv);
        // The new record form opens with fixed defaults: "是", "否" and "正常".
        assertEquals(Arrays.asList("是", "否", "正常"), Arrays.asList(
                emphasis.getText().toString(), mend.getText().toString(), result.getText().toString()));
        pick(emphasis, R.id.no_tv, "是", "否");
        pick(mend, R.id.yes_tv, "是", "否");
        pick(result, R.id.no_tv, "正常", "不正常");
        assertEquals(Arrays.asList("否", "是", "不正常"), Arrays.asList(
                emphasis.getText().toString(), mend.getText().toString(), result.getText().toString()));
    }

    @Test
    public void rectificationTabsListRecordsByStatusAndARowOpensItsDetail() {
        AppTestSupport.login("13800000001", "123456");
        OutdoorMendListActivity mends = AppTestSupport.launch(OutdoorMendListActivity.class);
        ViewPager pager = mends.findViewById(R.id.view_pager);
        // The all tab lists six records, and each status tab lists three of them.
        assertEquals(6, finishTimes(mends, 0).size());
        mends.findViewById(R.id.tab_modified_rb).performClick();
        // Rectified records appear newest first by last check time.
        assertEquals(Arrays.asList("2024-05-12 14:00:00", "2024-04-26 10:30:00", "2024-04-10 08:50:00"), finishTimes(mends, 1));
        mends.findViewById(R.id.tab_to_modify_rb).performClick();
        // Tapping a tab also moves the pager to that tab's page.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Arrays.asList("2024-06-07 15:00:00", "2024-05-30 11:00:00", "2024-05-25 09:20:00"), finishTimes(mends, 2));

        ((RecyclerView) page(mends, 2).findViewById(R.id.recyclerView)).getChildAt(1).performClick();
        Activity detail = AppTestSupport.nextStarted();
        assertEquals("花园路调压站出站管线", ((TextView) detail.findViewById(R.id.page_title_tv)).getText().toString());
        ViewGroup items = detail.findViewById(R.id.check_list_ll);
        await("check items", () -> items.getChildCount() == 2);
        assertEquals(Arrays.asList("占压情况", "是", "泄漏检测", "否"), AppTestSupport.texts(items));

        // Answered 401, the tab logs in again and its pull-to-refresh stops.
        BusinessHttpReqUtils.getInstance().saveToken("forgotten-token");
        RefreshLayout refresh = page(mends, 2).findViewById(R.id.refreshLayout);
        refresh.autoRefresh();
        await("refresh stopped", () -> refresh.getState() == RefreshState.None && !"forgotten-token".equals(BusinessHttpReqUtils.getInstance().getToken()));
    }

    private static List<String> finishTimes(OutdoorMendListActivity mends, int index) {
        RecyclerView rows = page(mends, index).findViewById(R.id.recyclerView);
        // Waiting for the adapter count to match the child count makes sure no row is still off
        // screen or not yet bound.
        await("rows of page " + index, () -> rows.getChildCount() > 0 && rows.getAdapter().getItemCount() == rows.getChildCount());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Strips the label prefix so that only the time remains.
            out.add(((TextView) rows.getChildAt(i).findViewById(R.id.last_check_time_tv)).getText().toString().replace("上次检修时间：", ""));
        }
        return out;
    }

    /** Taps a yes/no field, checks the pop's labels and taps one of its two options. */
    private static void pick(TextView field, int option, String yes, String no) {
        field.performClick();
        // Idling the main looper runs the posted work that shows the popup before the window views
        // are read.
        ShadowLooper.idleMainLooper();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The popup is the most recently added window view.
        View pop = windows.get(windows.size() - 1);
        assertEquals(yes, ((TextView) pop.findViewById(R.id.yes_tv)).getText().toString());
        assertEquals(no, ((TextView) pop.findViewById(R.id.no_tv)).getText().toString());
        pop.findViewById(option).performClick();
        ShadowLooper.idleMainLooper();
        // After the tap, the popup's view is removed, leaving one window view fewer than while it
        // was shown.
        assertEquals(windows.size() - 1, WindowManagerGlobal.getInstance().getWindowViews().size());
    }
}
