/*
 * Shows one indoor rectification record: customer and address fields, the initial-check and
 * hidden-danger levels with their colours, the signature image, a four-column photo grid and a
 * list of check items. The launcher passes recordId and indoorId; opening the page triggers a
 * pull-to-refresh, whose listener fetches the detail by recordId. Only after that detail succeeds
 * is the check-item list fetched by indoorId, so a failed detail request never shows stale check
 * items from a new request. Each check-item row opens IndoorProjectItemInfoActivity for that item,
 * and every refresh rebuilds both the rows and the photo grid from the latest responses.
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
 * 室内整改详情界面
 */
public class IndoorMendListDetailActivity extends BaseActivity {

    private TextView clientNameTv, clientTelTv, brandTv;//客户姓名，客户电话，品牌
    private TextView addressRegionTv, detailAddressTv;//地址-省市县，地址-街道门牌号等信息
    private TextView idCardTv, emailTv, biLuBrandTv;//身份证号码，邮箱，锅炉品牌型号
    private TextView initLevelTv, hiddenDangerLevelTv;//初检评审，隐患等级

    /**
     * mRecordId becomes the last path segment of the detail URL; mIndoorId is passed to the
     * check-item request.
     */
    private String mRecordId = "";
    private String mIndoorId = "";

    /**
     * The extra keys "recordId" and "indoorId" must match the ones read in initData.
     */
    public static void toIndoorMendListDetailPage(BaseActivity baseActivity, String recordId,String indoorId) {
        Intent intent = new Intent(baseActivity, IndoorMendListDetailActivity.class);
        intent.putExtra("recordId", recordId);
        intent.putExtra("indoorId", indoorId);
        baseActivity.toActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_indoor_mend_list_detail;
    }

    @Override
    protected void initView() {
        findView(R.id.back_iv, view -> finish());
        findTextView(R.id.page_title_tv, "检测记录");

        clientNameTv = findView(R.id.client_name_tv);
        clientTelTv = findView(R.id.client_tel_tv);
        brandTv = findView(R.id.brand_name_tv);
        addressRegionTv = findView(R.id.address_region_tv);
        detailAddressTv = findView(R.id.detail_address_tv);
        idCardTv = findView(R.id.id_card_value_tv);
        emailTv = findView(R.id.email_tv);
        biLuBrandTv = findView(R.id.bi_lu_brand_type_tv);
        // signIv, picListRecyclerView and checkListViewGroup are declared further down but bound
        // here with the other views, before any response can use them.
        signIv = findView(R.id.sign_iv);
        picListRecyclerView = findView(R.id.pic_list_view);
        checkListViewGroup = findView(R.id.check_list_ll);
        initLevelTv = findView(R.id.init_level_tv);
        hiddenDangerLevelTv = findView(R.id.hidden_danger_level_tv);
    }

    private RefreshLayout refreshLayout;

    @Override
    protected void initData() {
        mRecordId = getIntent().getStringExtra("recordId");
        mIndoorId = getIntent().getStringExtra("indoorId");
        // The refresh layout is bound here rather than in initView, and the refresh listener below
        // is the only place the detail request is started.
        refreshLayout = findView(R.id.refreshLayout);
        //设置刷新头部样式
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        //设置加载更多脚部样式
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        //自动刷新并设置刷新监听
        refreshLayout.autoRefresh();
        // Only the single detail request is loaded, so pulling up to load more is switched off
        // even though a footer is set.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(refreshLayout -> reqIndoorMendDetailInfo());
    }

