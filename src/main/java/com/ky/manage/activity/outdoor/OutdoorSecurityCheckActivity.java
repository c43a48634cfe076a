/*
 * A paged list of outdoor inspection records with pull-to-refresh and load-more. mCurPageIndex
 * holds the next page to request, and refresh resets it to the default page. mIsReqListData stops
 * overlapping requests. The first page replaces the list and later pages append, and mCurListCnt
 * compared with response.total decides when paging ends. Tapping a row opens
 * OutdoorDetailActivity, and the submit button opens the add-record form.
 */
package com.ky.manage.activity.outdoor;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ky.manage.BaseApplication;
import com.ky.manage.R;
import com.ky.manage.adapter.OutdoorModifyTabAdapter;
import com.ky.manage.base.BaseActivity;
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

/**
 * 户外安检
 */
public class OutdoorSecurityCheckActivity extends BaseActivity {

	private RefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private ImageView mToTopIv;

	/**
	 * Advanced only after a page succeeds and rows remain. After a failure it stays put, so the
	 * next load retries the same page.
	 */
	private int mCurPageIndex = OverallData.DEFAULT_REQ_PAGE_NUM;
	private OutdoorModifyTabAdapter mAdapter;
	/**
	 * Set just before the request and cleared in both callbacks. Refresh and load-more return
	 * early while it is true.
	 */
	private boolean mIsReqListData = false;
	/**
	 * Running count of rows received, compared against the server's total.
	 */
	private int mCurListCnt;//获取到的列表总数

	@Override
	protected int getLayoutId() {
		return R.layout.activity_outdoor_security_check;
	}

	@Override
	protected void initView() {
		findTextView(R.id.page_title_tv, "户外巡检");
		findView(R.id.back_iv, v -> finish());
		findView(R.id.submit_check_log, v -> {
			toActivity(new Intent(this, OutdoorAddSecurityCheckActivity.class));
		});
		// Scrolls back to the first row and hides the button again.
		mToTopIv = findView(R.id.to_top_iv, v -> {
			recyclerView.smoothScrollToPosition(0);
			mToTopIv.setVisibility(View.GONE);
		});

		recyclerView = findView(R.id.recyclerView);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.addItemDecoration(new RecycleViewDivider(
				OutdoorSecurityCheckActivity.this, LinearLayoutManager.VERTICAL, ScreenUtils.dp2px(10.0F), getColor(R.color.gray_light)));
		mAdapter = new OutdoorModifyTabAdapter(OutdoorSecurityCheckActivity.this, R.layout.layout_outdoor_modify_item, new ArrayList<>());
		mAdapter.setOnItemClickListener((adapter, view, position) -> OutdoorDetailActivity.toDetailPage(OutdoorSecurityCheckActivity.this, mAdapter.getItem(position)));
		recyclerView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		refreshLayout = findView(R.id.refreshLayout);
		refreshLayout.setRefreshHeader(new ClassicsHeader(this));
		refreshLayout.setRefreshFooter(new ClassicsFooter(this));
		refreshLayout.autoRefresh();
		refreshLayout.setOnRefreshListener(refreshLayout12 -> {
			if (mIsReqListData) return;
			mCurPageIndex = OverallData.DEFAULT_REQ_PAGE_NUM;
			requestOutdoorSecurityCheckListData();
		});
		refreshLayout.setOnLoadMoreListener(refreshLayout1 -> {
			if (mIsReqListData) return;
			// The button appears only once the next page index is above 2, meaning several pages
			// have already been loaded.
			mToTopIv.setVisibility(mCurPageIndex <= 2 ? View.GONE : View.VISIBLE);
			requestOutdoorSecurityCheckListData();
		});
	}

	/**
	 * Drops any old rows before showing the empty-data layout, so stale items don't sit beside it.
	 */
	private void showEmptyView() {
		mAdapter.getData().clear();
		mAdapter.setEmptyView(R.layout.layout_empty_data);
		mAdapter.notifyDataSetChanged();
	}

