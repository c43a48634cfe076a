/*
 * Shows the signed-in user's profile and lets them change their ID card number, detailed address,
 * region and avatar. initView first loads the cached login user into mLoginUserInfo, fills the
 * rows from it, and wires each row to an edit dialog, a region picker or an image picker. Text
 * edits and the region choice go through updateUserInfo, which sends one key-value pair to the
 * server. On a confirmed success it writes the value into mLoginUserInfo, saves that to MMKV under
 * "userInfo" and refreshes the row. A picked image returns through onActivityResult, is resolved
 * to a file and uploaded, and the returned URL is stored and shown the same way.
 */
package com.ky.manage.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ky.manage.BaseApplication;
import com.ky.manage.R;
import com.ky.manage.activityLifecycle.ActivityManagerUtil;
import com.ky.manage.base.BaseActivity;
import com.ky.manage.model.LoginUserInfo;
import com.ky.manage.model.response.CommonResp;
import com.ky.manage.model.response.UserHeaderImgResp;
import com.ky.manage.ui.dialog.CommonDialog;
import com.ky.manage.utils.AddressRegionSelectUtils;
import com.ky.manage.utils.ImageLoader.GlideEngine;
import com.ky.manage.utils.ImageLoader.ImageLoaderUtils;
import com.ky.manage.utils.MMKVUtil;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class PersonalInfoActivity extends BaseActivity {

    private ImageView mUserHeadIv; //用户头像
    private TextView addressRegionTv;
    private TextView detailAddressTv;  //详细地址
    private TextView idCardValueTv;  //身份证号
    /**
     * Profile shown and edited on this page. getCurLoginUserInfo sets it before any row is filled,
     * and it is changed in place after each confirmed update so the copy saved to MMKV matches the
     * screen.
     */
    private LoginUserInfo mLoginUserInfo;
    /**
     * Image-source dialog built lazily by showAddPicDialog and set back to null by
     * hideAddPicDialog, so each open after a dismiss builds a fresh one.
     */
    private CommonDialog mAddPicDialog;
    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_info;
    }

    @Override
    protected void initView() {
        // Must run before the rows below, which read mLoginUserInfo fields directly; it guarantees
        // a non-null object.
        getCurLoginUserInfo();
        findTextView(R.id.page_title_tv, "个人信息");
        findView(R.id.back_iv, view -> finish());

        findView(R.id.user_head_rl, view -> {
            if (ReClickHelper.clickEnable()) {
                showAddPicDialog();
            }
        });

        mUserHeadIv = findView(R.id.user_header_iv);
        // An empty or null URL falls back to the bundled default head image.
        if (!TextUtils.isEmpty(mLoginUserInfo.userHeadUrl)) {
            ImageLoaderUtils.loadImage(this, mLoginUserInfo.userHeadUrl, mUserHeadIv);
        } else {
            mUserHeadIv.setImageDrawable(getDrawable(R.mipmap.default_user_head));
        }

        findTextView(R.id.user_name_tv, mLoginUserInfo.userName);
        findTextView(R.id.phone_value_tv, mLoginUserInfo.phone);
        // Only "0" shows 男; any other value, including null or empty, shows 女.
        findTextView(R.id.sex_value_tv, "0".equals(mLoginUserInfo.sex) ? "男" : "女");
        // The ID card row edits key "numberId"; the callback writes the confirmed value back into
        // this row after the server accepts it.
        idCardValueTv = findTextView(R.id.id_card_value_tv, TextUtils.isEmpty(mLoginUserInfo.idCardValue) ? "点击变更" : mLoginUserInfo.idCardValue,
                view -> showEditDialog("numberId", new OnEditChange() {
                    @Override
                    public void onEditSuccess(String message) {
                        idCardValueTv.setText(message);
                    }
                }));

        // The region text and its enclosing row both open the same picker. The chosen value
        // reaches addressRegionTv inside updateUserInfo rather than through a callback.
        addressRegionTv = findTextView(R.id.address_region_tv, TextUtils.isEmpty(mLoginUserInfo.addressRegion) ? "点击选择" : mLoginUserInfo.addressRegion,
                view -> doSelectRegion());
        findView(R.id.address_region_rl, view -> doSelectRegion());
        // The detail-address text and its row both open the edit dialog with key "detailAddress",
        // each passing a callback that sets detailAddressTv.
        detailAddressTv = findTextView(R.id.detail_address_tv, !TextUtils.isEmpty(mLoginUserInfo.addressDetail) ?
                        mLoginUserInfo.addressDetail : "点击变更",
                view -> showEditDialog("detailAddress", new OnEditChange() {
                    @Override
                    public void onEditSuccess(String message) {
                        detailAddressTv.setText(message);
                    }
                }));
        findView(R.id.detail_address_rl, view -> showEditDialog("detailAddress", new OnEditChange() {
            @Override
            public void onEditSuccess(String message) {
                detailAddressTv.setText(message);
            }
        }));
        // Without a value the row shows 无 and the click below does nothing, so EwCodeActivity
        // opens only when a code exists.
        findTextView(R.id.ew_code_tv, TextUtils.isEmpty(mLoginUserInfo.ewCodeValue) ? "无" : mLoginUserInfo.ewCodeValue);
        findView(R.id.ew_code_rl, view -> {
            if (!TextUtils.isEmpty(mLoginUserInfo.ewCodeValue)) {
                toActivity(new Intent(this, EwCodeActivity.class));
            }
        });
    }

    /**
     * Edit dialog for the current key, built lazily and cleared by hideEditDialog. Its click
     * handlers capture the key and callback from the call that built it, so clearing it on dismiss
     * is what lets the next call bind new ones.
     */
    private CommonDialog mEditDialog;

    /**
     * Opens a one-field edit dialog whose label follows key ("numberId" or "detailAddress"). If a
     * dialog is already showing, the call returns without changing it, even when the key differs.
     */
    private void showEditDialog(String key, OnEditChange onEditChange) {
        if (ActivityManagerUtil.getInstance().isActivityDestroy(this)) {
            return;
        }
        if (mEditDialog == null) {
            WeakReference<PersonalInfoActivity> weakReference = new WeakReference<>(this);
            mEditDialog = CommonDialog.create(weakReference.get().getSupportFragmentManager())
                    .setLayoutRes(R.layout.dialog_edit)
                    .setViewListener((view, aDialog) -> {
                        if (weakReference == null) {
                            return;
                        }
                        if (weakReference.get() == null) {
                            return;
                        }
                        PersonalInfoActivity activity = weakReference.get();
                        if (activity.isFinishing()) {
                            return;
                        }
                        view.findViewById(R.id.cancel_tv).setOnClickListener(view1 -> {
                            hideEditDialog();
                        });
                        TextView labelTitleTv = view.findViewById(R.id.label_tv);
                        // Any other key leaves the layout's default label.
                        if ("numberId".equals(key)) {
                            labelTitleTv.setText("身份证号");
                        } else if ("detailAddress".equals(key)) {
                            labelTitleTv.setText("详细地址");
                        }
                        EditText editInputEt = view.findViewById(R.id.edit_et);
                        view.findViewById(R.id.ok_tv).setOnClickListener(view1 -> {
                            // The trimmed text is what gets sent. A blank entry only shows a toast
                            // and keeps the dialog open. A non-blank entry also leaves it open
                            // until updateUserInfo confirms success and calls hideEditDialog.
                            String value = editInputEt.getText().toString().trim();
                            if (TextUtils.isEmpty(value)) {
                                ToastUtils.showRoundRectToast("内容不能为空");
                                return;
                            }
                            updateUserInfo(key, value, onEditChange);
                        });
                    })
                    .setDialogAnimationRes(R.style.Center_Zoom_Dialog)
                    .setGravity(Gravity.CENTER)
                    .setOnDismissListener(dialog -> {
                        // Dismissing by any route clears mEditDialog so the next showEditDialog
                        // builds a new dialog.
                        hideEditDialog();
                    })
                    .setDialogWidth(ScreenUtils.dp2px(300))
                    .setDimAmount(0.2f)
                    .setCancelOutside(false)
                    .setKeyBackDismiss(false)
                    .setTag("Editialog");
        }
        if (mEditDialog.isShowing()) {
            return;
        }
        mEditDialog.show();
    }

    /**
     * The null check makes a repeated call do nothing, such as the one the dismiss listener makes
     * after a dismiss.
     */
    private void hideEditDialog() {
        if (mEditDialog != null) {
            mEditDialog.dismissAllowingStateLoss();
            mEditDialog = null;
        }
    }

    /**
     * The picked region goes straight to the server as "areaName"; cancelling changes nothing.
     */
    private void doSelectRegion() {
        AddressRegionSelectUtils.getInstance().showRegionSelect(this, new AddressRegionSelectUtils.OnRegionSelect() {
            @Override
            public void onSelect(String value) {
                updateUserInfo("areaName", value);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Overload for changes that need no UI callback, as used by the region picker.
     */
    private void updateUserInfo(String key, String value) {
        updateUserInfo(key, value, null);
    }

    /**
     * Sends {key: value} by PUT to /appApi/updateUserInfo. Success needs both HTTP 200 and a
     * parsed body whose code is 200. In any other case, including a transport failure, only 修改失败
     * is shown and no local state changes.
     */
    private void updateUserInfo(String key, String value, OnEditChange onEditChange) {
        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put throws only for a null key, and every caller here passes a literal
            // key.
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncHttpUtils.getInstance().put(this, BusinessHttpReqUtils.SERVICE_DOMAIN + "/appApi/updateUserInfo",
                jsonObject,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        ZyUtils.getInstance().insertLog("updateUserInfo",
                                "onFailure statusCode = " + statusCode + ", responseString = " + responseString);
                        ToastUtils.showRoundRectToast("修改失败");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        ZyUtils.getInstance().insertLog("updateUserInfo",
                                "onSuccess statusCode = " + statusCode + ", responseString = " + responseString);
                        CommonResp commonResp = BusinessHttpReqUtils.getInstance().parseJsonObj(responseString, CommonResp.class);
                        if (statusCode == 200 && commonResp != null && commonResp.code == 200) {
                            // Each known key maps to one profile field. Only the region updates
                            // its view here, because the other two rows are refreshed through
                            // onEditChange.
                            if ("numberId".equals(key)) {
                                mLoginUserInfo.idCardValue = value;
                            } else if ("detailAddress".equals(key)) {
                                mLoginUserInfo.addressDetail = value;
                            } else if ("areaName".equals(key)) {
                                mLoginUserInfo.addressRegion = value;
                                addressRegionTv.setText(value);
                            }
                            // Saving after the field change keeps the MMKV copy under "userInfo"
                            // equal to what the screen shows.
                            MMKVUtil.getInstance().saveObjectToMMKV("userInfo", mLoginUserInfo);
                            if (onEditChange != null) {
                                onEditChange.onEditSuccess(value);
                            }
                            // Closes the edit dialog if one is open; when none exists, as after a
                            // region choice, this does nothing.
                            hideEditDialog();
                            ToastUtils.showRoundRectToast("修改成功");
                        } else {
                            ToastUtils.showRoundRectToast("修改失败");
                        }
                    }
                });
    }

    /**
     * Falls back to an empty LoginUserInfo when no login user is stored, so the fields read in
     * initView are null rather than the object.
     */
    private void getCurLoginUserInfo() {
        mLoginUserInfo = BaseApplication.getLoginUserInfo();
        if (mLoginUserInfo == null) {
            mLoginUserInfo = new LoginUserInfo();
        }
    }

    /**
     * Offers camera or album. Both launch the picker with PictureConfig.CHOOSE_REQUEST so
     * onActivityResult handles either source the same way, and both close this dialog right after
     * launching.
     */
    private void showAddPicDialog() {
        if (ActivityManagerUtil.getInstance().isActivityDestroy(this)) {
            return;
        }
        if (mAddPicDialog == null) {
            WeakReference<PersonalInfoActivity> weakReference = new WeakReference<>(this);
            mAddPicDialog = CommonDialog.create(weakReference.get().getSupportFragmentManager())
                    .setLayoutRes(R.layout.dialog_add_pic)
                    .setViewListener((view, aDialog) -> {
                        if (weakReference == null) {
                            return;
                        }
                        if (weakReference.get() == null) {
                            return;
                        }
                        PersonalInfoActivity activity = weakReference.get();
                        if (activity.isFinishing()) {
                            return;
                        }
                        TextView btnTakeCameraTv = view.findViewById(R.id.add_pic_camera);
                        TextView btnSelectPicTv = view.findViewById(R.id.add_pic_album);
                        TextView btnCancelTv = view.findViewById(R.id.cancel_tv);
                        btnTakeCameraTv.setOnClickListener(vi -> {
                            if (ReClickHelper.clickEnable()) {
                                // Inside the lambda, this is the activity, not the dialog, so the
                                // picker result comes back to this activity's onActivityResult.
                                PictureSelector.create(this)
                                        .openCamera(PictureMimeType.ofImage())
                                        .forResult(PictureConfig.CHOOSE_REQUEST);
                                hideAddPicDialog();
                            }
                        });
                        btnSelectPicTv.setOnClickListener(vi -> {
                            // Album mode takes exactly one image, with a limit of one in MULTIPLE
                            // mode, no compression and no crop, so the file uploaded is the
                            // original.
                            if (ReClickHelper.clickEnable()) {
                                // 进入相册
                                PictureSelector.create(this)
                                        .openGallery(PictureMimeType.ofImage()) // 只选图片
                                        .maxSelectNum(1)// 最大图片选择数量
                                        .minSelectNum(1)// 最小选择数量
                                        .imageSpanCount(4)// 每行显示个数
                                        .selectionMode(PictureConfig.MULTIPLE)
                                        .imageEngine(GlideEngine.createGlideEngine()) // 图片加载引擎
                                        .isPreviewImage(true)// 是否可预览图片
                                        .isCamera(true)// 是否显示拍照按钮
                                        .isZoomAnim(true)// 图片列表点击 缩放效果
                                        .isEnableCrop(false)// 是否裁剪
                                        .isCompress(false)// 是否压缩
                                        .glideOverride(160, 160)// glide 加载宽高
                                        .withAspectRatio(1, 1)// 裁剪比例
                                        .rotateEnabled(false) // 裁剪是否可旋转图片
                                        .forResult(PictureConfig.CHOOSE_REQUEST);
                                hideAddPicDialog();
                            }
                        });
                        btnCancelTv.setOnClickListener(view1 -> {
                            hideAddPicDialog();
                        });
                    })
                    .setDialogAnimationRes(R.style.Center_Zoom_Dialog)
                    .setGravity(Gravity.CENTER)
                    .setOnDismissListener(dialog -> {
                        hideAddPicDialog();
                    })
                    .setDialogWidth(ScreenUtils.dp2px(300))
                    .setDimAmount(0.2f)
                    .setCancelOutside(false)
                    .setKeyBackDismiss(false)
                    .setTag("AddPicDialog");
        }
        if (mAddPicDialog.isShowing()) {
            return;
        }
        mAddPicDialog.show();
    }

    private void hideAddPicDialog() {
        if (mAddPicDialog != null) {
            mAddPicDialog.dismissAllowingStateLoss();
            mAddPicDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode first; only RESULT_OK with CHOOSE_REQUEST uploads anything, and
        // other request codes fall through to break.
        switch (resultCode) {
            case RESULT_CANCELED:
                //返回键
                break;
            case RESULT_OK:
                if (requestCode == PictureConfig.CHOOSE_REQUEST) { // 图片选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // A missing or empty selection ends here without a toast.
                    if (selectList == null || selectList.size() == 0) {
                        return;
                    }
                    // Only the first item is used, matching the album's limit of one.
                    final LocalMedia media = selectList.get(0);
                    // media.getPath() may be a content Uri or a plain path; getRealPathFromUri
                    // turns either into a filesystem path.
                    File imageFile = new File(getRealPathFromUri(this, Uri.parse(media.getPath())));
                    BusinessHttpReqUtils.getInstance().changeUserHeaderImg(imageFile, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            ZyUtils.getInstance().insertLog("changeUserHeaderImg",
                                    "onFailure statusCode = " + statusCode + ", responseString = " + responseString);
                            ToastUtils.showRoundRectToast("修改头像失败");
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            ZyUtils.getInstance().insertLog("changeUserHeaderImg",
                                    "onSuccess statusCode = " + statusCode + ", responseString = " + responseString);
                            // Unlike updateUserInfo, only the HTTP status is checked. The body
                            // counts as success when it parses and carries a non-empty imgUrl.
                            if (statusCode == 200) {
                                UserHeaderImgResp userHeaderImgResp = BusinessHttpReqUtils.getInstance().parseJsonObj(responseString, UserHeaderImgResp.class);
                                if (userHeaderImgResp != null && !TextUtils.isEmpty(userHeaderImgResp.imgUrl)) {
                                    // Absolute URLs are kept as they are, since both http and
                                    // https start with "http". A relative one such as "/a/b.png"
                                    // becomes SERVICE_DOMAIN + "/a/b.png".
                                    if (userHeaderImgResp.imgUrl.startsWith("http")) {
                                        mLoginUserInfo.userHeadUrl = userHeaderImgResp.imgUrl;
                                    } else {
                                        mLoginUserInfo.userHeadUrl = BusinessHttpReqUtils.SERVICE_DOMAIN + userHeaderImgResp.imgUrl;
                                    }
                                    // Saved to MMKV first, then the head view reloads from the
                                    // same URL.
                                    MMKVUtil.getInstance().saveObjectToMMKV("userInfo", mLoginUserInfo);
                                    ImageLoaderUtils.loadImage(PersonalInfoActivity.this, mLoginUserInfo.userHeadUrl, mUserHeadIv);
                                    ToastUtils.showRoundRectToast("修改头像成功");
                                } else {
                                    ToastUtils.showRoundRectToast("修改头像失败");
                                }
                            } else {
                                ToastUtils.showRoundRectToast("修改头像失败");
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns a filesystem path for uri. A non-content Uri returns its own path, and a content Uri
     * is looked up through the MediaStore DATA column. The cursor is closed on every way out,
     * exceptions included.
     */
    private String getRealPathFromUri(Context context, Uri uri) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // A plain file path or a file:// Uri (the picker's form on older devices) is the file itself.
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                // No row: the Uri's own path, which the upload then finds missing.
                return uri.getPath();
            }
            // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no DATA
            // column; the finally block still closes the cursor.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Callback for the edit dialog. It runs only after the server confirms a change and receives
     * the trimmed value that was sent.
     */
    public interface OnEditChange {
        void onEditSuccess(String message);
    }
}
