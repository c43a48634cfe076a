/*
 * Binds indoor repair items into list rows. Each row shows the client name, a repair status word,
 * a hazard level label, the visit time and a full address. The status text comes from status,
 * while the status color and the level label both come from hiddenDangerLevel. Each of these maps
 * "1", "2" and any other value to three fixed outcomes.
 */
package com.ky.manage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ky.manage.R;
import com.ky.manage.model.response.IndoorMendListResp;

import java.util.List;

public class HomeAdapter extends BaseQuickAdapter<IndoorMendListResp.IndoorMendInfo, BaseViewHolder> {
    private List<IndoorMendListResp.IndoorMendInfo> list;

    private Context context;

    public HomeAdapter(Context context, int layoutResId, List<IndoorMendListResp.IndoorMendInfo> data) {
        super(layoutResId, data);
        this.list = data;
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, IndoorMendListResp.IndoorMendInfo entity) {
        TextView dealUserNameTv = helper.getView(R.id.deal_user_name_tv);
        TextView dealStateTv = helper.getView(R.id.deal_state_tv);
        TextView badLevelStateTv = helper.getView(R.id.bad_level_state_tv);
        TextView up2DoorTimeTv = helper.getView(R.id.up_2_door_time_tv);
        TextView customerAddressTv = helper.getView(R.id.customer_address_tv);
        // A null item returns after the view lookups, leaving the recycled text in place.
        if (entity == null) {
            return;
        }
        dealUserNameTv.setText(entity.clientName);
        dealStateTv.setText(getModifyState(entity.status));
        // The color follows the hazard level, not the status shown in the same view. Example:
        // status "2" with level "1" shows "已整改" in the level-1 color.
        dealStateTv.setTextColor(getStateTxtColor(entity.hiddenDangerLevel));
        badLevelStateTv.setText("故障等级：" + getBadLevelStr(entity.hiddenDangerLevel));
        up2DoorTimeTv.setText("上门时间：" + entity.finishTime);
        customerAddressTv.setText(getAddress(entity));
    }

    /**
     * Any value other than "1" or "2", null included, gets the third color.
     */
    private int getStateTxtColor(String status) {
        if ("1".equals(status)) {
            return Color.parseColor("#D60000");
        } else if ("2".equals(status)) {
            return Color.parseColor("#D66A00");
        } else {
            return Color.parseColor("#00D619");
        }
    }

    private Drawable getModifyStateBg(String status) {
        if ("1".equals(status)) {
            return context.getDrawable(R.drawable.shape_modify_state_bg_red);
        } else if ("2".equals(status)) {
            return context.getDrawable(R.drawable.shape_modify_state_bg_orange);
        }
        return context.getDrawable(R.drawable.shape_modify_state_bg_green);
    }

    /**
     * "2" and "1" map in the opposite order to getBadLevelStr. Any other value, null included,
     * reads "正常".
     */
    private String getModifyState(String status) {
        if ("2".equals(status)) {
            return "已整改";
        } else if ("1".equals(status)) {
            return "待整改";
        }
        return "正常";
    }

    /**
     * Strips every comma from addressList and appends detailedAddress; for example "A,B,C" plus
     * "D" gives "ABCD". A null addressList throws NullPointerException here.
     */
    private String getAddress(IndoorMendListResp.IndoorMendInfo entity) {
        String province = entity.addressList.replace(",", "");
        return province + entity.detailedAddress;
    }

    /**
     * "1" and "2" give the first- and second-grade labels, and anything else gives "正常".
     */
    private String getBadLevelStr(String status) {
        if ("1".equals(status)) {
            return "一级";
        } else if ("2".equals(status)) {
            return "二级";
        }
        return "正常";
    }
}
