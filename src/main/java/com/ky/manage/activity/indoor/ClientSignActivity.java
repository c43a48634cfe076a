/*
 * Collects a customer's handwritten signature, saves it as a PNG, uploads it and then submits the
 * returned image URL for either an indoor safety check or an indoor rectification record. The
 * record id and type arrive as Intent extras written by toClientSignActivity and read back in
 * initData. Pressing confirm asks for storage permission, saves the drawing and calls
 * uploadLoadImg, whose callback hands the URL to submitIndoorSignInfo. The loading dialog shown
 * before saving stays up across the upload and is hidden on each failure branch or when the submit
 * request answers; only a successful submit closes the page.
 */
package com.ky.manage.activity.indoor;

import android.content.Intent;
import android.util.Log;

import com.ky.manage.R;
import com.ky.manage.base.BaseActivity;
import com.ky.manage.constant.OverallData;
import com.ky.manage.model.response.CommonResp;
import com.ky.manage.model.response.UploadFileInfoResp;
import com.ky.manage.permission.AndPermissionUtils;
import com.ky.manage.ui.SignatureView;
import com.ky.manage.utils.FileUtil;
import com.ky.manage.utils.TimeUtil;
import com.ky.manage.utils.ToastUtils;
import com.ky.manage.utils.ZyUtils;
import com.ky.manage.utils.http.AsyncHttpUtils;
import com.ky.manage.utils.http.BusinessHttpReqUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 室内安检业务-客户签字确认页面
 */
public class ClientSignActivity extends BaseActivity {

    /**
     * These values choose the endpoint and the id key in submitIndoorSignInfo;
     * SIGN_INDOOR_SECURITY_CHECK is also the fallback when no type extra is present.
     */
    public static final int SIGN_INDOOR_SECURITY_CHECK = 1;//室内安检
    public static final int SIGN_INDOOR_MEND = 2;//室内整改

    /**
     * Sent as "indoorId" for type 1 or "recordId" for type 2 in the submit body.
     */
    private String mId = "";
    private int mType = SIGN_INDOOR_SECURITY_CHECK;//1室内安检 2室内整改

    private SignatureView signatureView;

    /**
     * The extra keys "id" and "type" must stay identical to the ones read in initData, or the page
     * submits an empty id and falls back to type 1.
     */
    public static void toClientSignActivity(BaseActivity baseActivity, String id, int signType) {
        Intent intent = new Intent(baseActivity, ClientSignActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", signType);
        baseActivity.toActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_client_sign;
    }

    @Override
    protected void initView() {
        findView(R.id.back_iv, view -> finish());
        findTextView(R.id.page_title_tv, "检测记录-客户签字");
        signatureView = findView(R.id.signature_view);
        findView(R.id.reset_sign_tv, view -> {
            // Clearing happens only when the view's getSigstatus reports true; otherwise the tap
            // is ignored.
            if (signatureView.getSigstatus()) {
                signatureView.clear();
            }
        });
        findView(R.id.confirm_sign_tv, view -> {
            // When getSigstatus is false, confirm does nothing and shows no message.
            if (signatureView.getSigstatus()) {
                AndPermissionUtils.getInstance().requestStoragePermissionGroup(this, () -> {
                    try {
                        // The dialog opened here has to be closed by every later exit: save
                        // failure, IOException, upload failure or rejected upload, and both submit
                        // callbacks.
                        ZyUtils.getInstance().showLoadingDialog(ClientSignActivity.this, "");
                        String sign_pic_path = OverallData.sdkPath + "ky/";
                        // The name is the formatted current time plus "_sign.png", stored under
                        // OverallData.sdkPath followed by "ky/".
                        String sign_pic_name = TimeUtil.getDate(System.currentTimeMillis()) + "_sign.png";
                        String signPicSaveFilePath = FileUtil.createMkdirsFile(sign_pic_path, sign_pic_name);
                        if (signatureView.save(signPicSaveFilePath)) {
                            // The method reference satisfies UploadAllImgCallback, so the submit
                            // only starts after the upload reports a usable URL.
                            uploadLoadImg(signPicSaveFilePath, this::submitIndoorSignInfo);
                        } else {
                            ZyUtils.getInstance().hideLoadingDialog();
                            ToastUtils.showRoundRectToast("提交失败");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        ZyUtils.getInstance().hideLoadingDialog();
                        ToastUtils.showRoundRectToast("提交失败");
                    }
                });
            }
        });
    }

    /**
     * Uploads one file and, on a body code of 200, passes the cleaned URL to the callback; it does
     * not close the loading dialog on success because the follow-up submit does that.
     */
    private void uploadLoadImg(String filePath, UploadAllImgCallback callback) {
        ZyUtils.getInstance().insertLog("uploadLoadImg", "imgPath = " + filePath);
        BusinessHttpReqUtils.getInstance().uploadFile(new File(filePath), new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ZyUtils.getInstance().insertLog("uploadLoadImg", "onFailure statusCode = " + statusCode + ", responseString = " + responseString);
                ToastUtils.showRoundRectToast("上传文件失败：" + responseString);
                ZyUtils.getInstance().hideLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ZyUtils.getInstance().insertLog("uploadLoadImg", "onSuccess statusCode = " + statusCode + ", response = " + responseString);
                UploadFileInfoResp resp = BusinessHttpReqUtils.getInstance().parseJsonObj(responseString, UploadFileInfoResp.class);
                // Success here is decided by the parsed body code alone, not by the HTTP status.
                if (resp != null && resp.code == 200) {
                    if (callback != null) {
                        // Backslashes are removed from the returned URL, so "pic\/a.png" becomes
                        // "pic/a.png".
                        String url = resp.url.replace("\\", "");
                        callback.onUploadSuccess(url);
                    }
                } else {
                    ToastUtils.showRoundRectToast("上传文件失败");
                    ZyUtils.getInstance().hideLoadingDialog();
                }
            }
        });
    }

