/*
 * Binds a grid of picked images, where a LocalMedia with a null path serves as the add-picture
 * cell. Each cell shows the best available version of its image plus a delete button. Deleting
 * edits the list held here by position and then notifies the adapter.
 */
package com.ky.manage.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ky.manage.R;
import com.ky.manage.utils.ImageLoader.ImageLoaderUtils;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public class PicAddAdapter extends BaseQuickAdapter<LocalMedia, BaseViewHolder> {

    private List<LocalMedia> list;

    public PicAddAdapter(int layoutResId, List<LocalMedia> list) {
        super(layoutResId, list);
        this.list = list;
    }

    @Override
    protected void convert(BaseViewHolder helper, LocalMedia item) {
        String filePath = item.getPath();
        ImageView iv = helper.getView(R.id.fiv);
        ImageView ivDel = helper.getView(R.id.iv_del);
        // The delete button is hidden on the add cell, whose path is null.
        ivDel.setVisibility(filePath == null ? View.GONE : View.VISIBLE);
        ivDel.setOnClickListener(v -> {
            // The position is read at click time, not bind time, because earlier deletions shift
            // the rows. A click during a layout change gets NO_POSITION and is ignored.
            int position = helper.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                list.remove(position);
                // The list never stays empty: removing the last image puts an add-picture cell
                // back, in the same row, so that row changes rather than goes.
                if (list.size() == 0) {
                    list.add(new LocalMedia());
                    notifyItemChanged(position);
                    return;
                }
                notifyItemRemoved(position);
                // Rebinds the rows after the removed one so their positions match the shorter
                // list.
                notifyItemRangeChanged(position, list.size());
            }
        });
        String path = "";
        // Picks the file to show: crop only uses the cut path, any compressed image uses the
        // compressed path, otherwise the original is used. Example: cut and compressed gives the
        // compressed path.
        if (item.isCut() && !item.isCompressed()) {
            // 裁剪过
            path = item.getCutPath();
        } else if (item.isCompressed() || (item.isCut() && item.isCompressed())) {
            // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
            path = item.getCompressPath();
        } else {
            // 原图
            path = item.getPath();
        }
        // A null path, as on the add cell, shows the add_pic placeholder instead of loading an
        // image.
        if (path == null) {
            iv.setImageResource(R.mipmap.add_pic);
        } else {
            ImageLoaderUtils.loadImage(helper.itemView.getContext(), path, iv);
        }
    }

}
