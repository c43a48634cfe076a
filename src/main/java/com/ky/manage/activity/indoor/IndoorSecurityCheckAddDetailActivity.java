/*
 * Lets an inspector attach on-site photos to one indoor security check, review its check items and
 * submit them before the customer signs. initData reads the check id from the launching Intent,
 * fetches the check items and builds one row per item; tapping a row opens the item editor, and
 * onActivityResult refreshes that row's state text. Photos are kept in mPicSelectMediaList behind
 * a fixed placeholder entry at index 0 that opens the picker. On submit, the list minus the
 * placeholder is copied into mNeedUploadImgList and uploaded one file at a time by uploadLoadImg.
 * Only after every upload succeeds does updateIndoorInfo send the files with the check id, and a
 * successful reply moves on to ClientSignActivity.
 */
package com.ky.manage.activity.indoor;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.ky.manage.ui.CheckItemView;
import com.ky.manage.ui.dialog.CommonDialog;
import com.ky.manage.utils.ImageLoader.GlideEngine;
import com.ky.manage.utils.ReClickHelper;
import com.ky.manage.utils.ScreenUtils;
import com.ky.manage.utils.ToastUtils;
import com.ky.manage.utils.ZyUtils;
import com.ky.manage.utils.http.AsyncHttpUtils;
import com.ky.manage.utils.http.BusinessHttpReqUtils;
import com.ky.manage.utils.log.ObjectUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class IndoorSecurityCheckAddDetailActivity extends BaseActivity {

    /**
     * Index 0 always holds the placeholder; real selections start at index 1, so positions here
     * are one ahead of preview and upload positions.
     */
    private List<LocalMedia> mPicSelectMediaList = new ArrayList<>();
    private CommonDialog mAddPicDialog;
    private RecyclerView mPicRecyclerView;
    private PicAddAdapter mPicAddAdapter;
    private LinearLayout checkListViewGroup;
    private String mIndoorId = "";
    /**
     * Receives one DocInfo, with the cleaned URL and file name, for each file the upload service
     * accepts.
     */
    private List<DocInfo> mUploadedDocInfoList = new ArrayList<>();
    /**
     * Snapshot of the selected photos without the placeholder, taken at submit time, so later
     * picker results do not change an upload already in progress.
     */
    private List<LocalMedia> mNeedUploadImgList = new ArrayList<>();
    /**
     * Position in mNeedUploadImgList of the next file to upload; each successful upload advances
     * it by one.
     */
    private int mCurUploadImgIndex = 0;
    /**
     * Row whose item was last opened in the editor; onActivityResult writes the edited state back
     * into this row.
     */
    private CheckItemView mCurModifyCheckItemView = null;

    /**
     * Invoked once, after the last file in mNeedUploadImgList has been uploaded.
     */
    public interface UploadAllImgCallback {
        void onUploadSuccess();
    }

    /**
     * Passes the check id as the "id" extra that initData reads, and finishes the calling screen
     * so that back does not return to it.
     */
    public static void toSecurityCheckAddDetailActivity(BaseActivity curActivity, String indoorId) {
        Intent intent = new Intent(curActivity, IndoorSecurityCheckAddDetailActivity.class);
        intent.putExtra("id", indoorId);
        curActivity.toActivity(intent);
        curActivity.finish();
    }

    @Override
    protected void initView() {
        findTextView(R.id.page_title_tv, "户内安检-安检信息");
        findView(R.id.back_iv, view -> finish());
        findView(R.id.next_sign_tv, view -> {
            // A size of 1 means only the placeholder is present, so no photo has been added yet.
            if (mPicSelectMediaList.size() <= 1) {
                ToastUtils.showRoundRectToast("请添加现场图片");
                return;
            }

            // When the network is down, the tap does nothing and no loading dialog appears.
            if (ZyUtils.getInstance().isNetConnected()) {
                ZyUtils.getInstance().showLoadingDialog(this, "");
                mNeedUploadImgList.clear();
                mNeedUploadImgList.addAll(mPicSelectMediaList);
                // Drops the placeholder; without this, the upload would try to resolve a media
                // entry that has no path.
                mNeedUploadImgList.remove(0);
                // Uploads are chained, and updateIndoorInfo runs only if all of them succeed; a
                // failed upload hides the loading dialog and stops the chain.
                uploadLoadImg(()->{
                    updateIndoorInfo();
                });
            }
        });

        checkListViewGroup = findView(R.id.check_list_ll);

        initPicListView();
    }

    /**
     * Adds the placeholder first, so the adapter's first cell is the add-picture tile and every
     * later cell is a picked photo.
     */
    private void initPicListView() {
        // first entry is the "add picture" placeholder
        mPicSelectMediaList.add(new LocalMedia());
        mPicRecyclerView = findView(R.id.pic_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mPicRecyclerView.setLayoutManager(layoutManager);
        mPicAddAdapter = new PicAddAdapter(R.layout.layout_pic_item_filter, mPicSelectMediaList);
        mPicRecyclerView.setAdapter(mPicAddAdapter);
        mPicAddAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (mPicSelectMediaList.size() > 0) {
                LocalMedia media = mPicSelectMediaList.get(position);
                String path = media.getPath();
                // An entry without a path, such as the placeholder, opens the picker instead of
                // the preview.
                if (path == null) {
                    selectPic();
                    return;
                }
                // The preview list omits the placeholder, so the tapped position is shifted by
                // one: tapping cell 3 previews item 2 of the photo-only list.
                PictureSelector.create(this)
                        .externalPicturePreview(position - 1, getPreviewMediaList(mPicSelectMediaList), 0);
            }
        });
    }

    /**
     * Sends every picked photo as a file, together with the check id, as a PUT to the indoor
     * update endpoint; the loading dialog shown at submit is hidden on both failure and success.
     */
    private void updateIndoorInfo() {
        RequestParams requestParams = new RequestParams();

        try {
            File[] docFileList = new File[mNeedUploadImgList.size()];
            for (int i = 0; i < mNeedUploadImgList.size(); i++) {
                LocalMedia localMedia = mNeedUploadImgList.get(i);
                // Each media path is parsed as a Uri and resolved to a file path, because the
                // picker may give content Uris that a File cannot open directly.
                String path = getRealPathFromUri(this, Uri.parse(localMedia.getPath()));
                docFileList[i] = new File(path);
            }
            requestParams.put("docList", docFileList);
            requestParams.put("indoorId", mIndoorId);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        ZyUtils.getInstance().insertLog("updateIndoorInfo", "appApi/indoorUpdate req = " + requestParams.toString());
        AsyncHttpUtils.getInstance().put(this, BusinessHttpReqUtils.SERVICE_DOMAIN + "/appApi/indoorUpdate", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ZyUtils.getInstance().insertLog("updateIndoorInfo", "onFailure statusCode = " + statusCode + ", responseString = " + responseString);
                ToastUtils.showRoundRectToast("服务器异常，请稍候重试");
                ZyUtils.getInstance().hideLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ZyUtils.getInstance().insertLog("updateIndoorInfo", "onSuccess statusCode = " + statusCode + ", responseString = " + responseString);
                ZyUtils.getInstance().hideLoadingDialog();
                CommonResp resp = BusinessHttpReqUtils.getInstance().parseJsonObj(responseString, CommonResp.class);
                // Both the HTTP status and the code in the body must be 200; only then does the
                // page close and the customer's signature follow.
                if (statusCode == 200 && resp != null && resp.code == 200) {
                    // Finishes this page before opening the signature page, so back from the
                    // signature page skips this screen.
                    IndoorSecurityCheckAddDetailActivity.this.finish();
                    ClientSignActivity.toClientSignActivity(IndoorSecurityCheckAddDetailActivity.this,
                            mIndoorId, ClientSignActivity.SIGN_INDOOR_SECURITY_CHECK);
                } else {
                    ToastUtils.showRoundRectToast("服务器异常，请稍候重试");
                }
            }
        });
    }

    /**
     * Recursive sequential upload: each success callback uploads the next file, and the end of the
     * list fires the callback. For example, with three photos it runs for index 0, 1 and 2, and
     * the fourth call finds 3 >= 3 and calls onUploadSuccess.
     */
    private void uploadLoadImg(UploadAllImgCallback uploadAllImgCallback) {
        ZyUtils.getInstance().insertLog("uploadLoadImg", "mCurUploadImgIndex = " + mCurUploadImgIndex + ", mNeedUploadImgList size = " + mNeedUploadImgList.size());
        // An empty list reaches this check on the first call and goes straight to the callback.
        if (mCurUploadImgIndex >= mNeedUploadImgList.size()) {
            if (uploadAllImgCallback != null) {
                uploadAllImgCallback.onUploadSuccess();
            }
            return;
        }
        LocalMedia media = mNeedUploadImgList.get(mCurUploadImgIndex);
        String localMediaPath = getRealPathFromUri(this, Uri.parse(media.getPath()));
        ZyUtils.getInstance().insertLog("uploadLoadImg", "localMediaPath = " + localMediaPath);
        BusinessHttpReqUtils.getInstance().uploadFile(new File(localMediaPath), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ZyUtils.getInstance().insertLog("uploadLoadImg", "onFailure statusCode = " + statusCode + ", responseString = " + responseString);
                ToastUtils.showRoundRectToast("上传文件失败：" + responseString);
                // Failure ends the chain: mCurUploadImgIndex stays on the file that failed, and
                // the callback is not run.
                ZyUtils.getInstance().hideLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ZyUtils.getInstance().insertLog("uploadLoadImg", "onSuccess statusCode = " + statusCode + ", response = " + responseString);
                UploadFileInfoResp resp = BusinessHttpReqUtils.getInstance().parseJsonObj(responseString, UploadFileInfoResp.class);
                if (resp != null && resp.code == 200) {
                    String docUrl = resp.url;
                    // Removes every backslash from the returned URL, for example "a\/b.jpg"
                    // becomes "a/b.jpg".
                    docUrl = docUrl.replace("\\", "");
                    DocInfo docInfo = new DocInfo();
                    docInfo.docUrl = docUrl;
                    docInfo.docName = resp.fileName;
                    mUploadedDocInfoList.add(docInfo);
                    mCurUploadImgIndex++;
                    // The next upload starts only from inside this success callback, so no two
                    // uploads run at the same time.
                    uploadLoadImg(uploadAllImgCallback);
                } else {
                    ToastUtils.showRoundRectToast("上传文件失败");
                    ZyUtils.getInstance().hideLoadingDialog();
                }
            }
        });
    }

    /**
     * Picks which stored path to use for a selection: the crop path when the image was cut but not
     * compressed, the original path when it was not compressed, and the compress path otherwise; a
     * null media or an empty path gives null.
     */
    public String getPathFromLocalMedia(LocalMedia media) {
        if (media == null) {
            return null;
        }
        if (TextUtils.isEmpty(media.getPath())) {
            return null;
        }
        // The middle condition reduces to "not compressed". For example, cut=true and
        // compressed=false gives the crop path, and cut=false and compressed=true gives the
        // compress path.
        return media.isCut() && !media.isCompressed() ? media.getCutPath() : !media.isCompressed() && (!media.isCut() || !media.isCompressed()) ? media.getPath() : media.getCompressPath();
    }

    /**
     * A content uri is resolved to its MediaStore row's DATA column; any other uri, or one that the
     * query finds no row for, gives its own path.
     */
    public String getRealPathFromUri(Context context, Uri contentUri) {
        if (!ContentResolver.SCHEME_CONTENT.equals(contentUri.getScheme())) {
            // A plain file path or a file:// Uri (the picker's form on older devices) is the file itself.
            return contentUri.getPath();
        }
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.MediaColumns.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                // No row: the Uri's own path, which the upload then finds missing.
                return contentUri.getPath();
            }
            // The cursor was moved to its first row above, so this reads that row;
            // getColumnIndexOrThrow throws if the provider did not return the DATA column.
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            return cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Copies every entry after index 0, so the preview list holds only real photos, in the same
     * order as the adapter.
     */
    private List<LocalMedia> getPreviewMediaList(List<LocalMedia> list) {
        List<LocalMedia> previewMediaList = new ArrayList<>();
        for (int i = 1; i < list.size(); i++) {
            previewMediaList.add(list.get(i));
        }
        return previewMediaList;
    }

    private void selectPic() {
        // Ignores rapid repeated taps, so only one permission request or dialog is started per
        // burst.
        if (!ReClickHelper.clickEnable()) {
            return;
        }
        // The dialog appears only after the camera permission is granted.
        AndPermissionUtils.getInstance().requestCameraPermission(this, () -> {
            showAddPicDialog();
        });
    }

    /**
     * The dialog is built lazily and rebuilt after each hide, because hideAddPicDialog clears the
     * field.
     */
    private void showAddPicDialog() {
        // Showing a fragment dialog on a destroyed activity would fail, so this returns early
        // instead.
        if (ActivityManagerUtil.getInstance().isActivityDestroy(this)) {
            return;
        }
        if (mAddPicDialog == null) {
            WeakReference<FragmentActivity> weakContext = new WeakReference<>(this);
            mAddPicDialog = CommonDialog.create(weakContext.get().getSupportFragmentManager())
                    .setLayoutRes(R.layout.dialog_add_pic)
                    .setViewListener((view, dialog) -> {
                        if (weakContext == null || weakContext.get() == null || weakContext.get().isFinishing()) {
                            //activity已经销毁
                            return;
                        }

                        TextView cameraTv = view.findViewById(R.id.add_pic_camera);
                        TextView albumTv = view.findViewById(R.id.add_pic_album);
                        TextView cancelTv = view.findViewById(R.id.cancel_tv);

                        cameraTv.setOnClickListener(v -> {
                            if (ReClickHelper.clickEnable()) {
                                // A camera capture returns through the same CHOOSE_REQUEST code as
                                // the album, so onActivityResult handles both in one place.
                                PictureSelector.create(this)
                                        .openCamera(PictureMimeType.ofImage())
                                        .forResult(PictureConfig.CHOOSE_REQUEST);
                                hideAddPicDialog();
                            }
                        });

                        albumTv.setOnClickListener(v -> {
                            if (ReClickHelper.clickEnable()) {
                                // Album picking allows multiple images with no upper limit, and no
                                // crop or compression, so the picked paths are the original files.
                                PictureSelector.create(this)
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

                        cancelTv.setOnClickListener(v -> {
                            hideAddPicDialog();
                        });
                    })
                    .setDialogAnimationRes(R.style.Center_Zoom_Dialog)
                    .setGravity(Gravity.CENTER)
                    .setOnDismissListener(dialog -> {
                        // Every dismissal goes through hideAddPicDialog, so the field is cleared
                        // however the dialog closes.
                        hideAddPicDialog();
                    })
                    .setDialogWidth(ScreenUtils.dp2px(300))
                    .setDimAmount(0.2f)
                    .setCancelOutside(false)
                    .setKeyBackDismiss(false)
                    .setTag("AddPicDialog")
            ;
        }
        if (mAddPicDialog.isShowing()) {
            return;
        }
        mAddPicDialog.show();
    }

    private void hideAddPicDialog() {
        if (mAddPicDialog != null) {
            // The state-loss variant lets the dialog close even after the activity state has been
            // saved, for example while the picker activity is in front.
            mAddPicDialog.dismissAllowingStateLoss();
            mAddPicDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or editor leaves both the photo list and the check rows unchanged.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case PictureConfig.CHOOSE_REQUEST:
                        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                        if (selectList == null || selectList.size() == 0) {
                            break;
                        }
                        // New selections are appended after the photos already in the list,
                        // keeping the placeholder at index 0.
                        mPicSelectMediaList.addAll(selectList);
                        mPicAddAdapter.setList(mPicSelectMediaList);
                        mPicAddAdapter.notifyDataSetChanged();
                        break;
                }
            }
        } else {
            // Any other request code with RESULT_OK is treated as a return from the item editor,
            // whose edited item is read from OverallData.sCurModifyCheckItem.
            if (resultCode == RESULT_OK) {
                ZyUtils.getInstance().insertLog("onActivityResult", "sCurModifyCheckItem = " + ObjectUtil.objectToString(OverallData.sCurModifyCheckItem));
                if (mCurModifyCheckItemView != null) {
                    // Uses the same mapping as the initial rows: isQuestion "0" shows "是", and any
                    // other value shows "否".
                    mCurModifyCheckItemView.setStateTxt("0".equals(OverallData.sCurModifyCheckItem.isQuestion) ? "是" : "否");
                }
            }
        }
    }

    @Override
    protected void initData() {
        // The id comes from the "id" extra set by toSecurityCheckAddDetailActivity; it is sent
        // with the item request and later with the update.
        mIndoorId = getIntent().getStringExtra("id");
        Log.d("devuser", "mIndoorId = " + mIndoorId);
        BusinessHttpReqUtils.getInstance().requestIndoorCheckItemListInfo(mIndoorId, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ZyUtils.getInstance().insertLog("getProjectList", "onFailure statusCode = " + statusCode + ", responseString = " + responseString);
                ToastUtils.showRoundRectToast("服务器异常，获取检测项目失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ZyUtils.getInstance().insertLog("getProjectList", "onSuccess statusCode = " + statusCode + ", responseString = " + responseString);
                // Rows are built only when the HTTP status and the body code are both 200; any
                // other outcome shows a toast and leaves the list empty.
                if (statusCode == 200) {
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
    }

    /**
     * Removes existing rows first, so calling this again replaces the rows instead of adding to
     * them; a null or empty list leaves the group empty.
     */
    private void initCheckListResult(List<IndoorCheckItemListResp.CheckItemInfo> checkItemList) {
        checkListViewGroup.removeAllViews();
        if (checkItemList == null || checkItemList.isEmpty()) {
            return;
        }
        for (int i = 0; i < checkItemList.size(); i++) {
            IndoorCheckItemListResp.CheckItemInfo checkItem = checkItemList.get(i);
            CheckItemView checkItemView = new CheckItemView(this);
            checkItemView.setLabelTxt(checkItem.projectName);
            checkItemView.setStateTxt("0".equals(checkItem.isQuestion) ? "是" : "否");
            // Each listener holds its own item and row, so tapping a row always edits the matching
            // item and records that row for onActivityResult.
            checkItemView.setOnClickListener(view -> {
                // Copies the check id onto the item before it goes to the editor.
                checkItem.indoorId = mIndoorId;
                mCurModifyCheckItemView = checkItemView;
                IndoorProjectItemEditActivity.toIndoorProjectItemEditPage(this, checkItem);
            });
            checkListViewGroup.addView(checkItemView);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_indoor_security_check_add_detail;
    }
}
