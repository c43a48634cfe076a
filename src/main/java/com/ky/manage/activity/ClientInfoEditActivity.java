/*
 * Collects a new customer's details, checks the required ones and posts them to the indoor-add
 * endpoint; a successful reply moves on to entering a security check for that customer. initView
 * binds the inputs and wires the region picker into regionSelectTv, so the region comes from the
 * picker rather than from typing. The create button runs createNewCheckLog only while ZyUtils
 * reports a network connection. That method validates the fields in order, shows a loading dialog,
 * turns the request into a JSONObject through Gson and hands it to AsyncHttpUtils. Both response
 * callbacks hide the dialog before they react.
 */
package com.ky.manage.activity;

import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ky.manage.R;
import com.ky.manage.activity.indoor.IndoorSecurityCheckAddDetailActivity;
import com.ky.manage.base.BaseActivity;
import com.ky.manage.model.req.IndoorSecureAddReq;
import com.ky.manage.model.response.ClientInfoAddResp;
import com.ky.manage.utils.AddressRegionSelectUtils;
import com.ky.manage.utils.ToastUtils;
import com.ky.manage.utils.ZyUtils;
import com.ky.manage.utils.http.AsyncHttpUtils;
import com.ky.manage.utils.http.BusinessHttpReqUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户信息编辑
 */
public class ClientInfoEditActivity extends BaseActivity {

    private EditText userNameEt;
    private EditText userPhoneEt;
    private EditText brandEt;
    private EditText detailAddressEt;
    private EditText idCardEt;
    private EditText emailEt;
    private EditText biLuBrandTypeEt;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_client_info_edit;
    }

    @Override
    protected void initView() {
        findView(R.id.back_iv, v -> finish());
        findTextView(R.id.page_title_tv, "客户信息");
        // When isNetConnected returns false the tap is ignored here, with no message shown from
        // this code.
        findView(R.id.create_check_log, v -> {
            if (ZyUtils.getInstance().isNetConnected()) {
                createNewCheckLog();
            }
        });

        userNameEt = findView(R.id.user_name_et);
        userPhoneEt = findView(R.id.user_phone_et);
        brandEt = findView(R.id.brand_et);
        detailAddressEt = findView(R.id.detail_address_et);
        // onSelect writes the chosen region into regionSelectTv, which createNewCheckLog later
        // reads as the address; onCancel leaves the previous text unchanged.
        regionSelectTv = findView(R.id.region_tv, v -> AddressRegionSelectUtils.getInstance().showRegionSelect(this, new AddressRegionSelectUtils.OnRegionSelect() {

            @Override
            public void onSelect(String region) {
                regionSelectTv.setText(region);
            }

            @Override
            public void onCancel() {

            }
        }));
        idCardEt = findView(R.id.id_card_et);
        emailEt = findView(R.id.email_et);
        biLuBrandTypeEt = findView(R.id.bi_lu_brand_et);
    }
    /**
     * Checks run in a fixed order: name, phone, brand, region, detail address. The first empty one
     * shows its own toast and returns before the loading dialog appears, so nothing is sent. Name,
     * phone and brand are trimmed; region and detail address are read untrimmed.
     */
    private void createNewCheckLog() {
        IndoorSecureAddReq secureAddReq = new IndoorSecureAddReq();
        secureAddReq.clientName = userNameEt.getText().toString().trim();
        if(TextUtils.isEmpty(secureAddReq.clientName)) {
            ToastUtils.showRoundRectToast("请输入客户姓名");
            return;
        }
        secureAddReq.clientTel = userPhoneEt.getText().toString().trim();
        if(TextUtils.isEmpty(secureAddReq.clientTel)) {
            ToastUtils.showRoundRectToast("请输入客户联系电话");
            return;
        }
        secureAddReq.brandName = brandEt.getText().toString().trim();
        if(TextUtils.isEmpty(secureAddReq.brandName)) {
            ToastUtils.showRoundRectToast("请输入品牌");
            return;
        }
        secureAddReq.address = regionSelectTv.getText().toString();
        if (TextUtils.isEmpty(secureAddReq.address)) {
            ToastUtils.showRoundRectToast("请选择区域");
            return;
        }
        secureAddReq.detailedAddress = detailAddressEt.getText().toString();
        if (TextUtils.isEmpty(secureAddReq.detailedAddress)) {
            ToastUtils.showRoundRectToast("请输入详细地址");
            return;
        }
        // The dialog is shown only after every required field has passed, and each callback below
        // hides it again.
        ZyUtils.getInstance().showLoadingDialog(this, "");
        // The ID number, email and furnace code are optional and may go out as empty strings.
        secureAddReq.numberId = idCardEt.getText().toString().trim();
        secureAddReq.email = emailEt.getText().toString().trim();
        secureAddReq.furnaceCode = biLuBrandTypeEt.getText().toString().trim();
        // Gson writes the request's fields as a JSON string, which is then parsed into the
        // JSONObject form that postJson takes. If parsing throws, only a debug log is written and
        // jsonObject is still null when it is passed on.
        JSONObject jsonObject = null;
        try {
            Gson gson = new Gson();
            String json = gson.toJson(secureAddReq);
            jsonObject= new JSONObject(json);
        } catch (JSONException e) {
            Log.d("createNewCheckLog", "e = " + e.toString());
        }
        AsyncHttpUtils.getInstance().postJson(
                this,
                BusinessHttpReqUtils.SERVICE_DOMAIN + "/appApi/indoorAdd",
                jsonObject,
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Logs the HTTP status and body through insertLog before the dialog is
                        // hidden and the retry toast is shown.
                        ZyUtils.getInstance().insertLog("createNewCheckLog", "onFailure statusCode = " + statusCode
                                + ", responseString = " + responseString);
                        ZyUtils.getInstance().hideLoadingDialog();
                        ToastUtils.showRoundRectToast("接口异常，请重试");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        ZyUtils.getInstance().insertLog("createNewCheckLog", "onSuccess statusCode = " + statusCode
                                + ", responseString = " + responseString);
                        ZyUtils.getInstance().hideLoadingDialog();

                        // Success needs both HTTP 200 and a body code of 200. For example, HTTP
                        // 200 with a body code of 500 shows the retry toast, and so does a body
                        // that parses to null.
                        if (statusCode == 200) {
                            ClientInfoAddResp clientInfoAddResp = BusinessHttpReqUtils.getInstance().parseJsonObj(responseString, ClientInfoAddResp.class);
                            if (null == clientInfoAddResp || clientInfoAddResp.code != 200) {
                                ToastUtils.showRoundRectToast("接口异常，请重试");
                                return;
                            }
                            // 检测单录入
                            IndoorSecurityCheckAddDetailActivity.toSecurityCheckAddDetailActivity(mCurActivity, clientInfoAddResp.data);
                        } else {
                            ToastUtils.showRoundRectToast("接口异常，请重试");
                        }
                    }
                });
    }

    @Override
    protected void initData() {

    }

    /**
     * Package-private field assigned in initView and read both by the picker callback and by
     * createNewCheckLog.
     */
    TextView regionSelectTv;
}
