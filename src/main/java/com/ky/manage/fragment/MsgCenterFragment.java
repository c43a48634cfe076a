/*
 * Shows the message center tab as two fixed rows, system notices and system announcements. Each
 * row holds a count and the title of the last matching notice from the server's list. A
 * pull-to-refresh, started once automatically, calls reqMsgListInfoData. On success,
 * parseMsgList2MsgModel rebuilds both rows, stores their sum in OverallData.sMsgCnt and posts a
 * MsgCntChangeEvent. Load-more is off and the request sends no page parameters. Tapping a row
 * opens MsgListActivity with that row's type and title.
 */
package com.ky.manage.fragment;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jpeng.jptabbar.JPTabBar;
import com.ky.manage.R;
import com.ky.manage.activity.msg.MsgListActivity;
import com.ky.manage.adapter.MsgCenterAdapter;
import com.ky.manage.base.BaseFragment;
import com.ky.manage.constant.OverallData;
import com.ky.manage.model.MsgCenterItemModel;
import com.ky.manage.model.MsgCntChangeEvent;
import com.ky.manage.model.response.MsgListResp;
import com.ky.manage.utils.ToastUtils;
import com.ky.manage.utils.ZyUtils;
import com.ky.manage.utils.http.AsyncHttpUtils;
import com.ky.manage.utils.http.BusinessHttpReqUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 消息页面
 */
public class MsgCenterFragment extends BaseFragment {
    private MsgCenterAdapter mMsgCenterAdapter;
    /**
     * Set while a request is running; reqMsgListInfoData returns at once while it is set.
     */
    private boolean mIsReqListData = false;
    private JPTabBar mTabBar;
    private RefreshLayout refreshLayout;

    @Override
    protected int layoutId() {
        return R.layout.layout_msg_center_fragment;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view) {
        RecyclerView recyclerView = findView(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        mMsgCenterAdapter = new MsgCenterAdapter(R.layout.layout_msg_center_item, new ArrayList<>());
        // The empty layout shows only until the first successful answer, because every success
        // sets two rows.
        mMsgCenterAdapter.setEmptyView(R.layout.layout_empty_data);
        mMsgCenterAdapter.setOnItemClickListener((adapter, view1, position) -> {
            jump2MsgListPage(position);
        });
        recyclerView.setAdapter(mMsgCenterAdapter);
        mMsgCenterAdapter.notifyDataSetChanged();

        refreshLayout = findView(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(refreshLayout -> reqMsgListInfoData());
        refreshLayout.setEnableLoadMore(false);
    }


    /**
     * 获取消息列表数据
     */
    private void reqMsgListInfoData() {
        // The guard sits inside the method, so every caller is covered. A skipped pull is finished
        // by the running request's callback.
        if (mIsReqListData) {
            return;
        }
        mIsReqListData = true;

        RequestParams httpParams = new RequestParams();

        // Fixed filter values; no paging parameters are sent.
        httpParams.put("isRead", 1);
        httpParams.put("status", 0);

        AsyncHttpUtils.getInstance().get(BusinessHttpReqUtils.SERVICE_DOMAIN + "/appApi/getNoticeList", httpParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ZyUtils.getInstance().insertLog("reqMsgListInfoData", "onSuccess statusCode = " + statusCode + ", responseString = " + responseString);
                MsgListResp msgListResp = BusinessHttpReqUtils.getInstance().parseJsonObj(responseString, MsgListResp.class);
                if (msgListResp != null) {
                    if (msgListResp.code == 200) {
                        parseMsgList2MsgModel(msgListResp.rows);
                    } else if (msgListResp.code == OverallData.CODE_LOGIN_INVALID) {
                        BusinessHttpReqUtils.getInstance().autoPwdLogin(mContext);
                    } else {
                        ToastUtils.showRoundRectToast("获取消息列表数据失败: " + msgListResp.msg);
                    }
                } else {
                    ToastUtils.showRoundRectToast("获取消息列表数据失败");
                }

                // Every parsed outcome, success or not, stops the refresh indicator and clears the
                // flag.
                refreshLayout.finishRefresh();
                mIsReqListData = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                ZyUtils.getInstance().insertLog("reqMsgListInfoData", "onFailure statusCode = " + statusCode + ", errorResponse = " + errorResponse + ", throwable = " + throwable.getMessage());
                ToastUtils.showRoundRectToast("获取消息列表数据失败：" + throwable.getMessage());
                // A network failure keeps the rows already shown and the count in OverallData.
                refreshLayout.finishRefreshWithNoMoreData();
                mIsReqListData = false;
            }
        });
    }

    private void parseMsgList2MsgModel(List<MsgListResp.MsgItemInfo> msgList) {
        // Both rows are always built, so the adapter gets exactly two items even for a null or
        // empty list. In that case the counts are zero and the content is empty.
        List<MsgCenterItemModel> list = new ArrayList<>();

        // 系统通知
        MsgCenterItemModel noticeModel = new MsgCenterItemModel();
        noticeModel.content = "";
        noticeModel.date = "";
        noticeModel.type = "1";
        noticeModel.title = "系统通知";
        list.add(noticeModel);

        // 系统公告
        MsgCenterItemModel annoModel = new MsgCenterItemModel();
        annoModel.content = "";
        annoModel.date = "";
        annoModel.type = "2";
        annoModel.title = "系统公告";
        list.add(annoModel);

        if (msgList != null && !msgList.isEmpty()) {
            // Example: notices of types "1", "2", "1" give the notice row a count of 2 and the
            // title of the third item. The announcement row gets a count of 1, and sMsgCnt becomes
            // 3. Any other type is skipped.
            for (MsgListResp.MsgItemInfo msgItemInfo : msgList) {
                if ("1".equals(msgItemInfo.noticeType)) {
                    noticeModel.content = msgItemInfo.noticeTitle;
                    noticeModel.cnt++;
                } else if ("2".equals(msgItemInfo.noticeType)) {
                    annoModel.content = msgItemInfo.noticeTitle;
                    annoModel.cnt++;
                }
            }
        }

        // Set before the event is posted. The event is built with no values, so a subscriber gets
        // the new total from this field.
        OverallData.sMsgCnt = noticeModel.cnt + annoModel.cnt;

        mMsgCenterAdapter.setList(list);

        EventBus.getDefault().post(new MsgCntChangeEvent());
    }

    private void jump2MsgListPage(int position) {
        // The row is read from the adapter at click time, so it matches the current list.
        MsgCenterItemModel info = mMsgCenterAdapter.getItem(position);
        Intent intent = new Intent(mContext, MsgListActivity.class);
        // type is the string "1" or "2" set in parseMsgList2MsgModel.
        intent.putExtra("type", info.type);
        intent.putExtra("title", info.title);

        toActivity(intent);
    }
}
