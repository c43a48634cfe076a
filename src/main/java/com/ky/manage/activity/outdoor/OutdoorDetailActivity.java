/*
 * Shows one outdoor record that toDetailPage passes as a Serializable extra. Static fields come
 * straight from the record, the picture grid is built from its docList, and the checklist is
 * fetched from the server by lineId on each pull-to-refresh. initData stops right after reading
 * the extra if it is absent, so no listener, grid or request is set up. Each successful response
 * rebuilds checkListViewGroup from scratch.
 */
package com.ky.manage.activity.outdoor;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ky.manage.R;
import com.ky.manage.adapter.PicShowAdapter;
import com.ky.manage.base.BaseActivity;
import com.ky.manage.model.response.OutdoorCheckItemListResp;
import com.ky.manage.model.response.OutdoorMendListResp;
import com.ky.manage.ui.CheckItemView;
import com.ky.manage.utils.ToastUtils;
import com.ky.manage.utils.ZyUtils;
import com.ky.manage.utils.http.BusinessHttpReqUtils;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class OutdoorDetailActivity extends BaseActivity {

	private RefreshLayout refreshLayout;
	private RecyclerView picListView;
	private TextView checkPersonNameTv;
	private TextView checkPersonTelTv;
	private TextView finishTimeTv;
	private TextView reportAddressTv;
	private CheckItemView isNormalCheckItemView;
	private CheckItemView isMendCheckItemView;
	private LinearLayout checkListViewGroup;

	private OutdoorMendListResp.OutdoorMendInfo outdoorMendInfo;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_outdoor_detail;
	}

	/**
	 * The "outdoorMendInfo" key must match the one initData reads back. The record travels as a
	 * Serializable copy.
	 */
	public static void toDetailPage(BaseActivity baseActivity, OutdoorMendListResp.OutdoorMendInfo item) {
		Intent intent = new Intent(baseActivity, OutdoorDetailActivity.class);
		intent.putExtra("outdoorMendInfo", item);
		baseActivity.toActivity(intent);
	}

	@Override
	protected void initView() {
		findView(R.id.back_iv, v -> finish());
		refreshLayout = findView(R.id.refreshLayout);
		checkPersonNameTv = findView(R.id.check_name_tv);
		checkPersonTelTv = findView(R.id.tel_tv);
		finishTimeTv = findView(R.id.finish_time_tv);
		reportAddressTv = findView(R.id.report_address_tv);
		isNormalCheckItemView = findView(R.id.is_normal_check_item_view);
		isMendCheckItemView = findView(R.id.is_mend_check_item_view);
		picListView = findView(R.id.pic_list_view);
		checkListViewGroup = findView(R.id.check_list_ll);

	}

	@Override
	protected void initData() {
		outdoorMendInfo = (OutdoorMendListResp.OutdoorMendInfo) getIntent().getSerializableExtra("outdoorMendInfo");
		// With no record the page keeps its blank layout and the refresh listener is never
		// attached, so reqOutdoorCheckListInfo cannot run.
		if (outdoorMendInfo == null) return;
		findTextView(R.id.page_title_tv, outdoorMendInfo.lineName);
		checkPersonNameTv.setText(outdoorMendInfo.checkPersonName);
		checkPersonTelTv.setText(outdoorMendInfo.checkPersonTel);
		finishTimeTv.setText(outdoorMendInfo.finishTime);
		isNormalCheckItemView.setLabelTxt("是否正常");
		// Only status "0" shows 是; every other value, null included, shows 否.
		isNormalCheckItemView.setStateTxt("0".equals(outdoorMendInfo.status) ? "是" : "否");
		isNormalCheckItemView.setShowArrowRightIv(false);
		isMendCheckItemView.setLabelTxt("是否整改");
		isMendCheckItemView.setStateTxt("0".equals(outdoorMendInfo.isMend) ? "是" : "否");
		isMendCheckItemView.setShowArrowRightIv(false);

		refreshLayout.setRefreshHeader(new ClassicsHeader(this));
		refreshLayout.setRefreshFooter(new ClassicsFooter(this));
		refreshLayout.autoRefresh();
		// Load-more is off because the checklist arrives whole in one response.
		refreshLayout.setEnableLoadMore(false);
		refreshLayout.setOnRefreshListener(refreshLayout -> {
			reqOutdoorCheckListInfo();
		});
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
		picListView.setLayoutManager(gridLayoutManager);
		// A null docList becomes an empty list, so the adapter always receives a list. The grid
		// shows 4 pictures per row.
		PicShowAdapter picShowAdapter = new PicShowAdapter(R.layout.layout_pic_show_item, outdoorMendInfo.docList == null ? new ArrayList<>() : outdoorMendInfo.docList);
		picListView.setAdapter(picShowAdapter);
		picShowAdapter.notifyDataSetChanged();

	}

	/**
	 * Fetches the checklist for the record's lineId. Without a network connection it only stops
	 * the refresh spinner and keeps the rows already shown.
	 */
	private void reqOutdoorCheckListInfo() {
		if (!ZyUtils.getInstance().isNetConnected()) {
			refreshLayout.finishRefresh();
			return;
		}
		BusinessHttpReqUtils.getInstance().requestOutdoorCheckItemListInfo(outdoorMendInfo.lineId, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				ZyUtils.getInstance().insertLog("getProjectList", "onSuccess statusCode = " + statusCode + ", responseString = " + responseString);
				refreshLayout.finishRefresh();
				// Only an HTTP 200 whose parsed body also carries code 200 reaches
				// initCheckListResult. A parse failure, a non-200 body code or a non-200 status
				// all show the same toast, and the spinner has already been stopped above.
				if (statusCode == 200) {
					OutdoorCheckItemListResp checkProjectResp = BusinessHttpReqUtils.getInstance().parseJsonObj(responseString, OutdoorCheckItemListResp.class);
					if (checkProjectResp != null) {
						if (checkProjectResp.code == 200) {
							//检测项目数据
							initCheckListResult(checkProjectResp.data);
						} else {
							ToastUtils.showRoundRectToast("服务器异常，获取检测项目失败");
						}
					} else {
						ToastUtils.showRoundRectToast("服务器异常，获取检测项目失败");
					}
				} else {
					ToastUtils.showRoundRectToast("服务器异常，获取检测项目失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ZyUtils.getInstance().insertLog("getProjectList", "onFailure statusCode = " + statusCode + ", responseString = " + responseString);
				ToastUtils.showRoundRectToast("服务器异常，获取检测项目失败");
				refreshLayout.finishRefresh();
			}
		});
	}

	/**
	 * Clears the group first so repeated refreshes don't stack duplicate rows. A null or empty
	 * list leaves it empty.
	 */
	private void initCheckListResult(List<OutdoorCheckItemListResp.CheckItemInfo> checkItemList) {
		this.checkListViewGroup.removeAllViews();
		if (checkItemList == null || checkItemList.isEmpty()) return;
		for (int i = 0; i < checkItemList.size(); i++) {
			OutdoorCheckItemListResp.CheckItemInfo checkItemInfo = checkItemList.get(i);
			CheckItemView checkItemView = new CheckItemView(this);
			checkItemView.setShowArrowRightIv(false);
			checkItemView.setLabelTxt(checkItemInfo.projectName);
			// Each row shows projectName, with 是 when isQuestion is "0" and 否 otherwise.
			checkItemView.setStateTxt("0".equals(checkItemInfo.isQuestion) ? "是" : "否");
			this.checkListViewGroup.addView(checkItemView);
		}
	}
}
