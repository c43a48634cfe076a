/*
 * Binds each DocInfo to one image row of the list. A non-empty docUrl is loaded through
 * ImageLoaderUtils. A null item or an empty URL shows the default background instead.
 */
package com.ky.manage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ky.manage.R;
import com.ky.manage.model.DocInfo;
import com.ky.manage.utils.ImageLoader.ImageLoaderUtils;

import java.util.List;

public class PicShowAdapter extends BaseQuickAdapter<DocInfo, BaseViewHolder> {

    private List<DocInfo> list;

    public PicShowAdapter(int layoutResId, List<DocInfo> data) {
        super(layoutResId, data);
        list = data;
    }


    @Override
    protected void convert(BaseViewHolder helper, DocInfo item) {
        Context context = helper.itemView.getContext();
        ImageView mImgIv = helper.getView(R.id.img_iv);
        if (item != null && !TextUtils.isEmpty(item.docUrl)) {
            ImageLoaderUtils.loadImage(context, item.docUrl, mImgIv);
        } else {
            // This branch also covers recycled rows, so a row without a URL does not keep the
            // image of the row that used the view before.
            mImgIv.setImageDrawable(context.getDrawable(R.mipmap.default_bg));
        }
    }

}
