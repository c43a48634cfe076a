/*
 * Publishes one emergency record (training, drill, publicity or accident handling), with the kind
 * taken from the "type" Intent extra. initData uses that kind to choose the request endpoint and
 * the labels. It also seeds the cover and picture lists with an empty LocalMedia add-slot and then
 * builds their horizontal lists. Tapping an add-slot asks for camera permission and shows a
 * dialog; the picker's result returns through onActivityResult into the list named by
 * mSelectPicType. Publishing validates the form and uploads every image one after another through
 * uploadLoadImg. Only after the last upload succeeds does doRealPublishReq post the JSON request.
 */
package com.ky.manage.activity.emergency;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ky.manage.R;
import com.ky.manage.activityLifecycle.ActivityManagerUtil;
import com.ky.manage.adapter.PicAddAdapter;
import com.ky.manage.base.BaseActivity;
import com.ky.manage.constant.OverallData;
import com.ky.manage.model.req.EmergencyAccidentPublishReq;
import com.ky.manage.model.req.EmergencyPublishBaseReq;
import com.ky.manage.model.req.EmergencyTrainPublishReq;
import com.ky.manage.model.req.EmergencyXuanChuanPublishReq;
import com.ky.manage.model.response.CommonResp;
import com.ky.manage.model.response.UploadFileInfoResp;
import com.ky.manage.permission.AndPermissionUtils;
import com.ky.manage.ui.dialog.CommonDialog;
import com.ky.manage.utils.AddressRegionSelectUtils;
import com.ky.manage.utils.ImageLoader.GlideEngine;
import com.ky.manage.utils.ReClickHelper;
import com.ky.manage.utils.ScreenUtils;
import com.ky.manage.utils.TimeUtil;
import com.ky.manage.utils.ToastUtils;
import com.ky.manage.utils.ZyUtils;
import com.ky.manage.utils.http.AsyncHttpUtils;
import com.ky.manage.utils.http.BusinessHttpReqUtils;
import com.loopj.android.http.TextHttpResponseHandler;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyPublishActivity extends BaseActivity {
    /**
     * Values of mSelectPicType; onActivityResult replaces the cover list for PIC_COVER_ADD and
     * appends to the picture list for PIC_LIST_ADD.
     */
    public static final int PIC_COVER_ADD = 1;
    public static final int PIC_LIST_ADD = 2;

    private TextView timeSelectTv;
    TextView regionSelectTv;
    private EditText titleEt;
    private EditText detailAddressEt;
    private EditText simpleDescEt;
    private EditText contentEt;
    private RecyclerView mCoverRecyclerView;
    private RecyclerView mPicRecyclerView;
    private CommonDialog mAddPicDialog;
    private PicAddAdapter mCoverAddAdapter;
    private PicAddAdapter mPicAddAdapter;

    /**
     * Shared with mPicAddAdapter; index 0 always holds the empty add-slot from initData, because
     * results are only appended after it, so real pictures start at index 1.
     */
    private List<LocalMedia> mPicSelectMediaList = new ArrayList<>();
    /**
     * Starts as just the empty add-slot; a cover pick clears the list and refills it with the
     * selection, so the slot disappears once a cover exists.
     */
    private List<LocalMedia> mCoverSelectMediaList = new ArrayList<>();
    /**
     * Set when an add-slot is tapped, before the picker opens, and read both by the gallery limit
     * in the dialog and by onActivityResult.
     */
    private int mSelectPicType = PIC_COVER_ADD;

    /**
     * Filled in the same order as mNeedUploadImgList, so index 0 is the cover URL and the rest are
     * the content pictures.
     */
    private List<String> mUploadedImgUrlList = new ArrayList<>();
    private List<LocalMedia> mNeedUploadImgList = new ArrayList<>(); // 用于统一上传
    /**
     * Index in mNeedUploadImgList of the next file to send; it advances only after a successful
     * upload.
     */
    private int mCurUploadImgIndex = 0;

    /**
     * mType comes from the Intent in initData; mServiceApi is the path appended to
     * BusinessHttpReqUtils.SERVICE_DOMAIN in doRealPublishReq.
     */
    public int mType;
    public String mPageTitle;
    public String mServiceApi;

    /**
     * Passes the record kind as the "type" extra that initData reads.
     */
    public static void toEmergencyPublishActivity(BaseActivity activity, int type) {
        Intent intent = new Intent(activity, EmergencyPublishActivity.class);
        intent.putExtra("type", type);
        activity.toActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_emergency_publish;
    }

    @Override
    protected void initView() {
        findView(R.id.back_iv, v -> finish());
        // The picked date is written as text into this view, and the publish handler reads that
        // text back as the record's time field.
        timeSelectTv = findView(R.id.time_select_tv, v ->
                AddressRegionSelectUtils.getInstance()
                        .showTimePicker(EmergencyPublishActivity.this, (date, v1) ->
                                timeSelectTv.setText(TimeUtil.getYmdHmsTimeFromDate(date))));
        // Cancelling the region selection leaves the previous text, and so the previous region, in
        // place.
        regionSelectTv = findView(R.id.region_select_tv, v ->
                AddressRegionSelectUtils.getInstance()
                        .showRegionSelect(EmergencyPublishActivity.this, new AddressRegionSelectUtils.OnRegionSelect() {
                            @Override
                            public void onSelect(String region) {
                                regionSelectTv.setText(region);
                            }

                            @Override
                            public void onCancel() {
                            }
                        }));
        titleEt = findView(R.id.title_et);
        detailAddressEt = findView(R.id.detail_address_et);
        simpleDescEt = findView(R.id.desc_et);
        contentEt = findView(R.id.content_et);

        // All three branches follow one pattern: copy the form into a request, validate it, build
        // the upload queue, upload, then publish. Training and drill share
        // EmergencyTrainPublishReq and differ only by mServiceApi; a type matching no case makes
        // the tap do nothing.
        findView(R.id.publish_tv, v -> {
            // Each publish uploads all its pictures again, from the first.
            mCurUploadImgIndex = 0;
            mUploadedImgUrlList.clear();
            switch (mType) {
                case OverallData.Emergency_Pei_Xun:
                case OverallData.Emergency_Yan_Lian:
                    EmergencyTrainPublishReq req = new EmergencyTrainPublishReq();
                    req.title = titleEt.getText().toString();
                    req.trainTime = timeSelectTv.getText().toString();
                    req.addressName = regionSelectTv.getText().toString();
                    req.detailAddress = detailAddressEt.getText().toString();
                    req.simpleDesc = simpleDescEt.getText().toString();
                    req.recordDesc = contentEt.getText().toString();
                    // The trim makes whitespace-only input count as empty; the picture checks need
                    // a cover with a real path and at least one picture after the add-slot.
                    if (TextUtils.isEmpty(req.title.trim()) || TextUtils.isEmpty(req.trainTime.trim())
                            || TextUtils.isEmpty(req.addressName.trim()) || TextUtils.isEmpty(req.detailAddress.trim())
                            || TextUtils.isEmpty(req.simpleDesc.trim()) || TextUtils.isEmpty(req.recordDesc.trim())
                            || !isCoverImgSelect() || !isPicListSelect()) {
                        ToastUtils.showRoundRectToast("请完善信息后再提交");
                        return;
                    }

                    // 上传所有图片, 全部成功后再调用真正的发布请求
                    mNeedUploadImgList.clear();
                    mNeedUploadImgList.addAll(mPicSelectMediaList);
                    // Drops the empty add-slot at index 0 of the picture list so that only real
                    // pictures are uploaded.
                    mNeedUploadImgList.remove(0);
                    // Putting the cover first makes its URL land at index 0 of
                    // mUploadedImgUrlList, which the callback below relies on.
                    mNeedUploadImgList.addAll(0, mCoverSelectMediaList);
                    // Without a network connection the tap ends here: nothing is uploaded, no
                    // loading dialog appears and no message is shown.
                    if (ZyUtils.getInstance().isNetConnected()) {
                        ZyUtils.getInstance().showLoadingDialog(EmergencyPublishActivity.this, "请求中，请稍候");
                        // The callback runs only after every queued file has uploaded; on any
                        // failure it never runs, and the upload handler hides the loading dialog.
                        uploadLoadImg(() -> {
                            ZyUtils.getInstance().insertLog("EmergencyPublish", "uploadLoadAllImg成功");
                            // Example: cover C and pictures P1 and P2 upload as URLs u0, u1, u2;
                            // coverUrl becomes u0, and recordDesc gets "\n<img src=\"u1\">" and
                            // then "\n<img src=\"u2\">" appended.
                            req.coverUrl = mUploadedImgUrlList.get(0);
                            for (int i = 1; i < mUploadedImgUrlList.size(); i++) {
                                req.recordDesc += ("\n<img src=" + "\"" + mUploadedImgUrlList.get(i) + "\">");
                            }
                            doRealPublishReq(req);
                        });
                    }
                    break;
                case OverallData.Emergency_Xuan_Chuan:
                    // Same flow as training; the title, time and content fields go to the
                    // publicize-named request fields, and the image tags are appended to
                    // publicizeDesc.
                    EmergencyXuanChuanPublishReq req2 = new EmergencyXuanChuanPublishReq();
                    req2.publicizeTitle = titleEt.getText().toString();
                    req2.publicizeTime = timeSelectTv.getText().toString();
                    req2.addressName = regionSelectTv.getText().toString();
                    req2.detailAddress = detailAddressEt.getText().toString();
                    req2.simpleDesc = simpleDescEt.getText().toString();
                    req2.publicizeDesc = contentEt.getText().toString();
                    if (TextUtils.isEmpty(req2.publicizeTitle.trim()) || TextUtils.isEmpty(req2.publicizeTime.trim())
                            || TextUtils.isEmpty(req2.addressName.trim()) || TextUtils.isEmpty(req2.detailAddress.trim())
                            || TextUtils.isEmpty(req2.simpleDesc.trim()) || TextUtils.isEmpty(req2.publicizeDesc.trim())
                            || !isCoverImgSelect() || !isPicListSelect()) {
                        ToastUtils.showRoundRectToast("请完善信息后再提交");
                        return;
                    }

                    // 上传所有图片, 全部成功后再调用真正的发布请求
                    mNeedUploadImgList.clear();
                    mNeedUploadImgList.addAll(mPicSelectMediaList);
                    mNeedUploadImgList.remove(0);
                    mNeedUploadImgList.addAll(0, mCoverSelectMediaList);
                    if (ZyUtils.getInstance().isNetConnected()) {
                        ZyUtils.getInstance().showLoadingDialog(EmergencyPublishActivity.this, "请求中，请稍候");
                        uploadLoadImg(() -> {
                            ZyUtils.getInstance().insertLog("EmergencyPublish", "uploadLoadAllImg成功");
                            req2.coverUrl = mUploadedImgUrlList.get(0);
                            for (int i = 1; i < mUploadedImgUrlList.size(); i++) {
                                req2.publicizeDesc += ("\n<img src=" + "\"" + mUploadedImgUrlList.get(i) + "\">");
                            }
                            doRealPublishReq(req2);
                        });
                    }
                    break;
                case OverallData.Emergency_Shi_Gu_Deal:
                    // For accidents the region goes to faultAddress, the short description to
                    // faultDesc and the content to faultAnalyse, which also receives the image
                    // tags.
                    EmergencyAccidentPublishReq req3 = new EmergencyAccidentPublishReq();
                    req3.title = titleEt.getText().toString();
                    req3.happenTime = timeSelectTv.getText().toString();
                    req3.faultAddress = regionSelectTv.getText().toString();
                    req3.detailAddress = detailAddressEt.getText().toString();
                    req3.faultDesc = simpleDescEt.getText().toString();
                    req3.faultAnalyse = contentEt.getText().toString();
                    if (TextUtils.isEmpty(req3.title.trim()) || TextUtils.isEmpty(req3.happenTime.trim())
                            || TextUtils.isEmpty(req3.faultAddress.trim()) || TextUtils.isEmpty(req3.detailAddress.trim())
                            || TextUtils.isEmpty(req3.faultDesc.trim()) || TextUtils.isEmpty(req3.faultAnalyse.trim())
                            || !isCoverImgSelect() || !isPicListSelect()) {
                        ToastUtils.showRoundRectToast("请完善信息后再提交");
                        return;
                    }

                    // 上传所有图片, 全部成功后再调用真正的发布请求
                    mNeedUploadImgList.clear();
                    mNeedUploadImgList.addAll(mPicSelectMediaList);
                    mNeedUploadImgList.remove(0);
                    mNeedUploadImgList.addAll(0, mCoverSelectMediaList);
                    if (ZyUtils.getInstance().isNetConnected()) {
                        ZyUtils.getInstance().showLoadingDialog(EmergencyPublishActivity.this, "请求中，请稍候");
                        uploadLoadImg(() -> {
                            ZyUtils.getInstance().insertLog("EmergencyPublish", "uploadLoadAllImg成功");
                            req3.coverUrl = mUploadedImgUrlList.get(0);
                            for (int i = 1; i < mUploadedImgUrlList.size(); i++) {
                                req3.faultAnalyse += ("\n<img src=" + "\"" + mUploadedImgUrlList.get(i) + "\">");
                            }
                            doRealPublishReq(req3);
                        });
                    }
                    break;
            }
        });
    }

    /**
     * The add-slot has no path, so this returns false until a cover is chosen. The list is never
     * empty here, because initData seeds it and onActivityResult refills it only with a non-empty
     * selection.
     */
    private boolean isCoverImgSelect() {
        String localCoverImgPath = getPathFromLocalMedia(mCoverSelectMediaList.get(0));
        ZyUtils.getInstance().insertLog("publishDebug", "isCoverImgSelect localCoverImgPath = " + localCoverImgPath);
        return localCoverImgPath != null;
    }

    /**
     * Size 1 is the add-slot alone, so at least one real picture is required.
     */
    private boolean isPicListSelect() {
        return mPicSelectMediaList.size() > 1;
    }

    /**
     * Called once, after the last image in the queue has uploaded.
     */
    public interface UploadAllImgCallback {
        void onUploadSuccess();
    }

    /**
     * Uploads the queue one file at a time: each successful response stores the URL, advances the
     * index and calls this method again. The chain ends when the index reaches the queue size, and
     * then the callback runs.
     */
    private void uploadLoadImg(UploadAllImgCallback uploadAllImgCallback) {
        if (mCurUploadImgIndex >= mNeedUploadImgList.size()) {
            if (uploadAllImgCallback != null) {
                uploadAllImgCallback.onUploadSuccess();
            }
            return;
        }

        // The LocalMedia path, a content Uri, is resolved to a file path through MediaStore before
        // upload; a plain file path is used as it is.
        String localMediaPath = getRealPathFromUri(EmergencyPublishActivity.this, Uri.parse(mNeedUploadImgList.get(mCurUploadImgIndex).getPath()));
        ZyUtils.getInstance().insertLog("uploadLoadImg", "localMediaPath = " + localMediaPath);
        // The response handler keeps the chain going; no further file starts until the current one
        // succeeds.
        BusinessHttpReqUtils.getInstance().uploadFile(new File(localMediaPath), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ZyUtils.getInstance().insertLog("uploadLoadImg", "onFailure statusCode = " + statusCode + ", responseString = " + responseString);
                ToastUtils.showRoundRectToast("上传文件失败：" + responseString);
                ZyUtils.getInstance().hideLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                ZyUtils.getInstance().insertLog("uploadLoadImg", "onSuccess statusCode = " + statusCode + ", response = " + response);
                UploadFileInfoResp resp = BusinessHttpReqUtils.getInstance().parseJsonObj(response, UploadFileInfoResp.class);
                // An HTTP success is not enough; the parsed body must also carry code 200 before
                // the URL is accepted.
                if (resp == null || resp.code != 200) {
                    ToastUtils.showRoundRectToast("上传文件失败");
                    ZyUtils.getInstance().hideLoadingDialog();
                    return;
                }

                // Backslashes are stripped from the returned URL, so "a\/b.jpg" becomes "a/b.jpg".
                mUploadedImgUrlList.add(resp.url.replace("\\", ""));
                mCurUploadImgIndex++;
                uploadLoadImg(uploadAllImgCallback);
            }
        });
    }

    /**
     * Sends the filled request as JSON to SERVICE_DOMAIN + mServiceApi, for example the
     * "/appApi/faultAdd" path for accident records.
     */
    private void doRealPublishReq(EmergencyPublishBaseReq req) {
        if (req == null) {
            return;
        }
        JSONObject jsonObject = null;
        try {
            // Gson serializes the runtime class of req, so the subclass fields set by the publish
            // handler are included.
            String json = new Gson().toJson(req);
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            Log.d("doRealPublishReq", "e = " + e.toString());
        }
        AsyncHttpUtils.getInstance().postJson(EmergencyPublishActivity.this, BusinessHttpReqUtils.SERVICE_DOMAIN + mServiceApi, jsonObject, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ZyUtils.getInstance().insertLog("doRealPublishReq", "onFailure statusCode = " + statusCode + ", responseString = " + responseString);
                // The loading dialog shown before the uploads is hidden on every outcome of this
                // request.
                ZyUtils.getInstance().hideLoadingDialog();
                ToastUtils.showRoundRectToast("发布失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                ZyUtils.getInstance().insertLog("doRealPublishReq", "onSuccess statusCode = " + statusCode + ", response = " + response);
                ZyUtils.getInstance().hideLoadingDialog();
                // Success needs HTTP 200 and body code 200. The page finishes 300 ms later on
                // OverallData.hd.
                CommonResp resp = BusinessHttpReqUtils.getInstance().parseJsonObj(response, CommonResp.class);
                if (statusCode == 200 && resp != null && resp.code == 200) {
                    ToastUtils.showRoundRectToast("发布完成");
                    OverallData.hd.postDelayed(() -> finish(), 300);
                } else {
                    ToastUtils.showRoundRectToast("发布失败! statusCode: " + statusCode);
                }
            }
        });
    }

    /**
     * Builds the horizontal picture list over the same list object that onActivityResult appends
     * to, so notifying the adapter shows new picks.
     */
    private void initPicListView() {
        mPicRecyclerView = findView(R.id.pic_list_view);
        LinearLayoutManager picLayoutManager = new LinearLayoutManager(this);
        picLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mPicRecyclerView.setLayoutManager(picLayoutManager);
        mPicAddAdapter = new PicAddAdapter(R.layout.layout_pic_item_filter, mPicSelectMediaList);
        mPicRecyclerView.setAdapter(mPicAddAdapter);
        mPicAddAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (mPicSelectMediaList.size() <= 0) {
                return;
            }

            LocalMedia media = mPicSelectMediaList.get(position);
            // Only the add-slot has a null path, so tapping it opens the picker and tapping any
            // other item previews it.
            if (media.getPath() == null) {
                mSelectPicType = PIC_LIST_ADD;
                selectPic();
                return;
            }

            // 预览
            PictureSelector
                    .create(EmergencyPublishActivity.this)
                    .externalPicturePreview(position - 1, getPreviewMediaList(mPicSelectMediaList), 0);
        });
    }

    /**
     * Ignores rapid repeat taps, then shows the add-picture dialog only after camera permission is
     * granted.
     */
    private void selectPic() {
        if (ReClickHelper.clickEnable()) {
            AndPermissionUtils.getInstance().requestCameraPermission(EmergencyPublishActivity.this, () -> showAddPicDialog());
        }
    }

    /**
     * Same as the picture list, except that a cover pick replaces the add-slot, so positions map
     * directly into mCoverSelectMediaList for preview.
     */
    private void initCoverListView() {
        mCoverRecyclerView = findView(R.id.cover_list_view);
        LinearLayoutManager picLayoutManager = new LinearLayoutManager(this);
        picLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mCoverRecyclerView.setLayoutManager(picLayoutManager);
        mCoverAddAdapter = new PicAddAdapter(R.layout.layout_pic_item_filter, mCoverSelectMediaList);
        mCoverRecyclerView.setAdapter(mCoverAddAdapter);
        mCoverAddAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (mCoverSelectMediaList.size() <= 0) {
                return;
            }

            LocalMedia media = mCoverSelectMediaList.get(position);
            if (media.getPath() == null) {
                mSelectPicType = PIC_COVER_ADD;
                selectPic();
                return;
            }

            // 预览
            PictureSelector
                    .create(EmergencyPublishActivity.this)
                    .externalPicturePreview(position, mCoverSelectMediaList, 0);
        });
    }

    /**
     * 获取LocalMedia的有效Path
     */
    public String getPathFromLocalMedia(LocalMedia media) {
        // A missing or empty path, as on the add-slot, yields null, which isCoverImgSelect treats
        // as "no cover".
        if (media == null || TextUtils.isEmpty(media.getPath())) {
            return null;
        }

        String mediaPath;
        // A cropped but uncompressed image uses its crop path, any compressed image uses its
        // compress path, and anything else uses its original path.
        if (media.isCut() && !media.isCompressed()) {
            mediaPath = media.getCutPath();
        } else if (media.isCompressed() || media.isCut() && media.isCompressed()) {
            mediaPath = media.getCompressPath();
        } else {
            mediaPath = media.getPath();
        }

        return mediaPath;
    }

    /**
     * 根据Uri获取文件真实路径
     */
    public String getRealPathFromUri(Context context, Uri uri) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // A plain file path or a file:// Uri (the picker's form on older devices) is the file itself.
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // The DATA column of the MediaStore images table holds the file-system path of the
            // image.
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                // No row: the Uri's own path, which the upload then finds missing.
                return uri.getPath();
            }
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Copies every item after index 0, which leaves out the add-slot; a list holding only the slot
     * yields an empty list.
     */
    private List<LocalMedia> getPreviewMediaList(List<LocalMedia> mediaList) {
        List<LocalMedia> previewMediaList = new ArrayList<>();
        for (int i = 1; i < mediaList.size(); i++) {
            LocalMedia localMedia = mediaList.get(i);
            previewMediaList.add(localMedia);
        }
        return previewMediaList;
    }

    @Override
    protected void initData() {
        // A missing extra falls back to training.
        mType = getIntent().getIntExtra("type", OverallData.Emergency_Pei_Xun);
        String timeName = "时间"; // 该字段的名称
        String timeHint = "请选择时间";
        String regionName = "区域";
        String regionHint = "请选择区域";
        String picName = "图片";
        String contentName = "内容";
        String contentHint = "请输入内容";

        // If the type matches none of the cases, mServiceApi stays empty and mPageTitle stays
        // null.
        mServiceApi = "";
        switch (mType) {
            case OverallData.Emergency_Pei_Xun:
                mServiceApi = "/appApi/TrainingAdd";
                mPageTitle = "应急培训";
                timeName = "培训时间";
                timeHint = "请选择培训时间";
                regionName = "培训区域";
                regionHint = "请选择培训区域";
                picName = "培训图片";
                contentName = "培训内容";
                contentHint = "请输入培训内容";
                break;
            case OverallData.Emergency_Yan_Lian:
                mServiceApi = "/appApi/dirllAdd";
                mPageTitle = "应急演练";
                timeName = "演练时间";
                regionName = "演练区域";
                regionHint = "请选择演练区域";
                timeHint = "请选择演练时间";
                picName = "演练图片";
                contentName = "演练内容";
                contentHint = "请输入演练内容";
                break;
            case OverallData.Emergency_Xuan_Chuan:
                mServiceApi = "/appApi/publicizeAdd";
                mPageTitle = "应急宣传";
                timeName = "宣传时间";
                regionName = "宣传区域";
                regionHint = "请选择宣传区域";
                timeHint = "请选择宣传时间";
                picName = "宣传图片";
                contentName = "宣传内容";
                contentHint = "请输入宣传内容";
                break;
            case OverallData.Emergency_Shi_Gu_Deal:
                mServiceApi = "/appApi/faultAdd";
                mPageTitle = "事故处理记录";
                timeName = "事故时间";
                timeHint = "请选择事故时间";
                regionName = "事故区域";
                regionHint = "请选择事故区域";
                picName = "事故图片";
                contentName = "事故处理内容";
                contentHint = "请输入事故内容";
                break;
        }

        // timeSelectTv, regionSelectTv and contentEt are assigned in initView, so initView must
        // run before this method.
        findTextView(R.id.page_title_tv, mPageTitle);
        findTextView(R.id.time_tv, timeName);
        timeSelectTv.setHint(timeHint);
        findTextView(R.id.region_tv, regionName);
        regionSelectTv.setHint(regionHint);
        findTextView(R.id.pic_title_tv, picName);
        findTextView(R.id.content_tv, contentName);
        contentEt.setHint(contentHint);

        // The add-slots must be in place before the adapters are created, because both adapters
        // take these same list objects.
        mCoverSelectMediaList.add(new LocalMedia());
        mPicSelectMediaList.add(new LocalMedia());
        initCoverListView();
        initPicListView();
    }

    /**
     * 添加图片的弹窗
     */
    private void showAddPicDialog() {
        // Showing a dialog on a destroyed activity is skipped.
        if (ActivityManagerUtil.getInstance().isActivityDestroy(EmergencyPublishActivity.this)) {
            return;
        }

        // hideAddPicDialog sets the field to null, so the dialog is rebuilt on each show and
        // captures the current mSelectPicType when its buttons are clicked.
        if (mAddPicDialog == null) {
            WeakReference<EmergencyPublishActivity> reference = new WeakReference<>(EmergencyPublishActivity.this);
            mAddPicDialog = CommonDialog.create(reference.get().getSupportFragmentManager())
                    .setLayoutRes(R.layout.dialog_add_pic)
                    .setViewListener((view, dialog) -> {
                        // The view listener does nothing once the activity is gone or finishing.
                        if (reference == null || reference.get() == null || reference.get().isFinishing()) {
                            return;
                        }

                        TextView addPicCameraTv = view.findViewById(R.id.add_pic_camera);
                        TextView addPicAlbumTv = view.findViewById(R.id.add_pic_album);
                        TextView cancelTv = view.findViewById(R.id.cancel_tv);
                        addPicCameraTv.setOnClickListener(v -> {
                            if (ReClickHelper.clickEnable()) {
                                // 单独拍照
                                PictureSelector.create(EmergencyPublishActivity.this)
                                        .openCamera(PictureMimeType.ofImage())
                                        .forResult(PictureConfig.CHOOSE_REQUEST);
                                // The dialog is closed right after the picker is launched, and the
                                // result arrives later in onActivityResult under CHOOSE_REQUEST.
                                hideAddPicDialog();
                            }
                        });
                        addPicAlbumTv.setOnClickListener(v -> {
                            // The gallery allows a single image for the cover and any number for
                            // the picture list, with at least one required.
                            if (ReClickHelper.clickEnable()) {
                                PictureSelector.create(EmergencyPublishActivity.this)
                                        .openGallery(PictureMimeType.ofImage())
                                        .maxSelectNum(mSelectPicType == PIC_COVER_ADD ? 1 : Integer.MAX_VALUE)
                                        .minSelectNum(1)
                                        .imageSpanCount(4)
                                        .selectionMode(PictureConfig.MULTIPLE)
                                        .imageEngine(GlideEngine.createGlideEngine())
                                        .isPreviewImage(true)
                                        .isCamera(true)
                                        .isZoomAnim(true)
                                        .isEnableCrop(false)
                                        .isCompress(false)
                                        .glideOverride(160, 160)
                                        .withAspectRatio(1, 1)
                                        .rotateEnabled(false)
                                        .forResult(PictureConfig.CHOOSE_REQUEST);
                                hideAddPicDialog();
                            }
                        });
                        // Outside taps and the back key do not close the dialog, so it closes only
                        // through its buttons. Those buttons and the dismiss listener all end in
                        // hideAddPicDialog.
                        cancelTv.setOnClickListener(v -> hideAddPicDialog());
                    })
                    .setDialogAnimationRes(R.style.Center_Zoom_Dialog)
                    .setGravity(Gravity.CENTER)
                    .setOnDismissListener(dialog -> hideAddPicDialog())
                    .setDialogWidth(ScreenUtils.dp2px(300))
                    .setDimAmount(0.2f)
                    .setCancelOutside(false)
                    .setKeyBackDismiss(false)
                    .setTag("AddPicDialog");
        }
        // Prevents a second show while the same dialog instance is already visible.
        if (mAddPicDialog.isShowing()) {
            return;
        }
        mAddPicDialog.show();
    }

    /**
     * The null check lets both the button handlers and the dismiss listener call this method.
     * Nulling the field makes the next showAddPicDialog build a fresh dialog.
     */
    private void hideAddPicDialog() {
        if (mAddPicDialog != null) {
            mAddPicDialog.dismissAllowingStateLoss();
            mAddPicDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves both lists unchanged.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case PictureConfig.CHOOSE_REQUEST:
                        // Returns the media chosen in either the camera or the gallery picker; an
                        // empty result changes nothing.
                        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                        // 结果回调
                        if (selectList == null || selectList.size() == 0) {
                            return;
                        }
                        // A cover pick replaces the whole list, removing the add-slot. A picture
                        // pick is appended after the slot and earlier picks, with no check for
                        // duplicates.
                        if (mSelectPicType == PIC_COVER_ADD) {
                            mCoverSelectMediaList.clear();
                            mCoverSelectMediaList.addAll(selectList);
                            mCoverAddAdapter.setList(mCoverSelectMediaList);
                            mCoverAddAdapter.notifyDataSetChanged();
                        } else {
                            mPicSelectMediaList.addAll(selectList);
                            mPicAddAdapter.setList(mPicSelectMediaList);
                            mPicAddAdapter.notifyDataSetChanged();
                        }
                        break;
                }
                break;
        }
    }
}
