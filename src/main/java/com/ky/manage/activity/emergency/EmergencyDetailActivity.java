/*
 * Loads and shows one emergency record (training, drill, publicity or accident handling), chosen
 * by the "id" and "type" intent extras. initData maps the type to an endpoint path that embeds the
 * id, and to a page title. Refreshing, including the automatic refresh at start, calls
 * requestDetailData. That GETs the path under SERVICE_DOMAIN, parses an EmergencyDetailInfoResp,
 * and fills in the title and the HTML description. Title and description each take the first
 * response field that is neither empty nor the text "null".
 */
package com.ky.manage.activity.emergency;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.ky.manage.R;
import com.ky.manage.base.BaseActivity;
import com.ky.manage.constant.OverallData;
import com.ky.manage.model.response.EmergencyDetailInfoResp;
import com.ky.manage.utils.ToastUtils;
import com.ky.manage.utils.ZyUtils;
import com.ky.manage.utils.http.AsyncHttpUtils;
import com.ky.manage.utils.http.BusinessHttpReqUtils;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.zzhoujay.richtext.RichText;

import cz.msebera.android.httpclient.Header;

public class EmergencyDetailActivity extends BaseActivity {

    /**
     * Static launcher that packs the extras read back in initData.
     */
    public static void toEmergencyDetailActivity(BaseActivity ctx, String id, int type) {
        Intent intent = new Intent(ctx, EmergencyDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        ctx.toActivity(intent);
    }

    private String id = "";
    private int type;
    /**
     * Stays empty when the type matches no case in initGlobalData, so the request then goes to
     * SERVICE_DOMAIN alone.
     */
    private String mServiceApi = "";
    private String mPageTitle = "详情页";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_emergency_detail;
    }

    @Override
    protected void initView() {
        findView(R.id.back_iv, view -> finish());
        titleTv = findView(R.id.title_tv);
        descTv = findView(R.id.desc_tv);
    }

    @Override
    protected void initData() {
        id = getIntent().getStringExtra("id");
        // A missing "type" extra falls back to the training type.
        type = getIntent().getIntExtra("type", OverallData.Emergency_Pei_Xun);
        // Must run after id and type are read, because each path ends with the id.
        initGlobalData();
        findTextView(R.id.page_title_tv, mPageTitle);
        refreshLayout = findView(R.id.refreshLayout);
        // The page loads through the refresh listener set below. requestDetailData runs whenever a
        // refresh fires.
        refreshLayout.autoRefresh();
        refreshLayout.setRefreshHeader(new ClassicsHeader(mCurActivity));
        refreshLayout.setRefreshFooter(new ClassicsFooter(mCurActivity));
        refreshLayout.setOnRefreshListener(refreshLayout -> requestDetailData());
    }

    private void initGlobalData() {
        // Example: Emergency_Yan_Lian with id "42" gives "/appApi/getDirllInfo/42" and the title
        // "应急演练详情".
        switch (type) {
            case OverallData.Emergency_Pei_Xun: // 应急培训
                mServiceApi = "/appApi/getTrainingInfo/" + id;
                mPageTitle = "应急培训详情";
                break;

            case OverallData.Emergency_Yan_Lian: // 应急演练
                mServiceApi = "/appApi/getDirllInfo/" + id;
                mPageTitle = "应急演练详情";
                break;

            case OverallData.Emergency_Xuan_Chuan: // 应急宣传
                mServiceApi = "/appApi/getPublicizeInfo/" + id;
                mPageTitle = "应急宣传详情";
                break;

            case OverallData.Emergency_Shi_Gu_Deal: // 事故处理
                mServiceApi = "/appApi/getFaultInfo/" + id;
                mPageTitle = "事故处理详情";
                break;
        }
    }

    private TextView titleTv;
    private TextView descTv;
    private RefreshLayout refreshLayout;

    private void requestDetailData() {
        // The loading dialog is hidden and the refresh indicator stopped in both callbacks, so
        // neither stays up after a reply.
        ZyUtils.getInstance().showLoadingDialog(this, "");
        AsyncHttpUtils.getInstance().get(BusinessHttpReqUtils.SERVICE_DOMAIN + mServiceApi, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                ZyUtils.getInstance().insertLog("requestEmergencyDetail", "onFailure statusCode = "+statusCode+", responseString = "+responseString);
                ToastUtils.showRoundRectToast("加载失败");
                ZyUtils.getInstance().hideLoadingDialog();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ZyUtils.getInstance().insertLog("requestEmergencyDetail", "onSuccess statusCode = "+statusCode+", responseString = "+responseString);
                ZyUtils.getInstance().hideLoadingDialog();
                refreshLayout.finishRefresh();
                // Content is shown only when the HTTP status is 200, the body's own code is 200,
                // and data is present. Every other case shows the same failure toast and leaves
                // the previous content in place.
                if(statusCode == 200) {
                    EmergencyDetailInfoResp response = BusinessHttpReqUtils.getInstance().parseJsonObj(responseString, EmergencyDetailInfoResp.class);
                    if (response!=null
                            && response.code == 200
                            && response.data != null) {
                        titleTv.setText(getTitleContent(response.data));
                        // The description is treated as HTML and rendered into descTv by RichText
                        // rather than set as plain text.
                        RichText.fromHtml(getDescContent(response.data)).into(descTv);
                    }
                    else {
                        ToastUtils.showRoundRectToast("加载失败");
                    }
                }
                else {
                    ToastUtils.showRoundRectToast("加载失败");
                }
            }
        });
    }

    /**
     * Precedence is publicizeTitle, then title. A literal "null" string counts as missing, and ""
     * is returned when neither field is usable.
     */
    private String getTitleContent(EmergencyDetailInfoResp.EmergencyDetailInfo info) {
        if (!TextUtils.isEmpty(info.publicizeTitle)
                && !"null".equals(info.publicizeTitle)) {
            return info.publicizeTitle;
        }
        if (!TextUtils.isEmpty(info.title)
                && !"null".equals(info.title)) {
            return info.title;
        }
        return "";
    }

    /**
     * Precedence is publicizeDesc, then recordDesc, then faultAnalyse. Like the title, it skips
     * empty or "null" text and falls back to "".
     */
    private String getDescContent(EmergencyDetailInfoResp.EmergencyDetailInfo info) {
        if (!TextUtils.isEmpty(info.publicizeDesc)
                && !"null".equals(info.publicizeDesc)) {
            return info.publicizeDesc;
        }
        if (!TextUtils.isEmpty(info.recordDesc)
                && !"null".equals(info.recordDesc)) {
            return info.recordDesc;
        }
        if (!TextUtils.isEmpty(info.faultAnalyse)
                && !"null".equals(info.faultAnalyse)) {
            return info.faultAnalyse;
        }
        return "";
    }
}