	private void requestOutdoorSecurityCheckListData() {
		// With no logged-in user or no network, both indicators are stopped because either gesture
		// may have started this call.
		if (BaseApplication.getLoginUserInfo() == null) {
			refreshLayout.finishRefresh();
			refreshLayout.finishLoadMore();
			return;
		}
		if (!ZyUtils.getInstance().isNetConnected()) {
			refreshLayout.finishRefresh();
			refreshLayout.finishLoadMore();
			return;
		}

		mIsReqListData = true;
		RequestParams httpParams = new RequestParams();//上传给服务器的参数
		httpParams.put("pageNum", mCurPageIndex);
		httpParams.put("pageSize", OverallData.REQ_PAGE_CNT);
		ZyUtils.getInstance().insertLog("requestOutdoorSecurityCheckListData", "req mCurPageIndex = " + mCurPageIndex + ", httpParams = " + ObjectUtil.objectToString(httpParams));
		AsyncHttpUtils.getInstance().get(BusinessHttpReqUtils.SERVICE_DOMAIN + "/appApi/getOutdoorList", httpParams, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d("OutdoorSecurityCheck", "requestOutdoorSecurityCheckListData onSuccess response = " + responseString);
				OutdoorMendListResp response = BusinessHttpReqUtils.getInstance().parseJsonObj(responseString, OutdoorMendListResp.class);
				if (response != null) {
					if (response.code == 200) {
						int curPageDataCnt = response.rows == null ? 0 : response.rows.size();
						ZyUtils.getInstance().insertLog("requestOutdoorSecurityCheckListData", "onSuccess mCurPageIndex = " + mCurPageIndex + ", curPageDataCnt = " + curPageDataCnt);
						// Worked example: if total is 25 and the first page returns 10 rows, 10 <
						// 25 so the index advances. Further pages of 10 and 5 bring the count to
						// 25, and paging ends.
						if (mCurPageIndex == OverallData.DEFAULT_REQ_PAGE_NUM) {
							mAdapter.setList(curPageDataCnt == 0 ? new ArrayList<>() : response.rows);
							mCurListCnt = curPageDataCnt;
							if (mCurListCnt == 0 || mCurListCnt >= response.total) {
								// A first page with zero rows also ends paging, then clears the
								// list and shows the empty layout.
								refreshLayout.finishRefreshWithNoMoreData();//第一页已包含全部数据
								if (mCurListCnt == 0) {
									showEmptyView();
								}
							} else {
								refreshLayout.finishRefresh();
								mCurPageIndex++;
							}
						} else {
							if (curPageDataCnt > 0) {
								mAdapter.addData(response.rows);
							}
							mCurListCnt += curPageDataCnt;
							// An empty later page ends paging even when the count is still below
							// total.
							if (curPageDataCnt == 0 || mCurListCnt >= response.total) {
								refreshLayout.finishLoadMoreWithNoMoreData();
								ZyUtils.getInstance().insertLog("requestOutdoorSecurityCheckListData", "没有更多数据");
							} else {
								refreshLayout.finishLoadMore();
								mCurPageIndex++;
								ZyUtils.getInstance().insertLog("requestOutdoorSecurityCheckListData", "有更多数据");
							}
						}
					} else if (response.code == OverallData.CODE_LOGIN_INVALID) {
						// An expired login starts an automatic re-login. The list is not requested
						// again from here.
						BusinessHttpReqUtils.getInstance().autoPwdLogin(mCurActivity);
					} else {
						ToastUtils.showRoundRectToast("获取列表数据失败: " + response.msg);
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

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
				ZyUtils.getInstance().insertLog("requestOutdoorSecurityCheckListData", "onFailure statusCode = " + statusCode + ", errorResponse = " + errorResponse + ", throwable = " + throwable.getMessage());
				ToastUtils.showRoundRectToast("获取列表数据失败：" + throwable.getMessage());
				// Infers which gesture made the request from the page index: the default page
				// means a refresh, any later page means load-more.
				if (mCurPageIndex == OverallData.DEFAULT_REQ_PAGE_NUM) {
					refreshLayout.finishRefresh();
				} else {
					refreshLayout.finishLoadMore();
				}
				mIsReqListData = false;
			}
		});
	}

	@Override
	protected void initData() {

	}
}
