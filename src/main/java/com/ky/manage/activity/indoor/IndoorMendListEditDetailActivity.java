/*
 * Shows one indoor repair record for editing and then sends it on to the client signature step.
 * Pull-to-refresh loads the record by mRecordId and fills the client, brand, owner and level
 * views. It then builds a picture grid: an add placeholder first, then the saved documents. After
 * that it loads the check items for mIndoorId as tappable rows. Pictures the user picks are
 * appended to mLocalMediaList; the sign button copies that list without the placeholder, uploads
 * each picture not yet on the server one at a time, then sends the update and opens the signing
 * page. The hidden danger level changes only in detailInfo until that update is sent.
 */
package com.ky.manage.activity.indoor;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ky.manage.R;
import com.ky.manage.activityLifecycle.ActivityManagerUtil;
import com.ky.manage.adapter.PicAddAdapter;
import com.ky.manage.base.BaseActivity;
import com.ky.manage.constant.OverallData;
import com.ky.manage.model.DocInfo;
import com.ky.manage.model.response.CommonResp;
import com.ky.manage.model.response.IndoorCheckItemListResp;
import com.ky.manage.model.response.IndoorMendSecurityDetailResp;
import com.ky.manage.model.response.UploadFileInfoResp;
import com.ky.manage.permission.AndPermissionUtils;
import com.ky.manage.ui.CheckItemView;
import com.ky.manage.ui.dialog.CommonDialog;
import com.ky.manage.utils.ImageLoader.GlideEngine;
import com.ky.manage.utils.ImageLoader.ImageLoaderUtils;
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
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 维修列表 - 查看评率信息 - 查看点击的详情
 */
public class IndoorMendListEditDetailActivity extends BaseActivity {

    /**
     * Used as the path suffix of the detail request and passed on to the signing page; initData
     * overwrites it with the "recordId" extra, which may be null.
     */
    private String mRecordId = "";
    /**
     * Sent with the check item request and the update, and copied onto each check item before its
     * edit page opens.
     */
    private String mIndoorId = "";

    /// 客户信息
    private TextView clientNameTv, clientTelTv;

    /// 品牌信息
    private TextView brandTv, addressRegionTv, detailAddressTv;

    /// 负责人信息
    private TextView idCardTv, emailTv, biLuBrandTv;

    //签名
    private ImageView signIv;
    //现场图片
    private RecyclerView picListRecyclerView;
    /**
     * Created again on every detail load; onActivityResult reuses whichever instance the last load
     * made.
     */
    private PicAddAdapter picAddAdapter;
    /**
     * Grid model: index 0 is always an empty LocalMedia with a null path that acts as the add
     * tile, followed by saved documents (path = docUrl) and then pictures picked on this page.
     */
    private List<LocalMedia> mLocalMediaList = new ArrayList<>();

    //检测项目LL
    private LinearLayout checkListViewGroup;
    //最近一次编辑的检测项目
    private CheckItemView mCurModifyCheckItemView = null;

    //初始级别
    private TextView initLevelTv;
    //隐患级别
    private TextView hiddenDangerLevelTv;
    private CommonDialog mSelectHiddenDangerLevelDialog;
    /**
     * Finished in every path of reqIndoorMendDetailInfo, including the offline early return, so
     * the spinner never stays open.
     */
    private RefreshLayout refreshLayout;


    /**
     * The extra keys "recordId" and "indoorId" must match the ones initData reads.
     */
    public static void toIndoorMendEditDetailPage(BaseActivity curActivity, String recordId, String indoorId) {
        Intent intent = new Intent(curActivity, IndoorMendListEditDetailActivity.class);
        intent.putExtra("recordId", recordId);
        intent.putExtra("indoorId", indoorId);
        curActivity.toActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_indoor_mend_edit_detail;
    }

