/*
 * Binds message-center items into rows showing title, content, date and a count.
 */
package com.ky.manage.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ky.manage.R;
import com.ky.manage.model.MsgCenterItemModel;

import java.util.List;

public class MsgCenterAdapter extends BaseQuickAdapter<MsgCenterItemModel, BaseViewHolder> {
    private List<MsgCenterItemModel> list;

    public MsgCenterAdapter(int layoutResId, List<MsgCenterItemModel> data) {
        super(layoutResId, data);
        this.list = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, MsgCenterItemModel item) {
        TextView titleTv = helper.getView(R.id.title_tv);
        TextView contentTv = helper.getView(R.id.content_tv);
        TextView dateTv = helper.getView(R.id.date_tv);
        TextView cntTv = helper.getView(R.id.cnt_tv);
        titleTv.setText(item.title);
        contentTv.setText(item.content);
        dateTv.setText(item.date);
        // Concatenating with "" turns the value into a String, so the text overload of setText is
        // used; a bare int would select the resource-id overload.
        cntTv.setText(item.cnt + "");
    }
}
