/*
 * Edits one indoor inspection item. The caller stores the item in OverallData.sCurModifyCheckItem,
 * and initData copies its result, remark, problem flag and saved pictures into the form. The
 * picture strip lets the user add photos from the camera or the gallery. On submit, uploadLoadImg
 * walks the pictures in order, uploads only the new ones and collects one DocInfo per picture.
 * updateProjectInfo then writes the form into that same item object and posts it to
 * appApi/projectAdd. The activity finishes with RESULT_OK only when the post reports code 200; any
 * failure hides the loading dialog and leaves the page open.
 */
package com.ky.manage.activity.indoor;

import android.app.Activity;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ky.manage.R;
import com.ky.manage.activityLifecycle.ActivityManagerUtil;
import com.ky.manage.adapter.PicAddAdapter;
import com.ky.manage.base.BaseActivity;
import com.ky.manage.constant.OverallData;
import com.ky.manage.model.DocInfo;
import com.ky.manage.model.response.CommonResp;
import com.ky.manage.model.response.IndoorCheckItemListResp;
import com.ky.manage.model.response.UploadFileInfoResp;
import com.ky.manage.permission.AndPermissionUtils;
import com.ky.manage.ui.dialog.CommonDialog;
import com.ky.manage.utils.ImageLoader.GlideEngine;
import com.ky.manage.utils.ReClickHelper;
import com.ky.manage.utils.ScreenUtils;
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

/**
 *
 * <p>功能描述</p> 室内巡检项目编辑界面
 */
public class IndoorProjectItemEditActivity extends BaseActivity {
    private RadioGroup questionRg;
    private RadioButton normalRb;
    private RadioButton errRb;
    private EditText checkResultEt;
    private EditText remarkEt;
    private RecyclerView mPicRecyclerView;
    private PicAddAdapter mPicAddAdapter;
    /**
     * Tiles of the picture strip: index 0 holds a blank add tile with a null path, inserted by
     * initPicListView, followed by saved pictures (their URL as path) and then pictures picked on
     * this page.
     */
    private List<LocalMedia> mPicSelectMediaList = new ArrayList<>();
    /**
     * Filled by uploadLoadImg during one submit with one DocInfo per picture in tile order; it
     * becomes the item's docList.
     */
    private List<DocInfo> mUploadedDocInfoList = new ArrayList<>();
    private CommonDialog mAddPicDialog;
    /**
     * Copy of the tiles without the add tile; uploadLoadImg walks this work list using
     * mCurUploadImgIndex as its position.
     */
    private List<LocalMedia> mNeedUploadImgList = new ArrayList<>();
    /**
     * The same object the caller stored in OverallData, so the edits written in updateProjectInfo
     * change it in place.
     */
    private IndoorCheckItemListResp.CheckItemInfo checkItemModel;
    private int mCurUploadImgIndex = 0;

    /**
     * Passes the item through a static field and opens the page with request code 99, so the
     * caller receives RESULT_OK in its result callback after a successful save.
     */
    public static void toIndoorProjectItemEditPage(BaseActivity context,
                                                   IndoorCheckItemListResp.CheckItemInfo checkItemInfo) {
        OverallData.sCurModifyCheckItem = checkItemInfo;
        context.toActivity(new Intent(context, IndoorProjectItemEditActivity.class), 99);
    }

    @Override
    protected void initView() {
        findView(R.id.back_iv, view -> finish());

        questionRg = findView(R.id.question_state_rg);
        normalRb = findView(R.id.normal_rb);
        errRb = findView(R.id.error_rb);
        checkResultEt = findView(R.id.check_result_et);
        remarkEt = findView(R.id.remark_et);

        findView(R.id.submit_tv, view -> {
            // Checks run on trimmed text, so a result or remark of only spaces is refused; a strip
            // of size 1 holds just the add tile, which means no picture.
            if (TextUtils.isEmpty(checkResultEt.getText().toString().trim())
                    || TextUtils.isEmpty(remarkEt.getText().toString().trim()) || mPicSelectMediaList.size() <= 1) {
                ToastUtils.showRoundRectToast("请完善信息");
                return;
            }
            // 如果有新增的图片 则需要先上传图片 然后上传业务相关数据
            mNeedUploadImgList.clear();
            // Each submit takes all its pictures from the first, so none is skipped or kept twice.
            mCurUploadImgIndex = 0;
            mUploadedDocInfoList.clear();
            mNeedUploadImgList.addAll(mPicSelectMediaList);
            // Drops the add tile; for example, tiles [add, saved A, new B] give the work list [A,
            // B].
            mNeedUploadImgList.remove(0);

            if (ZyUtils.getInstance().isNetConnected()) {
                // The loading dialog shown here is hidden by whichever request callback ends the
                // chain.
                ZyUtils.getInstance().showLoadingDialog(this, "");
                // Runs only after every picture has a DocInfo; an upload failure stops the chain,
                // and updateProjectInfo is never reached.
                uploadLoadImg(() -> {
                    updateProjectInfo();
                });
            }
        });
    }

