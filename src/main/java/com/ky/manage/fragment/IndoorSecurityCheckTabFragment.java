/*
 * Shows a paged list of indoor security check records. The list can be filtered by a hazard level
 * taken from the arguments and by a search word. Pull-to-refresh resets the page to the first one,
 * and load-more asks for the current page. Both go through requestIndoorListData, which replaces
 * the list for the first page and appends to it for later pages. The listeners, the HTTP callbacks
 * and searchBykeyword share mCurPageIndex, mCurListCnt and mIsReqListData, and the page index
 * moves forward only after a page has arrived. Tapping a row opens the detail page for its
 * indoorId.
 */
package com.ky.manage.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ky.manage.BaseApplication;
import com.ky.manage.R;
import com.ky.manage.activity.indoor.IndoorSecurityCheckDetailActivity;
import com.ky.manage.adapter.IndoorSecurityCheckTabAdapter;
import com.ky.manage.base.BaseActivity;
import com.ky.manage.base.BaseFragment;
import com.ky.manage.constant.OverallData;
import com.ky.manage.model.response.IndoorSecurityCheckListResp;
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

/**
 * 户内安检
 */
public class IndoorSecurityCheckTabFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private ImageView mToTopIv;
    /**
     * Next page number to request. Only a successful answer moves it forward, to one past the page
     * that was answered.
     */
    private int mCurPageIndex = OverallData.DEFAULT_REQ_PAGE_NUM;
    /**
     * True from the moment a request is sent until its callback ends. The refresh and load-more
     * listeners drop pulls while it is set; searchBykeyword does not look at it.
     */
    private boolean mIsReqListData = false;
    /**
     * Rows loaded so far across all pages. It is compared with the server's total to decide
     * whether more pages remain.
     */
    private int mCurListCnt;

    private IndoorSecurityCheckTabAdapter mSecurityCheckAdapter;
    /**
     * Search word sent as searchValue. It starts empty, and an empty word sends no search filter,
     * so the first request is unfiltered.
     */
    private String mLastSearchWord = "";
    /**
     * A null or empty value sends no hiddenDangerLevel filter. It is read from the arguments in
     * initView, so a fragment that the system recreates through the no-arg constructor keeps it.
     */
    private String mStatus; //隐患等级

    public IndoorSecurityCheckTabFragment() {
    }

    /**
     * Builds a fresh Bundle holding only the status key and sets it as the arguments, replacing
     * any set before.
     */
    public IndoorSecurityCheckTabFragment(String status) {
        Bundle args = new Bundle();
        args.putString("status", status);
        setArguments(args);
    }

    @Override
    protected int layoutId() {
        return R.layout.layout_indoor_security_chekc_tab_fragment;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view) {
        mStatus = getArguments() == null ? null : getArguments().getString("status");
        // The back-to-top button scrolls the list to the first row and hides itself. Load-more
        // shows it again once the list is deep enough.
        mToTopIv = findView(R.id.to_top_iv, view1 -> {
            recyclerView.smoothScrollToPosition(0);
            mToTopIv.setVisibility(View.GONE);
        });

        recyclerView = findView(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL, ScreenUtils.dp2px(10), mContext.getColor(R.color.gray_light)));
        mSecurityCheckAdapter = new IndoorSecurityCheckTabAdapter(mContext, R.layout.layout_indoor_security_check_item, new ArrayList<>());
        // The row is read from the adapter at click time, so it matches what is shown after any
        // replace or append. The host activity must be a BaseActivity for the cast.
        mSecurityCheckAdapter.setOnItemClickListener((adapter, view1, position) -> {
            IndoorSecurityCheckListResp.IndoorSecurityCheckInfo info = mSecurityCheckAdapter.getItem(position);
            IndoorSecurityCheckDetailActivity.toIndoorSecurityDetailPage((BaseActivity) getActivity(), info.indoorId);
        });
        recyclerView.setAdapter(mSecurityCheckAdapter);
        mSecurityCheckAdapter.notifyDataSetChanged();

        refreshLayout = findView(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        refreshLayout.autoRefresh();
        // A pull while a request is running is ignored. The running request's callback then
        // finishes the indicator.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            if (mIsReqListData) {
                return;
            }
            mCurPageIndex = OverallData.DEFAULT_REQ_PAGE_NUM;
            requestIndoorListData();
        });

        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            if (mIsReqListData) {
                return;
            }
            // Visible when the page about to be requested is above 2, e.g. when asking for page 3
            // after pages 1 and 2 have loaded; hidden otherwise.
            mToTopIv.setVisibility(mCurPageIndex > 2 ? View.VISIBLE : View.GONE);
            // mCurPageIndex is not changed here because it already names the next page.
            requestIndoorListData();
        });
    }


    /**
     * Empties the adapter's rows and sets the empty-data layout, so a placeholder shows instead of
     * stale rows.
     */
    private void showEmptyView() {
        mSecurityCheckAdapter.getData().clear();
        mSecurityCheckAdapter.setEmptyView(R.layout.layout_empty_data);
        mSecurityCheckAdapter.notifyDataSetChanged();
    }

    /**
     * 请求列表数据
     */
    private void requestIndoorListData() {
        // Without a logged-in user or a network connection nothing is sent. Both indicators are
        // stopped and mIsReqListData stays false, so the next pull tries again.
        if (BaseApplication.getLoginUserInfo() == null || !ZyUtils.getInstance().isNetConnected()) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            return;
        }

        mIsReqListData = true;
        // The answer is handled by the page asked for here: a search sets mCurPageIndex back to 1
        // while a later page may still be on its way.
        final int pageIndex = mCurPageIndex;

        RequestParams httpParams = new RequestParams();

        // pageNum is the page being requested; pageSize is the fixed page length from OverallData.
        httpParams.put("pageNum", mCurPageIndex);
        httpParams.put("pageSize", OverallData.REQ_PAGE_CNT);
        if (!TextUtils.isEmpty(mLastSearchWord)) {
            httpParams.put("searchValue", mLastSearchWord);
        }

        // A null or empty status sends no hiddenDangerLevel, so the list is not filtered by level.
        if (mStatus != null && !"".equals(mStatus)) {
            httpParams.put("hiddenDangerLevel", mStatus);
        }

        ZyUtils.getInstance().insertLog("requestIndoorListData", "req mCurPageIndex = " + mCurPageIndex + ", httpParams = " + ObjectUtil.objectToString(httpParams));
        AsyncHttpUtils.getInstance().get(BusinessHttpReqUtils.SERVICE_DOMAIN + "/appApi/getIndoorList", httpParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                IndoorSecurityCheckListResp resp = BusinessHttpReqUtils.getInstance().parseJsonObj(responseString, IndoorSecurityCheckListResp.class);
                if (resp != null) {
                    if (resp.code == 200) {
                        // A missing rows array counts as an empty page.
                        int curPageDataCnt = resp.rows == null ? 0 : resp.rows.size();
                        ZyUtils.getInstance().insertLog("requestIndoorListData", "onSuccess mCurPageIndex = " + mCurPageIndex + ", curPageDataCnt = " + curPageDataCnt);
                        if (pageIndex == OverallData.DEFAULT_REQ_PAGE_NUM) {
                            mSecurityCheckAdapter.setList(curPageDataCnt == 0 ? new ArrayList<>() : resp.rows);
                            mCurListCnt = curPageDataCnt;
                            // Example: a first page of 10 rows with a total of 25 keeps load-more
                            // open and sets the next page. A first page of 25 rows with a total of
                            // 25 ends with no more data. An empty first page also ends with no
                            // more data and shows the placeholder.
                            if (mCurListCnt == 0 || mCurListCnt >= resp.total) {
                                refreshLayout.finishRefreshWithNoMoreData();
                                if (mCurListCnt == 0) {
                                    showEmptyView();
                                }
                            } else {
                                refreshLayout.finishRefresh();
                                // A load-more that asked for page 1 is stopped too.
                                refreshLayout.finishLoadMore();
                                mCurPageIndex = pageIndex + 1;
                            }

                        } else {
                            // Later pages are appended to the rows already shown; an empty page
                            // adds nothing.
                            if (curPageDataCnt > 0) {
                                mSecurityCheckAdapter.addData(resp.rows);
                            }

                            // Example: with 20 rows shown and this page bringing 5, a total of 25
                            // makes the count reach 25, so load-more ends with no more data. With
                            // a total of 40, the next page becomes one past this one.
                            mCurListCnt += curPageDataCnt;
                            if (curPageDataCnt == 0 || mCurListCnt >= resp.total) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                                ZyUtils.getInstance().insertLog("requestIndoorListData", "没有更多数据");
                            } else {
                                refreshLayout.finishLoadMore();
                                mCurPageIndex = pageIndex + 1;
                                ZyUtils.getInstance().insertLog("requestIndoorListData", "有更多数据");
                            }
                        }

                    } else if (resp.code == OverallData.CODE_LOGIN_INVALID) {
                        // An expired login is handed to autoPwdLogin. Nothing is added and the
                        // page index stays the same, so the next pull repeats this page.
                        BusinessHttpReqUtils.getInstance().autoPwdLogin(mContext);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    } else {
                        // Any other server code shows the server's msg and leaves the list and
                        // page index as they were.
                        ToastUtils.showRoundRectToast("获取列表数据失败: " + resp.msg);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }


                } else {
                    ToastUtils.showRoundRectToast("获取列表数据失败");
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }

                // Cleared for every parsed outcome so later pulls are accepted. An error code or an
                // unparsable body has stopped the running indicator above.
                mIsReqListData = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                ZyUtils.getInstance().insertLog("requestIndoorListData", "onFailure statusCode = " + statusCode + ", errorResponse = " + errorResponse + ", throwable = " + throwable.getMessage());
                ToastUtils.showRoundRectToast("获取列表数据失败：" + throwable.getMessage());
                // mCurPageIndex is left unchanged, so a retry asks for the same page. The running
                // indicator is stopped; a load-more asks for page 1 too while the first page has
                // not loaded.
                if (!refreshLayout.isLoading()) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                mIsReqListData = false;
            }
        });
    }

    /**
     * A repeat of the current word is ignored. A new word, including an empty one that clears the
     * search, restarts from the first page, and the list is replaced when that page arrives.
     */
    public void searchBykeyword(String searchStr) {
        ZyUtils.getInstance().insertLog("searchBykeyword", "searchStr = " + searchStr);
        if (mLastSearchWord.equals(searchStr)) {
            return;
        }

        mLastSearchWord = searchStr;
        mCurPageIndex = OverallData.DEFAULT_REQ_PAGE_NUM;

        requestIndoorListData();
    }
}
