/*
 * Shows a list of notices of one type, with the page title and notice type taken from the "title"
 * and "type" intent extras. initView builds the vertical list with an empty-state view and sets up
 * pull-to-refresh. Its listener calls reqMsgListInfoData, which queries the notice endpoint for
 * that type. parseMsgList2MsgModel converts the returned rows into MsgCenterItemModel entries and
 * replaces the adapter contents. The mIsReqListData flag is shared by the request and both of its
 * callbacks to keep a single request in flight.
 */
package com.ky.manage.activity.msg;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ky.manage.R;
import com.ky.manage.adapter.MsgDetailAdapter;
import com.ky.manage.base.BaseActivity;
import com.ky.manage.constant.OverallData;
import com.ky.manage.model.MsgCenterItemModel;
import com.ky.manage.model.response.MsgListResp;
import com.ky.manage.ui.RecycleViewDivider;
import com.ky.manage.utils.ScreenUtils;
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

/**
 * 消息列表
 */
public class MsgListActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private MsgDetailAdapter mMsgDetailAdapter;
    private String title;
    private String type;
    /**
     * Set when a request starts and cleared in both callbacks, so refreshes fired while a request
     * is pending are ignored.
     */
    private boolean mIsReqListData = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_msg_list;
    }

    @Override
    protected void initView() {
        findView(R.id.back_iv,view -> finish());

        RecyclerView recyclerView = findView(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager  = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // A 3dp divider is drawn between rows.
        recyclerView.addItemDecoration(new RecycleViewDivider(mCurActivity, RecyclerView.VERTICAL, ScreenUtils.dp2px(3.0F), mCurActivity.getColor(R.color.gray_light)));
        mMsgDetailAdapter = new MsgDetailAdapter(R.layout.layout_msg_detail_item,new ArrayList<>());
        // The empty layout shows whenever the adapter's list is empty, including after a refresh
        // that returns no rows.
        mMsgDetailAdapter.setEmptyView(R.layout.layout_empty_data);
        recyclerView.setAdapter(mMsgDetailAdapter);
        mMsgDetailAdapter.notifyDataSetChanged();

        refreshLayout = findView(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(MsgListActivity.this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(MsgListActivity.this));
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            reqMsgListInfoData();
        });
        refreshLayout.setEnableLoadMore(false);

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if(intent!=null){
            title = intent.getStringExtra("title");
            type = intent.getStringExtra("type");
        }
        Log.d("appdev","title = "+title +", type = "+ type);
        // Falls back to 消息列表 when the title extra is missing or empty.
        findTextView(R.id.page_title_tv, TextUtils.isEmpty(title)?"消息列表":title);
    }


    /**
     * Returns at once while an earlier request is still running. Otherwise it marks a request as
     * active and sends one.
     */
    private void reqMsgListInfoData() {
        if(mIsReqListData){
            return;
        }
        mIsReqListData = true;
        String path = BusinessHttpReqUtils.SERVICE_DOMAIN + "/appApi/getNoticeList";
        RequestParams requestParams = new RequestParams();
        // Fixed filters go with every request; only noticeType varies, taken from the intent's
        // type extra.
        requestParams.put("isRead",1);
        requestParams.put("status",0);
        requestParams.put("noticeType",type);
        AsyncHttpUtils.getInstance().get(path, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ZyUtils.getInstance().insertLog("reqMsgListInfoData", "onFailure statusCode = " + statusCode + ", errorResponse = " + responseString+", throwable = "+throwable.getMessage());
                ToastUtils.showRoundRectToast("获取消息列表数据失败："+throwable.getMessage());
                // Failure closes the refresh with the no-more-data state, while success uses a
                // plain finishRefresh.
                refreshLayout.finishRefreshWithNoMoreData();
                mIsReqListData = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                ZyUtils.getInstance().insertLog("reqMsgListInfoData", "onSuccess statusCode = " + statusCode + ", responseString = " + responseString);
                MsgListResp msgListResp = BusinessHttpReqUtils.getInstance().parseJsonObj(responseString,MsgListResp.class);
                // A null parse result only shows a toast. The list keeps its previous contents
                // because setList is not reached.
                if(msgListResp!=null){
                    if(msgListResp.code == 200){
                        parseMsgList2MsgModel(msgListResp.rows);
                    }else if(msgListResp.code == OverallData.CODE_LOGIN_INVALID){
                        BusinessHttpReqUtils.getInstance().autoPwdLogin(mCurActivity);
                    }else{
                        ToastUtils.showRoundRectToast("获取消息列表数据失败: "+msgListResp.msg);
                    }
                }else{
                    ToastUtils.showRoundRectToast("获取消息列表数据失败");
                }
                // Reached on every success branch, so the indicator always closes and the guard
                // flag is always cleared.
                refreshLayout.finishRefresh();
                mIsReqListData = false;
            }
        });
    }

    private void parseMsgList2MsgModel(List<MsgListResp.MsgItemInfo> rowsList) {
        List<MsgCenterItemModel> msgItemList = new ArrayList<>();
        // An empty or null list clears the messages shown before.
        if(rowsList!=null&&!rowsList.isEmpty()){
            MsgCenterItemModel itemModel;
            for (MsgListResp.MsgItemInfo msgItemInfo: rowsList) {
                // Each row becomes its own model. The date shown is the notice's updateTime, and
                // rows keep the server's order.
                itemModel = new MsgCenterItemModel();
                itemModel.content = msgItemInfo.noticeContent;
                itemModel.date = msgItemInfo.updateTime;
                itemModel.type = msgItemInfo.noticeType;
                itemModel.title = msgItemInfo.noticeTitle;

                msgItemList.add(itemModel);
            }
        }
        mMsgDetailAdapter.setList(msgItemList);
    }
}