    @Override
    protected void initView() {
        findView(R.id.back_iv, v-> finish());
        findTextView(R.id.page_title_tv, "检测记录");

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
        // Tapping the level label opens the three-choice popup; the choice is only stored locally
        // until the sign button sends it.
        hiddenDangerLevelTv = findView(R.id.hidden_danger_level_tv, v-> showHiddenDangerLevelSelectPop());

        // Sign button: checks for pictures, uploads the new ones, then sends the record update;
        // with no network it does nothing and shows no message.
        findView(R.id.next_sign_tv, v-> {
            // The placeholder always occupies one slot, so a size of 1 means no real picture, e.g.
            // placeholder plus two saved docs gives 3 and passes.
            if (mLocalMediaList.size() <= 1) {
                ToastUtils.showRoundRectToast("请添加现场图片");
                return;
            }

            if (ZyUtils.getInstance().isNetConnected()) {
                ZyUtils.getInstance().showLoadingDialog(IndoorMendListEditDetailActivity.this, "");

                // Rebuilt from the grid on each tap so the upload and the update both see the
                // current pictures.
                mNeedUploadImgList.clear();
                mNeedUploadImgList.addAll(mLocalMediaList);
                // Drops the add placeholder at index 0, whose path is null and cannot be uploaded
                // or sent.
                mNeedUploadImgList.remove(0);

                // updateIndoorInfo runs only after every picture in mNeedUploadImgList has been
                // uploaded or skipped; a failed upload ends the chain and the update is never
                // sent.
                uploadLoadImg(()-> {
                    updateIndoorInfo();
                });
            }
        });
    }

