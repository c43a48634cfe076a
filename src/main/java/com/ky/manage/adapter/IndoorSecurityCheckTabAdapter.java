/*
 * Binds indoor security check items into list rows. Each row shows the client name, a hazard level
 * label with a matching color, the visit time and the address. Level "1", level "2" and any other
 * value each map to one fixed label and one fixed color.
 */
package com.ky.manage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ky.manage.R;
import com.ky.manage.model.response.IndoorSecurityCheckListResp;

import java.util.List;

public class IndoorSecurityCheckTabAdapter extends BaseQuickAdapter<IndoorSecurityCheckListResp.IndoorSecurityCheckInfo, BaseViewHolder> {
    private List<IndoorSecurityCheckListResp.IndoorSecurityCheckInfo> list;

    private Context context;

    public IndoorSecurityCheckTabAdapter(Context context, int layoutResId, List<IndoorSecurityCheckListResp.IndoorSecurityCheckInfo> data) {
        super(layoutResId, data);
        this.list = data;
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, IndoorSecurityCheckListResp.IndoorSecurityCheckInfo entity) {
        TextView dealUserNameTv = helper.getView(R.id.deal_user_name_tv);
        TextView badLevelStateTv = helper.getView(R.id.bad_level_state_tv);
        TextView up2DoorTimeTv = helper.getView(R.id.up_2_door_time_tv);
        TextView customerAddressTv = helper.getView(R.id.customer_address_tv);
        // The views are already fetched, so a null item leaves the recycled content unchanged.
        if (entity == null) {
            return;
        }
        dealUserNameTv.setText(entity.clientName);
        badLevelStateTv.setText(getBadLevelStr(entity.hiddenDangerLevel));
        // The label and the color both key on hiddenDangerLevel, so the text and its color always
        // agree.
        badLevelStateTv.setTextColor(getStateTxtColor(entity.hiddenDangerLevel));
        up2DoorTimeTv.setText("上门时间：" + entity.finishTime);
        customerAddressTv.setText(getAddress(entity));
    }

    /**
     * A null or unknown level gets the third color.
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

    /**
     * Removes the commas from addressList and appends detailedAddress. A null addressList throws
     * NullPointerException, and a null detailedAddress appends "null".
     */
    private String getAddress(IndoorSecurityCheckListResp.IndoorSecurityCheckInfo entity) {
        String province = entity.addressList.replace(",", "");
        return province + entity.detailedAddress;
    }

    /**
     * The "正常" fallback covers null and any unexpected level value.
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
