/*
 * Binds outdoor line repair items into rows. Each row shows the line name, the last repair time, a
 * colored pass or fail result built with Spanny, and whether the line is a key line. Only
 * isEmphasis "0" shows "是"; null or any other value shows "否".
 */
package com.ky.manage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ky.manage.R;
import com.ky.manage.model.response.OutdoorMendListResp;
import com.ky.manage.utils.Spanny;

import java.util.List;

public class OutdoorModifyTabAdapter extends BaseQuickAdapter<OutdoorMendListResp.OutdoorMendInfo, BaseViewHolder> {
    private List<OutdoorMendListResp.OutdoorMendInfo> list;

    private Context context;

    public OutdoorModifyTabAdapter(Context context, int layoutResId, List<OutdoorMendListResp.OutdoorMendInfo> data) {
        super(layoutResId, data);
        this.list = data;
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, OutdoorMendListResp.OutdoorMendInfo entity) {
        TextView lineNameTv = helper.getView(R.id.line_name_tv);
        TextView lastCheckTimeTv = helper.getView(R.id.last_check_time_tv);
        TextView lastCheckStateTv = helper.getView(R.id.last_check_state_tv);
        TextView importCheckStateTv = helper.getView(R.id.import_check_state_tv);
        // A null item leaves the row as it was last bound.
        if (entity == null) {
            return;
        }
        lineNameTv.setText(entity.lineName);
        lastCheckTimeTv.setText("上次检修时间：" + entity.finishTime);
        //上次检修结果
        lastCheckStateTv.setText(getCheckResult(entity));
        //重点检修线路：是否重点检修（0：是，1、否）
        importCheckStateTv.setText("重点检修线路：" + ("0".equals(entity.isEmphasis) ? "是" : "否"));
    }


    /**
     * Builds a styled string: the fixed prefix followed by one colored word. Only checkResult "1"
     * counts as a fail; "0", null or any other value shows as a pass. Example: "1" gives the
     * prefix plus "不合格" in the first color.
     */
    private Spanny getCheckResult(OutdoorMendListResp.OutdoorMendInfo entity) {
        Spanny s = new Spanny("上次检修结果：");
        //checkResult 检修处理结果，（0：合格，1、不合格）
        if ("1".equals(entity.checkResult)) {
            s.append("不合格", new ForegroundColorSpan(Color.parseColor("#D60000")));
        } else {
            //合格时文字颜色为 #00D619
            s.append("合格", new ForegroundColorSpan(Color.parseColor("#00D619")));
        }
        return s;

    }

}
