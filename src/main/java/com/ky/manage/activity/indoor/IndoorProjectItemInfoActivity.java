/*
 * Shows one inspection item read-only. The launcher passes the item as a Serializable Intent
 * extra, and initData fills the title, problem state, result, remark and a four-column picture
 * grid from it.
 */
package com.ky.manage.activity.indoor;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ky.manage.R;
import com.ky.manage.adapter.PicShowAdapter;
import com.ky.manage.base.BaseActivity;
import com.ky.manage.model.DocInfo;
import com.ky.manage.model.response.IndoorCheckItemListResp;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * <p>功能描述</p> 室内巡检项目信息汇总
 */
public class IndoorProjectItemInfoActivity extends BaseActivity {

    private RecyclerView picListRecyclerView;
    private TextView questionStateTv;
    private TextView remarkEt;
    private TextView checkResultEt;

    private IndoorCheckItemListResp.CheckItemInfo checkItemInfo = null;

    public static void toCheckItemInfoActivity(BaseActivity context, IndoorCheckItemListResp.CheckItemInfo checkItemInfo) {
        Intent intent = new Intent(context, IndoorProjectItemInfoActivity.class);
        intent.putExtra("checkItemInfo", checkItemInfo);
        context.toActivity(intent);
    }

    @Override
    protected void initView() {
        findView(R.id.back_iv, view -> finish());
        questionStateTv = findView(R.id.question_state_tv);
        checkResultEt = findView(R.id.check_result_et);
        remarkEt = findView(R.id.remark_et);
        picListRecyclerView = findView(R.id.pic_list_view);
    }

    @Override
    protected void initData() {
        // Without the extra the method returns early, and the views keep their layout defaults.
        this.checkItemInfo = (IndoorCheckItemListResp.CheckItemInfo) getIntent().getSerializableExtra("checkItemInfo");
        if (this.checkItemInfo == null) {
            return;
        }
        findTextView(R.id.page_title_tv, checkItemInfo.projectName);
        // "0" is the problem code that the edit page writes and is shown as yes; any other value,
        // null included, is shown as no.
        questionStateTv.setText("0".equals(checkItemInfo.isQuestion) ? "是" : "否");
        remarkEt.setText(checkItemInfo.remark);
        checkResultEt.setText(checkItemInfo.checkResult);

        // 展示图片
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        picListRecyclerView.setLayoutManager(gridLayoutManager);
        // A null docList is replaced by an empty list, so the adapter is always given a list.
        List<DocInfo> docInfoList = checkItemInfo.docList == null ? new ArrayList<>() : checkItemInfo.docList;
        PicShowAdapter picShowAdapter = new PicShowAdapter(R.layout.layout_pic_show_item, docInfoList);
        picListRecyclerView.setAdapter(picShowAdapter);
        picShowAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_indoor_project_item_info;
    }
}