    //请求详情数据
    private void reqIndoorMendDetailInfo() {
        // Without a network connection the refresh simply ends, with no message and no request.
        if (!ZyUtils.getInstance().isNetConnected()) {
            refreshLayout.finishRefresh();
            return;
        }
        ZyUtils.getInstance().showLoadingDialog(this, "");
        // The id is concatenated into the path, so a missing extra produces the segment "null".
        AsyncHttpUtils.getInstance().get(BusinessHttpReqUtils.SERVICE_DOMAIN + "/appApi/getIndoorMendInfo/" + mRecordId, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                refreshLayout.finishRefresh();
                ZyUtils.getInstance().hideLoadingDialog();
                ToastUtils.showRoundRectToast("获取数据失败：" + responseString);
                ZyUtils.getInstance().insertLog("reqIndoorMendDetailInfo", "onFailure statusCode = " + statusCode + ", responseString = " + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                refreshLayout.finishRefresh();
                ZyUtils.getInstance().hideLoadingDialog();
                ZyUtils.getInstance().insertLog("reqIndoorMendDetailInfo", "onSuccess statusCode = " + statusCode + ", responseString = " + responseString);
                // Both the HTTP status and the body code must be 200 before any view is filled.
                if (statusCode == 200) {
                    IndoorMendSecurityDetailResp resp = BusinessHttpReqUtils.getInstance().parseJsonObj(responseString, IndoorMendSecurityDetailResp.class);
                    if (resp != null && resp.code == 200) {
                        // The detail views are filled first; a later failure of the check-item
                        // request leaves them showing and only displays a message.
                        initDetailInfoView(resp.data);
                        // The loading dialog was already hidden above, so this second request runs
                        // without it.
                        BusinessHttpReqUtils.getInstance().requestIndoorCheckItemListInfo(mIndoorId, new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                ZyUtils.getInstance().insertLog("getProjectList", "onFailure statusCode = " + statusCode + ", responseString = " + responseString);
                                ToastUtils.showRoundRectToast("服务器异常，获取检测项目失败");
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                ZyUtils.getInstance().insertLog("getProjectList", "onSuccess statusCode = " + statusCode + ", responseString = " + responseString);
                                if (statusCode == 200) {
                                    // This resp shadows the detail response of the enclosing
                                    // callback.
                                    IndoorCheckItemListResp resp = BusinessHttpReqUtils.getInstance().parseJsonObj(responseString, IndoorCheckItemListResp.class);
                                    if (resp != null && resp.code == 200) {
                                        initCheckListResult(resp.rows);
                                    } else {
                                        ToastUtils.showRoundRectToast("服务器异常，获取检测项目失败");
                                    }
                                } else {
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

    private LinearLayout checkListViewGroup;

    /**
     * Removing all rows first keeps repeated refreshes from stacking duplicates; a null or empty
     * list leaves the section blank.
     */
    private void initCheckListResult(List<IndoorCheckItemListResp.CheckItemInfo> rows) {
        checkListViewGroup.removeAllViews();
        if (rows != null && !rows.isEmpty()) {
            for (int i = 0; i < rows.size(); i++) {
                IndoorCheckItemListResp.CheckItemInfo item = rows.get(i);
                CheckItemView checkItemView = new CheckItemView(this);
                checkItemView.setLabelTxt(item.projectName);
                // Only an isQuestion of "0" shows "是"; any other value, null included, shows "否".
                checkItemView.setStateTxt("0".equals(item.isQuestion) ? "是" : "否");
                // Each listener captures its own row's item, so tapping a row opens that row's
                // details.
                checkItemView.setOnClickListener(view -> IndoorProjectItemInfoActivity.toCheckItemInfoActivity(IndoorMendListDetailActivity.this, item));
                checkListViewGroup.addView(checkItemView);
            }
        }
    }

    private RecyclerView picListRecyclerView;
    private ImageView signIv;

    /**
     * A null data object returns early, leaving whatever the views showed before.
     */
    private void initDetailInfoView(IndoorMendSecurityDetailResp.DetailInfo data) {
        if (data == null) {
            return;
        }
        clientNameTv.setText(data.clientName);
        clientTelTv.setText(data.clientTel);
        brandTv.setText(data.brandName);
        // Commas are stripped from the region text, so "A,B,C" is shown as "ABC"; an empty or null
        // value shows an empty string.
        addressRegionTv.setText(!TextUtils.isEmpty(data.addressList) ? data.addressList.replace(",", "") : "");
        detailAddressTv.setText(data.detailedAddress);
        idCardTv.setText(data.numberId);
        emailTv.setText(data.email);
        biLuBrandTv.setText(data.furnaceCode);
        initLevelTv.setText(data.getShowInitLevel());
        initLevelTv.setTextColor(getStateTxtColor(data.initLevel));
        hiddenDangerLevelTv.setText(data.getShowHiddenDangerLevel());
        hiddenDangerLevelTv.setTextColor(getStateTxtColor(data.hiddenDangerLevel));

        // Without a signature URL the image view is left unchanged.
        if (!TextUtils.isEmpty(data.signPic)) {
            ImageLoaderUtils.loadImage(this, data.signPic, signIv);
        }
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        picListRecyclerView.setLayoutManager(layoutManager);
        // A null docList is replaced by an empty list, and a new adapter is created on each
        // refresh.
        PicShowAdapter adapter = new PicShowAdapter(R.layout.layout_pic_show_item, data.docList == null ? new ArrayList<>() : data.docList);
        picListRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取状态显示的字体颜色
     */
    private int getStateTxtColor(String type) {
        int color = Color.parseColor("#00D619");
        if ("1".equals(type)) {
            color = Color.parseColor("#D60000");
        } else if ("2".equals(type)) {
            color = Color.parseColor("#D66A00");
        }
        return color;
    }

}
