/*
 * Binds the message item model into detail rows that show only title, content and date, without
 * the count.
 */
package com.ky.manage.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ky.manage.R;
import com.ky.manage.model.MsgCenterItemModel;

import java.util.List;

public class MsgDetailAdapter extends BaseQuickAdapter<MsgCenterItemModel, BaseViewHolder> {
    private List<MsgCenterItemModel> list;

    public MsgDetailAdapter(int layoutResId, List<MsgCenterItemModel> data) {
        super(layoutResId, data);
        this.list = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, MsgCenterItemModel item) {
        TextView titleTv = helper.getView(R.id.title_tv);
        TextView contentTv = helper.getView(R.id.content_tv);
        TextView dateTv = helper.getView(R.id.date_tv);
        titleTv.setText(item.title);
        contentTv.setText(item.content);
        dateTv.setText(item.date);
    }
}