    /**
     * Builds the body from mType and mId plus the uploaded image URL and posts it as JSON.
     */
    private void submitIndoorSignInfo(String imgUrl) {
        JSONObject params = new JSONObject();
        // If mType is neither 1 nor 2, the path stays empty and the request goes to SERVICE_DOMAIN
        // itself with an empty body.
        String requestUrl = "";
        try {
            if (mType == SIGN_INDOOR_SECURITY_CHECK) {
                requestUrl = "/appApi/submitIndoor";
                params.put("indoorId", mId);
                params.put("signPic", imgUrl);
            } else if (mType == SIGN_INDOOR_MEND) {
                requestUrl = "/appApi/submitIndoorMend";
                params.put("recordId", mId);
                params.put("signPic", imgUrl);
            }
        } catch (JSONException e) {
            Log.d("submitIndoorSignInfo", "e = " + e.toString());
        }

        AsyncHttpUtils.getInstance().postJson(this, BusinessHttpReqUtils.SERVICE_DOMAIN + requestUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ZyUtils.getInstance().insertLog("submitIndoorSignInfo", "onFailure statusCode = " + statusCode + ", responseString = " + responseString);
                ToastUtils.showRoundRectToast("服务器异常，请稍候重试");
                ZyUtils.getInstance().hideLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ZyUtils.getInstance().insertLog("submitIndoorSignInfo", "onSuccess statusCode = " + statusCode + ", responseString = " + responseString);
                ZyUtils.getInstance().hideLoadingDialog();
                CommonResp resp = BusinessHttpReqUtils.getInstance().parseJsonObj(responseString, CommonResp.class);
                // Both the HTTP status and the body code must be 200 before the page reports
                // success and finishes.
                if (statusCode == 200 && resp != null && resp.code == 200) {
                    ToastUtils.showRoundRectToast("提交成功");
                    //结束当前页面
                    ClientSignActivity.this.finish();
                } else {
                    ToastUtils.showRoundRectToast("服务器异常，请稍候重试");
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Reads back the extras written by toClientSignActivity; a missing type defaults to
        // SIGN_INDOOR_SECURITY_CHECK.
        mId = getIntent().getStringExtra("id");
        mType = getIntent().getIntExtra("type", SIGN_INDOOR_SECURITY_CHECK);
    }

    /**
     * Receives the cleaned upload URL from uploadLoadImg.
     */
    public interface UploadAllImgCallback {
        void onUploadSuccess(String uploadUrl);
    }

}
