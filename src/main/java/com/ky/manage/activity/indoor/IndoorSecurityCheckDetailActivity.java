/*
 * Shows the stored result of one indoor safety check, identified by the id passed in the
 * "indoorId" intent extra. initView binds the views, and initData reads the id and sets up the
 * pull-to-refresh layout. The refresh listener calls reqIndoorSecurityCheckDetailInfo, which
 * fetches the record and passes it to initDetailInfoView to fill the text fields, signature image
 * and photo grid. Only after that succeeds does it send a second request for the check items,
 * which initCheckListResult renders as tappable rows. Every response handler touches the views
 * bound in initView, so those views must exist before any request completes.
 */
package com.ky.manage.activity.indoor;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ky.manage.R;
import com.ky.manage.adapter.PicShowAdapter;
import com.ky.manage.base.BaseActivity;
import com.ky.manage.model.response.IndoorCheckItemListResp;
import com.ky.manage.model.response.IndoorMendSecurityDetailResp;
import com.ky.manage.ui.CheckItemView;
import com.ky.manage.utils.ImageLoader.ImageLoaderUtils;
import com.ky.manage.utils.ToastUtils;
import com.ky.manage.utils.ZyUtils;
import com.ky.manage.utils.http.AsyncHttpUtils;
import com.ky.manage.utils.http.BusinessHttpReqUtils;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 室内安检查看详情的结果页面
 */
public class IndoorSecurityCheckDetailActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private String mIndoorId = "";
    private TextView clientNameTv;
    private TextView clientTelTv;
    private TextView brandTv;
    private TextView addressRegionTv;
    private TextView detailAddressTv;
    private TextView idCardTv;
    private TextView emailTv;
    private TextView biLuBrandTv;
    private ImageView signIv;
    private RecyclerView picListRecyclerView;
    private TextView initLevelTv;
    private TextView hiddenDangerLevelTv;
    private LinearLayout checkListViewGroup;

    /**
     * Starts this page for one record. The id is stored under "indoorId", the same key initData
     * reads back.
     */
    public static void toIndoorSecurityDetailPage(BaseActivity parentActivity, String id) {
        Intent intent = new Intent(parentActivity,IndoorSecurityCheckDetailActivity.class);
        intent.putExtra("indoorId",id);
        parentActivity.toActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_indoor_security_check_detail;
    }

    @Override
    protected void initView() {

        findView(R.id.back_iv,view ->{
            finish();
        });

        findTextView(R.id.page_title_tv,"检测记录");
        clientNameTv = findView(R.id.client_name_tv);
        clientTelTv = findView(R.id.client_tel_tv);
        brandTv = findView(R.id.brand_name_tv);
        addressRegionTv = findView(R.id.address_region_tv);
        detailAddressTv = findView(R.id.detail_address_tv);
        idCardTv = findView(R.id.id_card_value_tv);
        emailTv = findView(R.id.email_tv);
        biLuBrandTv = findView(R.id.bi_lu_brand_type_tv);
        signIv = findView(R.id.sign_iv);
        picListRecyclerView = findView(R.id.pic_list_view);
        checkListViewGroup = findView(R.id.check_list_ll);
        initLevelTv = findView(R.id.init_level_tv);
        hiddenDangerLevelTv = findView(R.id.hidden_danger_level_tv);
    }

    @Override
    protected void initData() {
        // Replaces the empty default with the caller's id. getStringExtra gives null when the
        // extra is absent.
        mIndoorId = getIntent().getStringExtra("indoorId");

        refreshLayout = findView(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.autoRefresh();
        // There is only one record to show, so only pull-down refresh is kept and load-more is
        // turned off.
        refreshLayout.setEnableLoadMore(false);

        refreshLayout.setOnRefreshListener(refreshLayout -> {
            reqIndoorSecurityCheckDetailInfo();
        });
    }

    /**
     * Loads the record and then its check items. Without a network connection it only stops the
     * refresh indicator, with no toast and no loading dialog.
     */
    private void reqIndoorSecurityCheckDetailInfo() {
        if(!ZyUtils.getInstance().isNetConnected()){
            refreshLayout.finishRefresh();
            return;
        }

        ZyUtils.getInstance().showLoadingDialog(IndoorSecurityCheckDetailActivity.this,"");

        // The id is a path segment, not a query parameter. For example, id "15" gives
        // SERVICE_DOMAIN + "/appApi/getIndoorInfo/15".
        String infoPath = BusinessHttpReqUtils.SERVICE_DOMAIN + "/appApi/getIndoorInfo";
        infoPath += "/"+mIndoorId;
        AsyncHttpUtils.getInstance().get(infoPath, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Both callbacks stop the refresh indicator and hide the loading dialog first, so
                // neither stays on screen whatever the outcome.
                refreshLayout.finishRefresh();
                ZyUtils.getInstance().hideLoadingDialog();
                ToastUtils.showRoundRectToast("获取数据失败："+responseString);
                ZyUtils.getInstance().insertLog("reqIndoorSecurityCheckDetailInfo", "onFailure statusCode = " + statusCode + ", responseString = " + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                refreshLayout.finishRefresh();
                ZyUtils.getInstance().hideLoadingDialog();
                ZyUtils.getInstance().insertLog("reqIndoorSecurityCheckDetailInfo", "onSuccess statusCode = " + statusCode + ", responseString = " + responseString);
                // Data is shown only when the HTTP status and the code inside the JSON body are
                // both 200. Any other case shows a retry toast and keeps the views as they were.
                if (statusCode == 200) {
                    IndoorMendSecurityDetailResp detailResp = BusinessHttpReqUtils.getInstance().parseJsonObj(responseString, IndoorMendSecurityDetailResp.class);
                    if (detailResp != null && detailResp.code == 200) {
                        IndoorMendSecurityDetailResp.DetailInfo detailInfo = detailResp.data;
                        initDetailInfoView(detailInfo);
                        // The item list is requested only after the details arrive. Its failures
                        // only show a toast, because the refresh and dialog are already closed by
                        // then.
                        BusinessHttpReqUtils.getInstance().requestIndoorCheckItemListInfo(mIndoorId, new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                ZyUtils.getInstance().insertLog("getProjectList", "onFailure statusCode = " + statusCode + ", responseString = " + responseString);
                                ToastUtils.showRoundRectToast("服务器异常，获取检测项目失败");
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                                ZyUtils.getInstance().insertLog("getProjectList", "onSuccess statusCode = " + statusCode + ", responseString = " + responseString);
                                if(statusCode == 200){
                                    IndoorCheckItemListResp itemListResp =  BusinessHttpReqUtils.getInstance().parseJsonObj(responseString,IndoorCheckItemListResp.class);
                                    if(itemListResp!=null&&itemListResp.code==200){
                                        initCheckListResult(itemListResp.rows);
                                    }else{
                                        ToastUtils.showRoundRectToast("服务器异常，获取检测项目失败");
                                    }
                                }else{
                                    ToastUtils.showRoundRectToast("服务器异常，获取检测项目失败");
                                }
                            }
                        });

                    } else {
                        ToastUtils.showRoundRectToast("服务器异常，请稍候重试");
                    }
                } else {
                    ToastUtils.showRoundRectToast("服务器异常，请稍候重试");
                }
            }
        });
    }

    /**
     * Rebuilds the check item rows from scratch. Removing the old rows first stops a repeated
     * refresh from adding duplicates, and a null or empty list leaves the area blank.
     */
    private void initCheckListResult(List<IndoorCheckItemListResp.CheckItemInfo> itemInfoList) {
        checkListViewGroup.removeAllViews();
        if(itemInfoList!=null&&!itemInfoList.isEmpty()){
            for (int i = 0; i < itemInfoList.size(); i++) {
                IndoorCheckItemListResp.CheckItemInfo itemInfo = itemInfoList.get(i);
                CheckItemView itemView = new CheckItemView(IndoorSecurityCheckDetailActivity.this);
                itemView.setLabelTxt(itemInfo.projectName);
                // An isQuestion of "0" shows 是. Any other value, including null, shows 否.
                itemView.setStateTxt("0".equals(itemInfo.isQuestion)?"是":"否");
                // itemInfo is a fresh local in each iteration, so each row's listener opens the
                // item it was built from.
                itemView.setOnClickListener(v -> {
                    IndoorProjectItemInfoActivity.toCheckItemInfoActivity(IndoorSecurityCheckDetailActivity.this,itemInfo);
                });
                checkListViewGroup.addView(itemView);
            }
        }
    }

    private void initDetailInfoView(IndoorMendSecurityDetailResp.DetailInfo detailInfo) {
        // A null payload returns early and keeps whatever an earlier refresh displayed.
        if(detailInfo==null){
            return;
        }

        clientNameTv.setText(detailInfo.clientName);
        clientTelTv.setText(detailInfo.clientTel);
        brandTv.setText(detailInfo.brandName);
        // The region is sent as a comma-joined string, and the commas are stripped for display.
        // For example, "A,B,C" shows as "ABC", while null or empty shows nothing.
        addressRegionTv.setText(!TextUtils.isEmpty(detailInfo.addressList)?detailInfo.addressList.replace(",",""):"");

        detailAddressTv.setText(detailInfo.detailedAddress);
        idCardTv.setText(detailInfo.numberId);
        emailTv.setText(detailInfo.email);
        biLuBrandTv.setText(detailInfo.furnaceCode);

        // The text comes from the response object's display helpers, but the colour comes from the
        // raw level codes through getStateTxtColor.
        initLevelTv.setText(detailInfo.getShowInitLevel());
        initLevelTv.setTextColor(getStateTxtColor(detailInfo.initLevel));

        hiddenDangerLevelTv.setText(detailInfo.getShowHiddenDangerLevel());
        hiddenDangerLevelTv.setTextColor(getStateTxtColor(detailInfo.hiddenDangerLevel));

        // The signature is loaded only when a path is present. Otherwise the image view keeps its
        // current content.
        if(!TextUtils.isEmpty(detailInfo.signPic)){
            ImageLoaderUtils.loadImage(IndoorSecurityCheckDetailActivity.this,detailInfo.signPic,signIv);
        }

        // The photos are laid out in a four-column grid. A new adapter is built on each refresh,
        // and a null docList becomes an empty list so the adapter never receives null.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(IndoorSecurityCheckDetailActivity.this, 4);
        picListRecyclerView.setLayoutManager(gridLayoutManager);
        PicShowAdapter picShowAdapter = new PicShowAdapter(R.layout.layout_pic_show_item,detailInfo.docList==null? new ArrayList<>():detailInfo.docList);
        picListRecyclerView.setAdapter(picShowAdapter);
        picShowAdapter.notifyDataSetChanged();
    }

    /**
     * Maps a level code to a text colour: "1" and "2" each have their own colour. Any other value,
     * including null, falls through to the third colour.
     */
    private int getStateTxtColor(String state) {
        if("1".equals(state)){
            return Color.parseColor("#D60000");
        } else if("2".equals(state)){
            return Color.parseColor("#D66A00");
        }
        return Color.parseColor("#00D619");
    }
}
