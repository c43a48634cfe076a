/*
 * BaseQuickAdapter that binds each emergency info item into a list row. A row shows a short
 * description, the uploader and creation time, and a cover image that is hidden when the item has
 * no picture.
 */
package com.ky.manage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ky.manage.R;
import com.ky.manage.model.response.EmergencyInfoListResp;
import com.ky.manage.utils.ImageLoader.ImageLoaderUtils;

import java.util.List;

public class EmergencyInfoAdapter extends BaseQuickAdapter<EmergencyInfoListResp.EmergencyInfo, BaseViewHolder> {
    private List<EmergencyInfoListResp.EmergencyInfo> list;

    private Context context;

    public EmergencyInfoAdapter(Context context, int layoutResId, List<EmergencyInfoListResp.EmergencyInfo> data) {
        super(layoutResId, data);
        this.list = data;
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, EmergencyInfoListResp.EmergencyInfo entity) {
        TextView descTv = helper.getView(R.id.desc_tv);
        ImageView coverIv = helper.getView(R.id.cover_iv);

        TextView uploadInfoTv = helper.getView(R.id.upload_info_tv);


        // Views are fetched before this check, so a null item leaves the row showing whatever the
        // recycled holder last displayed.
        if (entity == null) {
            return;
        }
        descTv.setText(entity.simpleDesc);
        // Uploader and time are joined with two spaces; a null field prints as "null".
        uploadInfoTv.setText(entity.createBy + "  " + entity.createTime);

        String filePath = ""; // 封面图片地址，优先使用coverUrl
        // Uses coverUrl first, then localePic, else nothing. Example: an empty coverUrl with
        // localePic set uses localePic.
        if (TextUtils.isEmpty(entity.coverUrl)) {
            if (!TextUtils.isEmpty(entity.localePic)) {
                filePath = entity.localePic;
            }
        } else {
            filePath = entity.coverUrl;
        }
        if (TextUtils.isEmpty(filePath)) {
            // GONE frees the image's space. The VISIBLE set after loading is needed because a
            // recycled row may have been hidden earlier.
            coverIv.setVisibility(View.GONE);
            return;
        }
        ImageLoaderUtils.loadImage(context, filePath, coverIv);
        coverIv.setVisibility(View.VISIBLE);
    }
}
