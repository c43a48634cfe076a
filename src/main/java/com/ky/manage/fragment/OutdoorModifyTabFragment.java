/*
 * Shows a paged, pull-to-refresh list of outdoor mend records fetched from the server, optionally
 * filtered by a status string kept in the fragment arguments. initView builds the list, adapter
 * and refresh layout, and wires the refresh and load-more listeners to requestOutdoorMendListData.
 * That method sends a GET with the page number, and its callback either replaces the list (first
 * page) or appends to it (later pages). mCurPageIndex, mCurListCnt and mIsReqListData are shared
 * between the listeners and the callback: the next page to ask for, the rows loaded so far, and a
 * flag that lets only one listener-started request run at a time.
 */
package com.ky.manage.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ky.manage.BaseApplication;
import com.ky.manage.R;
import com.ky.manage.activity.outdoor.OutdoorDetailActivity;
import com.ky.manage.adapter.OutdoorModifyTabAdapter;
import com.ky.manage.base.BaseActivity;
import com.ky.manage.base.BaseFragment;
import com.ky.manage.constant.OverallData;
import com.ky.manage.model.response.OutdoorMendListResp;
import com.ky.manage.ui.RecycleViewDivider;
import com.ky.manage.utils.ScreenUtils;
import com.ky.manage.utils.ToastUtils;
import com.ky.manage.utils.ZyUtils;
import com.ky.manage.utils.http.AsyncHttpUtils;
import com.ky.manage.utils.http.BusinessHttpReqUtils;
import com.ky.manage.utils.log.ObjectUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class OutdoorModifyTabFragment extends BaseFragment {

    /**
     * Page number the next request sends. Refresh resets it to the default, and onSuccess
     * increments it only after a non-empty page when more rows remain, so load-more simply reuses
     * it.
     */
    private int mCurPageIndex = OverallData.DEFAULT_REQ_PAGE_NUM;
    /**
     * Running count of loaded rows, compared with the server's total to decide whether more pages
     * exist. For example, with a total of 25, pages of 10, 10 and 5 rows bring it to 10, 20 and
     * then 25, which ends paging.
     */
    private int mCurListCnt;
    /**
     * True while a request is in flight. Both listeners return early while it is set, and both
     * callbacks clear it.
     */
    private boolean mIsReqListData = false;

    /**
     * Read from the arguments in initView, so a fragment that the system recreates through the
     * no-arg constructor keeps it.
     */
    private String mStatus;
    private OutdoorModifyTabAdapter mModifyTabAdapter;

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ImageView mToTopIv;
    
    public OutdoorModifyTabFragment() { }
    /**
     * Puts the status under the "status" key that initView reads back. The no-arg constructor sets
     * no arguments, so mStatus stays null and no status filter is sent.
     */
    public OutdoorModifyTabFragment(String status) {
        Bundle args = new Bundle();
        args.putString("status", status);
        setArguments(args);
    }
    @Override
    protected int layoutId() { return R.layout.layout_outdoor_modify_tab_fragment; }
    @Override
    protected void initView(final View view) {
        mStatus = getArguments() == null ? null : getArguments().getString("status");
        // The click lambda uses recyclerView, which is assigned below; it runs only on a click, so
        // the field is set by then. The button hides itself again, and only load-more makes it
        // visible.
        mToTopIv = findView(R.id.to_top_iv, v -> {
            recyclerView.smoothScrollToPosition(0);
            mToTopIv.setVisibility(View.GONE);
        });

        recyclerView = findView(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Adds a 10dp light-gray gap between rows.
        recyclerView.addItemDecoration(new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL,
                ScreenUtils.dp2px(10.0F), mContext.getColor(R.color.gray_light)));
        // Starts with an empty list; rows arrive only through requestOutdoorMendListData.
        mModifyTabAdapter = new OutdoorModifyTabAdapter(mContext, R.layout.layout_outdoor_modify_item, new ArrayList<>());
        // Opens the detail page for the tapped row. The cast requires the hosting activity to be a
        // BaseActivity.
        mModifyTabAdapter.setOnItemClickListener((adapter, view1, position)
                -> OutdoorDetailActivity.toDetailPage((BaseActivity) getActivity(), mModifyTabAdapter.getItem(position)));
        recyclerView.setAdapter(mModifyTabAdapter);
        mModifyTabAdapter.notifyDataSetChanged();

        refreshLayout = findView(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(layout -> {
            if (mIsReqListData) {
                return;
            }

            // Resetting to the default page makes onSuccess take the replace branch instead of
            // appending.
            mCurPageIndex = OverallData.DEFAULT_REQ_PAGE_NUM;
            requestOutdoorMendListData();
        });
        refreshLayout.setOnLoadMoreListener(layout -> {
            if (mIsReqListData) {
                return;
            }

            // Shows the to-top button once the page about to be requested is past 2.
            mToTopIv.setVisibility(mCurPageIndex > 2 ? View.VISIBLE : View.GONE);
            requestOutdoorMendListData();
        });
    }
    @Override
    protected void initData() { }
    /**
     * Clears the rows and shows the empty layout; this is reached only when the first page returns
     * no rows.
     */
    private void showEmptyView() {
        mModifyTabAdapter.getData().clear();
        mModifyTabAdapter.setEmptyView(R.layout.layout_empty_data);
        mModifyTabAdapter.notifyDataSetChanged();
    }

    // 请求户外整改列表数据（分页）
    private void requestOutdoorMendListData() {
        // With no logged-in user or no network, it stops both indicators and returns without
        // setting mIsReqListData, so a later pull is still accepted.
        if (null == BaseApplication.getLoginUserInfo() || !ZyUtils.getInstance().isNetConnected()) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            return;
        }

        // Set before sending, so further pulls are ignored until a callback clears it.
        mIsReqListData = true;
        RequestParams httpParams = new RequestParams();
        httpParams.put("pageNum", mCurPageIndex);
        httpParams.put("pageSize", OverallData.REQ_PAGE_CNT);
        // A null or empty status leaves the parameter out, so the server gets no status filter.
        if (null != mStatus && !"".equals(mStatus)) {
            httpParams.put("status", mStatus);
        }
        ZyUtils.getInstance().insertLog("requestOutdoorMendListData", "req mCurPageIndex = " + mCurPageIndex + ", httpParams = " + ObjectUtil.objectToString(httpParams));
        AsyncHttpUtils.getInstance().get(BusinessHttpReqUtils.SERVICE_DOMAIN + "/appApi/getOutdoorMendList", httpParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                ZyUtils.getInstance().insertLog("requestOutdoorMendListData", "onFailure statusCode = " + statusCode + ", errorResponse = " + res + ", throwable = " + throwable.getMessage());
                ToastUtils.showRoundRectToast("获取列表数据失败：" + throwable.getMessage());
                // The running indicator is stopped. A load-more asks for page 1 too while the
                // first page has not loaded.
                if (!refreshLayout.isLoading()) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                mIsReqListData = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                // A body that cannot be parsed gives null and is handled by the final else branch.
                OutdoorMendListResp result = BusinessHttpReqUtils.getInstance().parseJsonObj(res, OutdoorMendListResp.class);
                if (null != result) {
                    if (200 == result.code) {
                        // Null rows count as zero, so the checks below never touch a null list.
                        int curPageDataCnt = null == result.rows ? 0 : result.rows.size();

                        ZyUtils.getInstance().insertLog("requestOutdoorMendListData", "onSuccess mCurPageIndex = " + mCurPageIndex + ", curPageDataCnt = " + curPageDataCnt);
                        if (mCurPageIndex == OverallData.DEFAULT_REQ_PAGE_NUM) {
                            // An empty page installs a fresh list instead of result.rows, which
                            // may be null.
                            mModifyTabAdapter.setList(0 == curPageDataCnt ? new ArrayList<>() : result.rows);
                            mCurListCnt = curPageDataCnt;
                            // More pages remain only if this page had rows and the total is not
                            // yet reached. For example, 10 of 25 rows advances the page index.
                            if (0 != mCurListCnt && mCurListCnt < result.total) { //有更多数据
                                refreshLayout.finishRefresh();
                                // A load-more that asked for page 1 is stopped too.
                                refreshLayout.finishLoadMore();
                                mCurPageIndex++;
                            } else { //没有更多数据
                                // An empty first page or a complete list ends paging; an empty
                                // first page also shows the empty view.
                                refreshLayout.finishRefreshWithNoMoreData();
                                if (mCurListCnt == 0) {
                                    showEmptyView();
                                }
                            }
                        } else {
                            if (curPageDataCnt > 0) {
                                mModifyTabAdapter.addData(result.rows);
                            }
                            mCurListCnt += curPageDataCnt;
                            // An empty page ends paging even if the total suggests more rows. For
                            // example, 20 loaded plus 5 new against a total of 25 gives 25, which
                            // is not less than 25, so there is no more data.
                            if (0 != curPageDataCnt && mCurListCnt < result.total) { //有更多数据
                                refreshLayout.finishLoadMore();
                                mCurPageIndex++;
                                ZyUtils.getInstance().insertLog("requestOutdoorMendListData", "有更多数据");
                            } else { //没有更多数据
                                refreshLayout.finishLoadMoreWithNoMoreData();
                                ZyUtils.getInstance().insertLog("requestOutdoorMendListData", "没有更多数据");
                            }
                        }
                    } else if (401 == result.code) { //登录失效，自动重新登录
                        // A 401 code starts the automatic password login and stops both
                        // indicators.
                        BusinessHttpReqUtils.getInstance().autoPwdLogin(mContext);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    } else {
                        // Any other code shows the server's message in a toast.
                        ToastUtils.showRoundRectToast("获取列表数据失败: " + result.msg);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                } else {
                    ToastUtils.showRoundRectToast("获取列表数据失败");
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
                // Reached for every parsed or unparsed response, so the next refresh or load-more
                // is accepted. An error code or an unparsable body has stopped the running
                // indicator above.
                mIsReqListData = false;
            }
        });
    }

}