    private void updateProjectInfo() {
        String checkResult = checkResultEt.getText().toString();
        String remark = remarkEt.getText().toString();
        JSONObject contentObj = null;
        try {
            // normal_rb maps to "1" and error_rb to "0", the same coding that initData reads back.
            checkItemModel.isQuestion = questionRg.getCheckedRadioButtonId() == R.id.normal_rb ? "1" : "0";
            checkItemModel.remark = remark;
            checkItemModel.checkResult = checkResult;
            // The saved doc list is replaced by the pictures kept and uploaded in this session.
            checkItemModel.docList = mUploadedDocInfoList;
            // The whole item, including fields this page does not show, is serialised with Gson
            // and re-parsed into a JSONObject for postJson.
            String body = new Gson().toJson(checkItemModel);
            ZyUtils.getInstance().insertLog("updateProjectInfo", "appApi/projectAdd req = " + body);
            contentObj = new JSONObject(body);
        } catch (JSONException e) {
            Log.d("updateProjectInfo", "e = " + e.toString());
            contentObj = null;
        }
        AsyncHttpUtils.getInstance().postJson(this, BusinessHttpReqUtils.SERVICE_DOMAIN + "/appApi/projectAdd", contentObj, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ZyUtils.getInstance().insertLog("updateProjectInfo", "onFailure statusCode = " + statusCode + ", responseString = " + responseString);
                // On a network or HTTP failure the server text is shown, and the item object keeps
                // the edits already written into it.
                ToastUtils.showRoundRectToast("接口异常：" + responseString);
                ZyUtils.getInstance().hideLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ZyUtils.getInstance().insertLog("updateProjectInfo", "onSuccess statusCode = " + statusCode + ", responseString = " + responseString);
                ZyUtils.getInstance().hideLoadingDialog();
                // Only HTTP 200 with body code 200 counts as saved; anything else is shown as an
                // error and the page stays open.
                CommonResp resp = BusinessHttpReqUtils.getInstance().parseJsonObj(responseString, CommonResp.class);
                if (statusCode == 200 && resp != null && resp.code == 200) {
                    IndoorProjectItemEditActivity.this.setResult(Activity.RESULT_OK);
                    IndoorProjectItemEditActivity.this.finish();
                } else {
                    ToastUtils.showRoundRectToast("接口异常：" + responseString);
                }
            }
        });
    }

    /**
     * Completion callback for uploadLoadImg, run once the last picture of the work list has been
     * handled.
     */
    public interface UploadAllImgCallback {
        public void onUploadSuccess();
    }

    /**
     * Handles the picture at mCurUploadImgIndex and calls itself again from the success path, so
     * uploads run one after another and mUploadedDocInfoList keeps tile order. For example, the
     * work list [A saved, B new, C new] adds A at once, uploads B, then C, then runs the callback.
     * An empty list runs the callback straight away.
     */
    private void uploadLoadImg(UploadAllImgCallback uploadAllImgCallback) {
        if (mCurUploadImgIndex >= mNeedUploadImgList.size()) {
            if (uploadAllImgCallback != null) {
                uploadAllImgCallback.onUploadSuccess();
            }
            return;
        }
        DocInfo savedDocInfo = getSavedDocInfo(mNeedUploadImgList.get(mCurUploadImgIndex));
        if (savedDocInfo != null) {
            // A picture already on the server is not uploaded again; it stays on the item.
            mUploadedDocInfoList.add(savedDocInfo);
            mCurUploadImgIndex++;
            uploadLoadImg(uploadAllImgCallback);
            return;
        }
        // The picker path, a content Uri, is resolved to a file path through MediaStore before
        // upload; a plain file path is used as it is.
        String localMediaPath = getRealPathFromUri(IndoorProjectItemEditActivity.this, Uri.parse(mNeedUploadImgList.get(mCurUploadImgIndex).getPath()));
        ZyUtils.getInstance().insertLog("uploadLoadImg", "localMediaPath = " + localMediaPath);
        // 上传图片
        BusinessHttpReqUtils.getInstance().uploadFile(new File(localMediaPath), new TextHttpResponseHandler() {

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
                // A parse failure or a body code other than 200 ends the chain here, with the
                // loading dialog hidden and the callback never run.
                if (resp == null || resp.code != 200) {
                    ToastUtils.showRoundRectToast("上传文件失败");
                    ZyUtils.getInstance().hideLoadingDialog();
                    return;
                }
                // Every backslash is stripped from the returned URL before it is stored as docUrl.
                String uri = resp.url.replace("\\","");
                DocInfo docInfo = new DocInfo();
                docInfo.docUrl = uri;
                docInfo.docName = resp.fileName;
                mUploadedDocInfoList.add(docInfo);
                mCurUploadImgIndex++;
                uploadLoadImg(uploadAllImgCallback);
            }
        });
    }

    /**
     * The saved document that a tile shows (initData puts them in with their URL as the path), or
     * null for a picture picked on this page.
     */
    private DocInfo getSavedDocInfo(LocalMedia media) {
        if (checkItemModel.docList != null) {
            for (DocInfo docInfo : checkItemModel.docList) {
                // Matching is by exact string, so a picture counts as saved only while its tile
                // path is still the URL set in initData.
                if (docInfo.docUrl != null && docInfo.docUrl.equals(media.getPath())) {
                    return docInfo;
                }
            }
        }
        return null;
    }

    /**
     * Must run after initData has added the saved pictures, so that the add tile inserted at index
     * 0 sits ahead of them.
     */
    private void initPicListView() {
        mPicSelectMediaList.add(0, new LocalMedia());
        mPicRecyclerView = findView(R.id.pic_list_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mPicRecyclerView.setLayoutManager(linearLayoutManager);
        mPicAddAdapter = new PicAddAdapter(R.layout.layout_pic_item_filter, mPicSelectMediaList);
        mPicRecyclerView.setAdapter(mPicAddAdapter);
        mPicAddAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (mPicSelectMediaList.size() > 0) {
                LocalMedia localMedia = mPicSelectMediaList.get(position);
                // Only the add tile has a null path, so tapping it opens the picker and tapping
                // any other tile opens the preview.
                if (localMedia.getPath() == null) {
                    selectPic();
                } else {
                    // The preview list leaves out the add tile, hence position - 1: tapping tile 3
                    // previews entry 2 of the picture list.
                    PictureSelector.create(this)
                            .externalPicturePreview(position - 1, getPreviewMediaList(mPicSelectMediaList), 0);
                }
            }
        });
    }

    public String getPathFromLocalMedia(LocalMedia media) {
        if (media != null && !TextUtils.isEmpty(media.getPath())) {
            // Picks the file by edit state: a compressed media gives its compressed path, a cut
            // but uncompressed one gives its cut path, and any other gives the original path. A
            // null media or an empty path gives null.
            return media.isCut() && !media.isCompressed() ? media.getCutPath() : (!media.isCompressed() && (!media.isCut() || !media.isCompressed()) ? media.getPath() : media.getCompressPath());
        } else {
            return null;
        }
    }

    /**
     * Returns the DATA column of the first row the resolver returns for a content uri, else the
     * uri's own path; the cursor is closed in every case.
     */
    public String getRealPathFromUri(Context context, Uri uri) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // A plain file path or a file:// Uri (the picker's form on older devices) is the file itself.
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            String[] projection = new String[]{MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                // No row: the Uri's own path, which the upload then finds missing.
                return uri.getPath();
            }
            // getColumnIndexOrThrow throws if the provider has no DATA column; the finally block
            // still closes the cursor.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private List<LocalMedia> getPreviewMediaList(List<LocalMedia> sourceList) {
        List<LocalMedia> newList = new ArrayList<>();
        // Starts at 1 to leave out the add tile at index 0.
        for (int i = 1; i < sourceList.size(); i++) {
            newList.add(sourceList.get(i));
        }
        return newList;
    }


    /**
     * 选择图片
     */
    private void selectPic() {
        if (ReClickHelper.clickEnable()) {
            // The picture dialog opens from the permission callback, so it appears only after
            // camera permission is granted.
            AndPermissionUtils.getInstance().requestCameraPermission(this, () -> {
                showAddPicDialog();
            });
        }
    }

    /**
     * 选择图片弹窗
     */
    private void showAddPicDialog() {
        // Avoids showing a fragment dialog on an activity that is already destroyed.
        if (ActivityManagerUtil.getInstance().isActivityDestroy(this)) {
            return;
        }
        // Built lazily and reused while it is shown; hideAddPicDialog clears the field, so each
        // later showing builds a new dialog.
        if (mAddPicDialog == null) {
            WeakReference<IndoorProjectItemEditActivity> context = new WeakReference<>(this);
            mAddPicDialog = CommonDialog.create(context.get().getSupportFragmentManager())
                    .setLayoutRes(R.layout.dialog_add_pic)               // 设置dialog布局文件
                    .setViewListener((view, dialog) -> {
                        if (context == null || context.get() == null || context.get().isFinishing()) {
                            return;
                        }
                        TextView addPicCamera = view.findViewById(R.id.add_pic_camera);
                        TextView addPicAlbum = view.findViewById(R.id.add_pic_album);
                        TextView cancelTv = view.findViewById(R.id.cancel_tv);
                        addPicCamera.setOnClickListener(v -> {
                            if (ReClickHelper.clickEnable()) {
                                PictureSelector.create(IndoorProjectItemEditActivity.this)
                                        .openCamera(PictureMimeType.ofImage())
                                        .forResult(PictureConfig.CHOOSE_REQUEST);
                                // The dialog closes right after the camera starts; the photo comes
                                // back through onActivityResult with CHOOSE_REQUEST.
                                hideAddPicDialog();
                            }
                        });
                        addPicAlbum.setOnClickListener(v -> {
                            if (ReClickHelper.clickEnable()) {
                                // Multi-select gallery with no upper limit and with crop and
                                // compression off, so each result keeps its original path, which
                                // uploadLoadImg later resolves.
                                PictureSelector.create(IndoorProjectItemEditActivity.this)
                                        .openGallery(PictureMimeType.ofImage())
                                        .maxSelectNum(Integer.MAX_VALUE)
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
                        cancelTv.setOnClickListener(v -> hideAddPicDialog());
                    })                                                   // 设置dialog的监听事件
                    .setDialogAnimationRes(R.style.Center_Zoom_Dialog)   // 设置dialog动画
                    .setGravity(Gravity.CENTER)                          // 设置dialog展示位置
                    .setOnDismissListener(dialogInterface -> hideAddPicDialog())
                    .setDialogWidth(ScreenUtils.dp2px(300.0f))           // 设置dialog宽度
                    .setDimAmount(0.2f)                                  // 设置dialog的遮罩透明度
                    .setCancelOutside(false)                             // 设置触摸dialog外围是否关闭dialog
                    .setKeyBackDismiss(false)                            // 设置点击返回键关闭Dialog
                    .setTag("AddPicDialog");
        }
        // A second tap while the dialog is already visible does nothing.
        if (mAddPicDialog.isShowing()) {
            return;
        }
        mAddPicDialog.show();
    }

    private void hideAddPicDialog() {
        if (mAddPicDialog != null) {
            // dismissAllowingStateLoss lets the dialog close even after the activity state has
            // been saved.
            mAddPicDialog.dismissAllowingStateLoss();
            mAddPicDialog = null;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the strip unchanged.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList == null || selectList.size() == 0) {
                        return;
                    }
                    // New picks are appended after the existing tiles, so the add tile stays at
                    // index 0; a picture picked twice becomes two tiles and is uploaded twice.
                    mPicSelectMediaList.addAll(selectList);
                    mPicAddAdapter.setList(mPicSelectMediaList);
                    mPicAddAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void initData() {
        // Reads the item the launcher stored, so the page must be opened through
        // toIndoorProjectItemEditPage; this method also relies on the views found in initView.
        checkItemModel = OverallData.sCurModifyCheckItem;
        ZyUtils.getInstance().insertLog("jdoe", "initData checkItemModel = " + checkItemModel.toString());
        findTextView(R.id.page_title_tv,checkItemModel.projectName);
        // 数据回显
        if (checkItemModel.docList != null) {
            for (DocInfo docInfo : checkItemModel.docList) {
                LocalMedia media = new LocalMedia();
                media.setPath(docInfo.docUrl);
                mPicSelectMediaList.add(media);
            }
        }
        checkResultEt.setText(checkItemModel.checkResult);
        remarkEt.setText(checkItemModel.remark);
        // Any isQuestion other than "0", including null, shows as normal.
        if ("0".equals(checkItemModel.isQuestion)) {
            errRb.setChecked(true);
        } else {
            normalRb.setChecked(true);
        }
        initPicListView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_indoor_project_item_edit_detail;
    }
}