    @Override
    protected void initData() {
        mRecordId = getIntent().getStringExtra("recordId");
        mIndoorId = getIntent().getStringExtra("indoorId");

        refreshLayout = findView(R.id.refreshLayout);

        refreshLayout.setRefreshHeader(new ClassicsHeader(IndoorMendListEditDetailActivity.this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(IndoorMendListEditDetailActivity.this));
        // Triggers the first load through the refresh listener, so the page fills without a manual
        // pull.
        refreshLayout.autoRefresh();

        // The record is a single item, so only pull-down refresh is offered.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            reqIndoorMendDetailInfo();
        });
    }

    /**
     * Sends the picked pictures as a file array under "docList", and the saved ones by their
     * addresses, together with mIndoorId and the chosen level. On a 200 status with body code 200,
     * this page closes and the sign page opens with record id and mode 2. Any other result shows a
     * toast and the page stays open.
     */
    private void updateIndoorInfo() {
        // The loading dialog opened by the sign button stays up until one of the callbacks below
        // hides it.
        RequestParams requestParams = new RequestParams();
        try {
            List<File> files = new ArrayList<>();
            List<String> savedDocUrls = new ArrayList<>();
            // Sorts the tiles into pictures already stored for this record, which are sent by URL,
            // and new local pictures, which are sent as files.
            for (LocalMedia localMedia : mNeedUploadImgList) {
                if (isSavedDoc(localMedia)) {
                    savedDocUrls.add(localMedia.getPath());
                } else {
                    // New pictures carry a content or file path from the picker, which
                    // getRealPathFromUri turns into a filesystem path.
                    files.add(new File(getRealPathFromUri(this, Uri.parse(localMedia.getPath()))));
                }
            }
            // put with a File array throws FileNotFoundException if any file is missing; the puts
            // after it are then skipped and the request still goes out with what was added before.
            requestParams.put("docList", files.toArray(new File[0]));
            // Pictures already on the server stay on the record by their address.
            requestParams.put("docList", TextUtils.join(",", savedDocUrls));
            requestParams.put("indoorId", mIndoorId);
            // Without a loaded record the level is left out of the request.
            if (detailInfo != null) {
                requestParams.put("hiddenDangerLevel", detailInfo.hiddenDangerLevel);
            }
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
                // A 200 status alone is not enough; the body's code must also be 200 before the
                // page moves on.
                if (statusCode == 200) {
                    if (resp != null && resp.code == 200) {
                        // Closing first keeps this edit page off the back stack behind the signing
                        // page.
                        finish();
                        ClientSignActivity.toClientSignActivity(mCurActivity, mRecordId, ClientSignActivity.SIGN_INDOOR_MEND);
                    }else{
                        ToastUtils.showRoundRectToast("服务器异常，请稍候重试");
                    }
                } else {
                    ToastUtils.showRoundRectToast("服务器异常，请稍候重试");
                }
            }
        });
    }

    /**
     * Each of the three options writes "0", "1" or "2" through updateHiddenDangerLevel, which also
     * closes the popup.
     */
    private void showHiddenDangerLevelSelectPop() {
        View levelChooseView = LayoutInflater.from(this).inflate(R.layout.dialog_hidden_danger_level, null);
        levelChooseView.findViewById(R.id.level_normal_tv).setOnClickListener(v-> {
            updateHiddenDangerLevel("0");
        });

        levelChooseView.findViewById(R.id.level_1_tv).setOnClickListener(v-> {
            updateHiddenDangerLevel("1");
        });

        levelChooseView.findViewById(R.id.level_2_tv).setOnClickListener(v-> {
            updateHiddenDangerLevel("2");
        });
        // The popup is anchored to the level label and spans the full screen width.
        ZyUtils.getInstance().showCustomPop(this, hiddenDangerLevelTv, levelChooseView, null, ScreenUtils.getScreenW(), 0, 0);
    }

    /**
     * Changes only the level held in detailInfo and its label; updateIndoorInfo sends it. No request
     * is sent from here.
     * Before the detail has loaded, the level is not recorded and only the popup closes.
     */
    private void updateHiddenDangerLevel(String hiddenDangerLevel) {
        // detailInfo is also the source of the level that updateIndoorInfo sends, so this write is
        // what the server later receives.
        if (detailInfo != null) {
            detailInfo.hiddenDangerLevel = hiddenDangerLevel;
            if (hiddenDangerLevelTv != null) {
                hiddenDangerLevelTv.setText(detailInfo.getShowHiddenDangerLevel());
                hiddenDangerLevelTv.setTextColor(getStateTxtColor(hiddenDangerLevel));
            }
        }

        // Runs even when detailInfo is null, so any tap at least dismisses the popup.
        ZyUtils.getInstance().hideCustomPop();
    }

    /**
     * Loads the record and then its check items in sequence; the check item request starts only
     * after the record parsed with code 200.
     */
    private void reqIndoorMendDetailInfo() {
        // Offline, the spinner is stopped and nothing is requested, so the old content stays on
        // screen.
        if (ZyUtils.getInstance().isNetConnected()) {
            ZyUtils.getInstance().showLoadingDialog(IndoorMendListEditDetailActivity.this, "");
        } else {
            refreshLayout.finishRefresh();
            return;
        }

        // The record id is appended as the last path segment; a null id would become the text
        // "null".
        String url = BusinessHttpReqUtils.SERVICE_DOMAIN + "/appApi/getIndoorMendInfo/" + mRecordId;
        AsyncHttpUtils.getInstance().get(url, new TextHttpResponseHandler() {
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
                if (statusCode == 200) {
                    IndoorMendSecurityDetailResp resp = BusinessHttpReqUtils.getInstance().parseJsonObj(responseString, IndoorMendSecurityDetailResp.class);
                    if (resp != null && resp.code == 200) {
                        // Fills the views and resets the picture grid before check items load, so
                        // a failed check item request still leaves the record visible.
                        initDetailInfoView(resp.data);

                        // Check items are looked up by mIndoorId, not by the record id used above.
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
                                    IndoorCheckItemListResp checkItemListResp = BusinessHttpReqUtils.getInstance().parseJsonObj(responseString, IndoorCheckItemListResp.class);
                                    if (checkItemListResp != null && checkItemListResp.code == 200) {
                                        initCheckListResult(checkItemListResp.rows);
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

    /**
     * Rebuilds the check item rows from scratch; a null or empty list leaves the section empty.
     */
    private void initCheckListResult(List<IndoorCheckItemListResp.CheckItemInfo> rows) {
        // Clearing first keeps a refresh from stacking a second copy of the rows.
        checkListViewGroup.removeAllViews();
        if (rows != null && !rows.isEmpty()) {
            for (int i = 0 ; i < rows.size() ; i++) {
                IndoorCheckItemListResp.CheckItemInfo checkItem = rows.get(i);
                CheckItemView checkItemView = new CheckItemView(IndoorMendListEditDetailActivity.this);
                checkItemView.setLabelTxt( checkItem.projectName);
                // isQuestion "0" shows "是"; any other value, null included, shows "否".
                // onActivityResult uses the same mapping.
                checkItemView.setStateTxt("0".equals(checkItem.isQuestion) ? "是" : "否");
                // Each row remembers its own view so onActivityResult can update just that row
                // after the edit page returns.
                checkItemView.setOnClickListener(v -> {
                    //点击进入项目编辑界面
                    checkItem.indoorId = mIndoorId;
                    // Only the most recently tapped row is tracked; its label is what
                    // onActivityResult rewrites.
                    mCurModifyCheckItemView = checkItemView;
                    IndoorProjectItemEditActivity.toIndoorProjectItemEditPage(this, checkItem);
                });
                checkListViewGroup.addView(checkItemView);
            }
        }
    }

    //展示数据
    private IndoorMendSecurityDetailResp.DetailInfo detailInfo;
    /**
     * Stores the record for later level edits and the update request. A null record is stored too
     * and leaves the views unchanged, which makes later level choices no-ops.
     */
    private void initDetailInfoView(IndoorMendSecurityDetailResp.DetailInfo data) {
        detailInfo = data;
        if (detailInfo == null) {
            return;
        }

        //客户信息
        clientNameTv.setText(detailInfo.clientName);
        clientTelTv.setText(detailInfo.clientTel);

        //品牌信息
        brandTv.setText(detailInfo.brandName);
        // Joins the region parts by deleting every comma, e.g. "A,B,C" shows as "ABC".
        addressRegionTv.setText(!TextUtils.isEmpty(detailInfo.addressList) ? detailInfo.addressList.replace(",", "") : "");
        detailAddressTv.setText(detailInfo.detailedAddress);

        //负责人信息
        idCardTv.setText(detailInfo.numberId);
        emailTv.setText(detailInfo.email);

        biLuBrandTv.setText(detailInfo.furnaceCode);

        //检修内容
        initLevelTv.setText(detailInfo.getShowInitLevel());
        // getStateTxtColor maps the level code to red, orange or green.
        initLevelTv.setTextColor(getStateTxtColor(detailInfo.initLevel));

        hiddenDangerLevelTv.setText(detailInfo.getShowHiddenDangerLevel());
        hiddenDangerLevelTv.setTextColor(getStateTxtColor(detailInfo.hiddenDangerLevel));

        //签名
        if (!TextUtils.isEmpty(detailInfo.signPic)) {
            // The signature image is loaded only when the record carries a URL for it.
            ImageLoaderUtils.loadImage(this, detailInfo.signPic, signIv);
        }

        //现场图片列表
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        // Four tiles per row in the picture grid.
        picListRecyclerView.setLayoutManager(gridLayoutManager);

        // Cleared on every load, so pictures picked but not yet sent are dropped by a refresh.
        mLocalMediaList.clear();
        // The placeholder is added first so it always sits at position 0, which the tap handler
        // and getPreviewMediaList rely on.
        mLocalMediaList.add(new LocalMedia());

        if (detailInfo.docList != null && detailInfo.docList.size() > 0) {
            for (DocInfo docInfo : detailInfo.docList) {
                // Null entries are skipped so they take no tile.
                if (docInfo == null) {
                    continue;
                }

                LocalMedia localMedia = new LocalMedia();
                // Storing the server URL as the path is what isSavedDoc later matches to tell
                // saved docs from new picks; a doc with a null docUrl gets a null path and so
                // behaves like the add tile.
                localMedia.setPath(docInfo.docUrl);

                mLocalMediaList.add(localMedia);
            }
        }

        picAddAdapter = new PicAddAdapter(R.layout.layout_pic_item_filter, mLocalMediaList);
        picAddAdapter.setOnItemClickListener( (adapter, view, position) -> {
            if (mLocalMediaList.size() > 0) {
                LocalMedia localMedia = mLocalMediaList.get(position);
                // A null path marks the add tile; every other tile opens the preview.
                if (localMedia.getPath() == null) {
                    //添加图片
                    selectPic();
                    return;
                }

                // The preview list excludes the placeholder, so grid position p maps to preview
                // index p - 1, e.g. the third tile (position 2) opens preview item 1.
                PictureSelector.create(this).externalPicturePreview(position - 1, getPreviewMediaList(mLocalMediaList), 0);
            }
        });

        picListRecyclerView.setAdapter(picAddAdapter);
        picAddAdapter.notifyDataSetChanged();
    }

    /**
     * Maps a level code to a label color: "1" red, "2" orange, anything else (including "0" and
     * null) green.
     */
    private int getStateTxtColor(String status) {
        //D60000 red, D66A00 orange, 00D619 green
        int color = Color.parseColor("#00D619");
        if ("1".equals(status)) {
            color  = Color.parseColor("#D60000");
        } else if ("2".equals(status)) {
            color  = Color.parseColor("#D66A00");
        }
        return color;
    }

    /**
     * Gets the URL and file name of each picture uploaded by uploadLoadImg, in upload order.
     */
    private List<DocInfo> mUploadedDocInfoList = new ArrayList<>();
    /**
     * The pictures to send, in grid order without the placeholder; filled by the sign button
     * before the upload starts.
     */
    private List<LocalMedia> mNeedUploadImgList = new ArrayList<>();
    /**
     * Position in mNeedUploadImgList that the upload chain has reached; each skipped or
     * successfully uploaded picture moves it one step.
     */
    private int mCurUploadImgIndex = 0;


    /**
     * Uploads the pictures one request at a time by calling itself from each success callback,
     * then calls the callback once the index passes the end of the list.
     */
    private void uploadLoadImg(UploadAllImgCallback uploadAllImgCallback) {
        // End of the list, including an empty list, counts as success.
        if (mCurUploadImgIndex >= mNeedUploadImgList.size()) {
            if (uploadAllImgCallback != null) {
                uploadAllImgCallback.onUploadSuccess();
            }
            return;
        }

        // Saved documents are recognised by URL and skipped without a request.
        if (isSavedDoc(mNeedUploadImgList.get(mCurUploadImgIndex))) {
            // A picture already on the server is not uploaded again.
            mCurUploadImgIndex++;
            uploadLoadImg(uploadAllImgCallback);
            return;
        }
        // Converts the picker path to a filesystem path, because the upload takes a File.
        String localMediaPath = getRealPathFromUri(this, Uri.parse(mNeedUploadImgList.get(mCurUploadImgIndex).getPath()));
        ZyUtils.getInstance().insertLog("uploadLoadImg", "localMediaPath = " + localMediaPath);
        // Each request starts only after the previous one succeeded, so uploads never overlap.
        BusinessHttpReqUtils.getInstance().uploadFile(new File(localMediaPath), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ZyUtils.getInstance().insertLog("uploadLoadImg", "onFailure statusCode = " + statusCode + ", responseString = " + responseString);
                ToastUtils.showRoundRectToast("上传文件失败：" + responseString);
                ZyUtils.getInstance().hideLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ZyUtils.getInstance().insertLog("uploadLoadImg", "onSuccess statusCode = " + statusCode + ", response = " +responseString);

                // Only a parsed body with code 200 continues the chain; any other result hides the
                // dialog and stops without calling the callback.
                UploadFileInfoResp uploadFileInfoResp = BusinessHttpReqUtils.getInstance().parseJsonObj(responseString, UploadFileInfoResp.class);
                if (uploadFileInfoResp != null && uploadFileInfoResp.code == 200) {
                    String url = uploadFileInfoResp.url;

                    url = url.replace("\\","");

                    DocInfo docInfo = new DocInfo();
                    docInfo.docUrl = url;
                    docInfo.docName = uploadFileInfoResp.fileName;
                    mUploadedDocInfoList.add(docInfo);

                    // Advances and recurses from inside the callback so the next upload begins
                    // only after this one finished.
                    mCurUploadImgIndex++;
                    uploadLoadImg(uploadAllImgCallback);
                } else {
                    ToastUtils.showRoundRectToast("上传文件失败");
                    ZyUtils.getInstance().hideLoadingDialog();
                }
            }
        });
    }

    /**
     * Called by uploadLoadImg only when every pending picture has been uploaded or skipped;
     * failures never reach it.
     */
    public interface UploadAllImgCallback {
        void onUploadSuccess();
    }

    /**
     * Whether a tile shows one of the record's saved documents (initDetailInfoView puts them in
     * with their URL as the path) rather than a picture picked on this page.
     */
    private boolean isSavedDoc(LocalMedia localMedia) {
        // Linear scan of the saved documents; with no record loaded, every tile counts as new.
        if (detailInfo != null && detailInfo.docList != null) {
            for (DocInfo docInfo : detailInfo.docList) {
                if (docInfo != null && docInfo.docUrl != null && docInfo.docUrl.equals(localMedia.getPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Chooses which file path the picker result stands for: cut but not compressed gives the cut
     * path, any compressed result gives the compressed path, otherwise the original path. Returns
     * null for a null media or an empty path.
     */
    public String getPathFromLocalMedia(LocalMedia localMedia) {
        if (localMedia == null || TextUtils.isEmpty(localMedia.getPath())) {
            return null;
        }

        String path = null;

        // e.g. cut = true, compressed = false gives getCutPath(); cut = true, compressed = true
        // goes to the next branch and gives getCompressPath().
        if (localMedia.isCut() && !localMedia.isCompressed()) {
            // 裁剪过
            path = localMedia.getCutPath();
        } else if (localMedia.isCompressed() || (localMedia.isCut() && localMedia.isCompressed())) {
            // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
            path = localMedia.getCompressPath();
        } else {
            // 原图
            path = localMedia.getPath();
        }
        return path;
    }

    public String getRealPathFromUri(Context context, Uri uri) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // A plain file path or a file:// Uri (the picker's form on older devices) is the file itself.
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Asks only for the DATA column, which holds the file's path on disk.
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                // No row: the Uri's own path, which the upload then finds missing.
                return uri.getPath();
            }
            // getColumnIndexOrThrow throws IllegalArgumentException if the provider has no DATA
            // column.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.getString(column_index);
        } finally {
            // The cursor is closed on every path, including the early return and a thrown
            // exception.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Copies every item but index 0, dropping the add placeholder; a list holding only the
     * placeholder yields an empty list.
     */
    private List<LocalMedia> getPreviewMediaList(List<LocalMedia> localMediaList) {
        List<LocalMedia> previewList = new ArrayList<>();
        for (int i = 1; i < localMediaList.size() ; i++) {
            previewList.add(localMediaList.get(i));
        }
        return previewList;
    }

    //选择图片
    private void selectPic() {
        // The click guard and then the camera permission must both pass before the chooser dialog
        // appears.
        if (ReClickHelper.clickEnable()) {
            AndPermissionUtils.getInstance().requestCameraPermission(this, ()-> showAddPicDialog());
        }
    }

    private CommonDialog mAddPicDialog;
    /**
     * Builds the camera-or-album chooser once and shows it; the dialog cannot be closed by tapping
     * outside or by the back key, only by its three buttons.
     */
    private void showAddPicDialog() {
        // Skips showing when the activity is already destroyed, since the fragment manager would
        // no longer accept the dialog.
        if (ActivityManagerUtil.getInstance().isActivityDestroy(this)) {
            return;
        }

        // hideAddPicDialog sets the field to null, so the dialog is built fresh on the next call.
        if (mAddPicDialog == null) {
            WeakReference<FragmentActivity> reference = new WeakReference<>(this);

            mAddPicDialog = CommonDialog.create(reference.get().getSupportFragmentManager())
                    .setLayoutRes(R.layout.dialog_add_pic)         // 设置dialog布局文件
                    .setViewListener((view, dialog) -> {
                        // The listener checks the reference again because it runs later, when the
                        // dialog view is created, and the activity may be finishing by then.
                        if (reference == null || reference.get() == null || reference.get().isFinishing()) {
                            return;
                        }

                        TextView addPicCamera = view.findViewById(R.id.add_pic_camera);
                        TextView addPicAlbum = view.findViewById(R.id.add_pic_album);
                        TextView cancelTv = view.findViewById(R.id.cancel_tv);

                        // Camera and album both return through onActivityResult with
                        // CHOOSE_REQUEST, where the result is appended to the grid.
                        addPicCamera.setOnClickListener(v -> {
                            if (ReClickHelper.clickEnable()) {
                                // 进入相机
                                PictureSelector.create(IndoorMendListEditDetailActivity.this)
                                        .openCamera(PictureMimeType.ofImage())
                                        .forResult(PictureConfig.CHOOSE_REQUEST);
                                hideAddPicDialog();
                            }
                        });

                        // Album mode allows any number of pictures, with crop and compression off,
                        // so each result carries its original path.
                        addPicAlbum.setOnClickListener(v -> {
                            if (ReClickHelper.clickEnable()) {
                                // 进入相册
                                PictureSelector.create(IndoorMendListEditDetailActivity.this)
                                        .openGallery(PictureMimeType.ofImage())
                                        .maxSelectNum(Integer.MAX_VALUE)
                                        .minSelectNum(1)
                                        .imageSpanCount(4)
                                        .selectionMode(PictureConfig.MULTIPLE)
                                        .imageEngine(GlideEngine.createGlideEngine())
                                        .isPreviewImage(true)//是否可预览图片
                                        .isCamera(true)
                                        .isZoomAnim(true)  //图片列表点击 缩放效果 默认true
                                        .isEnableCrop(false)
                                        .isCompress(false)
                                        .glideOverride(160, 160)
                                        .withAspectRatio(1, 1)
                                        .rotateEnabled(false)
                                        .forResult(PictureConfig.CHOOSE_REQUEST);    //结果回调onActivityResult  code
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
                        // Dismissing by any route also clears the field, so the next selectPic
                        // rebuilds the dialog.
                        hideAddPicDialog();
                    })
                    .setDialogWidth(ScreenUtils.dp2px(300))
                    .setDimAmount(0.2f)
                    .setCancelOutside(false)
                    .setKeyBackDismiss(false)
                    .setTag("AddPicDialog");
        }
        // A second tap while the dialog is up does not show it twice.
        if (mAddPicDialog.isShowing()) {
            return;
        }
        mAddPicDialog.show();
    }

    /**
     * Dismisses with state loss allowed, so it also works after the activity has saved its state.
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

        // A cancelled picker or edit page leaves the grid and the rows unchanged.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        // 图片、视频、音频选择结果回调
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            if (resultCode == RESULT_OK) {
                if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                    // The picker returns all chosen pictures together; an empty result changes
                    // nothing.
                    List<LocalMedia> selectedImage = PictureSelector.obtainMultipleResult(data);
                    if (selectedImage == null || selectedImage.size() == 0) {
                        return;
                    }
                    // New picks go after the saved documents, so the placeholder stays at index 0.
                    mLocalMediaList.addAll(selectedImage);
                    // Hands the list to the adapter again so the new tiles show.
                    picAddAdapter.setList(mLocalMediaList);
                    picAddAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // Any request code other than CHOOSE_REQUEST with RESULT_OK is treated as a return from
            // the item edit page. The new state is read from OverallData.sCurModifyCheckItem.
            if (resultCode == RESULT_OK) {
                ZyUtils.getInstance().insertLog("onActivityResult","sCurModifyCheckItem = " + ObjectUtil.objectToString(OverallData.sCurModifyCheckItem));
                // Only the row last tapped in initCheckListResult is updated; the label uses the
                // same "0" mapping as when the rows were built.
                if (mCurModifyCheckItemView != null) {
                    mCurModifyCheckItemView.setStateTxt(("0".equals(OverallData.sCurModifyCheckItem.isQuestion) ? "是" : "否"));
                }
            }
        }
    }
}
