/*
 * Shows a paged list of emergency records of one type, with pull-to-refresh, load-more, a publish
 * entry and a jump into each record's detail. initData picks the endpoint and title from the
 * "type" extra, then starts an automatic refresh. Refresh resets mCurPageIndex to the first page,
 * while load-more keeps it, and both then call requestListData. mIsReqListData blocks overlapping
 * requests, and mCurListCnt counts the rows loaded so far for comparison with the server's total.
 * The page index moves forward only after a page succeeds and more rows remain.
 */
package com.ky.manage.activity.emergency;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ky.manage.R;
import com.ky.manage.adapter.EmergencyInfoAdapter;
import com.ky.manage.base.BaseActivity;
import com.ky.manage.constant.OverallData;
import com.ky.manage.model.response.EmergencyInfoListResp;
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

public class EmergencyListActivity extends BaseActivity {

    /**
     * Static launcher; the "type" extra decides the endpoint, the title and the type passed on to
     * detail and publish.
     */
    public static void toEmergencyListActivity(BaseActivity ctx, int type) {
        Intent intent = new Intent(ctx, EmergencyListActivity.class);
        intent.putExtra("type", type);
        ctx.toActivity(intent);
    }

    public String mServiceApi;
    public int mType;
    public String mPageTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_emergency_list;
    }

    @Override
    protected void initView() {
        findView(R.id.back_iv, view -> finish());
        // The publish screen receives the same type, so it works on the same kind of record as
        // this list.
        findView(R.id.publish_iv, view -> {
           EmergencyPublishActivity.toEmergencyPublishActivity(this, mType);
        });
        // The button hides itself after scrolling to the top; load-more shows it again.
        mToTopIv = findView(R.id.to_top_iv, view -> {
            recyclerView.smoothScrollToPosition(0);
            mToTopIv.setVisibility(View.GONE);
        });
        recyclerView = findView(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mCurActivity);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new RecycleViewDivider(mCurActivity, LinearLayoutManager.VERTICAL, ScreenUtils.dp2px(10), mCurActivity.getColor(R.color.gray_light)));

        mEmergencyAdapter = new EmergencyInfoAdapter(mCurActivity, R.layout.layout_emergency_item, new ArrayList<>());
        // Looks up the clicked item's id with getEmergencyId and ignores items without a usable
        // id. mType is forwarded so the detail screen calls the matching endpoint.
        mEmergencyAdapter.setOnItemClickListener((adapter, view, position) -> {
            String id = getEmergencyId(mEmergencyAdapter.getItem(position));
            if (TextUtils.isEmpty(id)) {
                return; // no id
            }
            EmergencyDetailActivity.toEmergencyDetailActivity(this,
                    id, mType);
        });
        recyclerView.setAdapter(mEmergencyAdapter);
        mEmergencyAdapter.notifyDataSetChanged();
        refreshLayout = findView(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(mCurActivity));
        refreshLayout.setRefreshFooter(new ClassicsFooter(mCurActivity));
        // Refresh is ignored while a request is in flight; otherwise it restarts from the first
        // page.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            if (mIsReqListData) {
                return;
            }
            mCurPageIndex = OverallData.DEFAULT_REQ_PAGE_NUM;
            requestListData();
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            if (mIsReqListData) {
                return;
            }
            // 滚动到第3页时展示回到顶部按钮
            mToTopIv.setVisibility(mCurPageIndex > 2 ? View.VISIBLE : View.GONE);
            requestListData();
        });
    }

    /**
     * Precedence is publicizeId, then recordId, then faultId. Empty or literal "null" values are
     * skipped, and a null item gives "".
     */
    private String getEmergencyId(EmergencyInfoListResp.EmergencyInfo item) {
        if (item == null) {
            return "";
        }
        if (!TextUtils.isEmpty(item.publicizeId)
                && !"null".equals(item.publicizeId)) {
            return item.publicizeId;
        }
        if (!TextUtils.isEmpty(item.recordId)
                && !"null".equals(item.recordId)) {
            return item.recordId;
        }
        if (!TextUtils.isEmpty(item.faultId)
                && !"null".equals(item.faultId)) {
            return item.faultId;
        }
        return "";
    }

    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private EmergencyInfoAdapter mEmergencyAdapter;

    private ImageView mToTopIv;

    @Override
    protected void initData() {
        // A missing "type" extra falls back to the training type.
        mType = getIntent().getIntExtra("type", OverallData.Emergency_Pei_Xun);
        mServiceApi = "";
        switch (mType) {
            case OverallData.Emergency_Pei_Xun: // 应急培训
                mServiceApi = "/appApi/trainingList";
                mPageTitle = "应急培训";
                break;

            case OverallData.Emergency_Yan_Lian: // 应急演练
                mServiceApi = "/appApi/dirllList";
                mPageTitle = "应急演练";
                break;

            case OverallData.Emergency_Xuan_Chuan: // 应急宣传
                mServiceApi = "/appApi/publicizeList";
                mPageTitle = "应急宣传";
                break;

            case OverallData.Emergency_Shi_Gu_Deal: // 事故处理
                mServiceApi = "/appApi/getFaultList";
                mPageTitle = "事故处理记录";
                break;
        }

        findTextView(R.id.page_title_tv, mPageTitle);
        // The automatic refresh fires the refresh listener, which loads the first page.
        refreshLayout.autoRefresh();
    }

    private void requestListData() {
        // With no network, both indicators stop and the method returns without showing a toast or
        // setting mIsReqListData.
        if (!ZyUtils.getInstance().isNetConnected()) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            return;
        }
        // Set before sending and cleared at the end of both callbacks, so the refresh and
        // load-more listeners skip calls while this request is pending.
        mIsReqListData = true;
        RequestParams httpParams = new RequestParams();
        httpParams.put("pageNum", mCurPageIndex);
        httpParams.put("pageSize", OverallData.REQ_PAGE_CNT);
        ZyUtils.getInstance().insertLog("requestListData", "req mCurPageIndex = "+mCurPageIndex
                                                    +", httpParams = "+ObjectUtil.objectToString(httpParams));
        AsyncHttpUtils.getInstance().get(BusinessHttpReqUtils.SERVICE_DOMAIN + mServiceApi, httpParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                ZyUtils.getInstance().insertLog("requestListData", "onFailure statusCode = " + statusCode
                                                + ", errorResponse = " + errorResponse+", throwable = "+throwable.getMessage());
                ToastUtils.showRoundRectToast("获取列表数据失败："+throwable.getMessage());
                // A request for the first page came from refresh, so only the refresh indicator is
                // stopped; any other page stops load-more.
                if (mCurPageIndex == OverallData.DEFAULT_REQ_PAGE_NUM) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                mIsReqListData = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("AppDebug", "requestListData onSuccess rsp = "+responseString);
                EmergencyInfoListResp response = BusinessHttpReqUtils.getInstance().parseJsonObj(responseString, EmergencyInfoListResp.class);
                if (response != null) {
                    if (response.code == 200) {
                        // A null rows list counts as zero rows.
                        int curPageDataCnt = (response.rows == null ? 0 : response.rows.size());
                        ZyUtils.getInstance().insertLog("requestListData", "onSuccess mCurPageIndex = "+mCurPageIndex
                                                            +", curPageDataCnt = "+curPageDataCnt);
                        // 刷新或请求更多数据
                        if (mCurPageIndex == OverallData.DEFAULT_REQ_PAGE_NUM) {
                            // The first page replaces the adapter's list instead of appending,
                            // which discards rows from any earlier loads.
                            mEmergencyAdapter.setList(curPageDataCnt == 0 ? new ArrayList<>() : response.rows);
                            mCurListCnt = curPageDataCnt;
                            // An empty first page, or one that already holds every row, disables
                            // further loading; an empty page also shows the empty view.
                            if ((mCurListCnt == 0) || (mCurListCnt >= response.total)) {
                                refreshLayout.finishRefreshWithNoMoreData();
                                if (mCurListCnt == 0) {
                                    showEmptyView();
                                }
                            } else {
                                refreshLayout.finishRefresh();
                                mCurPageIndex++;
                            }
                        } else {
                            // Later pages are appended, and the running count grows by the size of
                            // this page only.
                            if (curPageDataCnt > 0) {
                                mEmergencyAdapter.addData(response.rows);
                            }
                            mCurListCnt += curPageDataCnt;

                            if ((curPageDataCnt == 0) || (mCurListCnt >= response.total)) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                                ZyUtils.getInstance().insertLog("requestListData", "没有更多数据");
                            } else {
                                refreshLayout.finishLoadMore();
                                mCurPageIndex++;
                                ZyUtils.getInstance().insertLog("requestListData", "有更多数据");
                            }
                        }
                    } else if (response.code == OverallData.CODE_LOGIN_INVALID) {
                        BusinessHttpReqUtils.getInstance().autoPwdLogin(mCurActivity);
                    } else {
                        ToastUtils.showRoundRectToast("获取列表数据失败: "+response.msg);
                    }
                } else {
                    ToastUtils.showRoundRectToast("获取列表数据失败");
                }
                if (response == null || response.code != 200) {
                    // The caller may be refresh or load-more, so both indicators are stopped.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
                mIsReqListData = false;
            }
        });
    }

    /**
     * Running count of rows shown, compared against response.total to decide whether more pages
     * exist.
     */
    private int mCurListCnt;
    private int mCurPageIndex = OverallData.DEFAULT_REQ_PAGE_NUM;
    private boolean mIsReqListData = false;

    /**
     * Clears the adapter's backing list and sets the empty-data layout, then redraws so the
     * placeholder appears.
     */
    private void showEmptyView() {
        mEmergencyAdapter.getData().clear();
        mEmergencyAdapter.setEmptyView(R.layout.layout_empty_data);
        mEmergencyAdapter.notifyDataSetChanged();
    }
}
