/*
 * A form for a new outdoor inspection record in which three picker labels each open the same
 * two-option popup, and each choice writes "0" or "1" into a shared request object and updates the
 * label. Every picker's click handler sets popType before calling showSelectPop, which reads it to
 * label the popup buttons. Each choice listener then hides the popup through ZyUtils. The starting
 * labels are read from the request object's fields once, in initView.
 */
package com.ky.manage.activity.outdoor;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ky.manage.R;
import com.ky.manage.base.BaseActivity;
import com.ky.manage.model.req.OutdoorSecureAddReq;
import com.ky.manage.ui.DrawableTextView;
import com.ky.manage.utils.ScreenUtils;
import com.ky.manage.utils.ZyUtils;

/**
 * 户外安检
 */
public class OutdoorAddSecurityCheckActivity extends BaseActivity {

	private DrawableTextView selectRegionTv;
	private DrawableTextView isImportRegionTv;
	private DrawableTextView isNeedMendTv;
	private DrawableTextView checkResultTv;

	/**
	 * Records which picker opened the popup. showSelectPop reads it, so it must be set before that
	 * call. At 0 no branch matches and the buttons keep the text from the layout.
	 */
	private int popType = 0;
	public static final int POP_TYPE_IS_IMPORT_REGION = 1;
	public static final int POP_TYPE_IS_NEED_MEND = 2;
	public static final int POP_TYPE_CHECK_RESULT = 3;

	/**
	 * Accumulates the picked values: "0" for the first option (是 or 正常) and "1" for the second.
	 */
	private OutdoorSecureAddReq outdoorSecureAddReq = new OutdoorSecureAddReq();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_outdoor_add_security_check;
	}

	@Override
	protected void initView() {
		findTextView(R.id.page_title_tv, "新增户外检修记录");
		findView(R.id.back_iv, v -> finish());
		findView(R.id.submit_tv, v -> {

		});

		selectRegionTv = findView(R.id.select_region_tv, v -> {

		});

		// Any isEmphasis value other than "0", null included, starts the label as 否. Picking
		// stores the same encoding the check reads: yes gives "0", no gives "1".
		isImportRegionTv = findTextView(R.id.is_import_region_tv, "0".equals(outdoorSecureAddReq.isEmphasis) ? "是" : "否", v -> {
			popType = POP_TYPE_IS_IMPORT_REGION;
			showSelectPop(isImportRegionTv, v1 -> {
				isImportRegionTv.setText("是");
				outdoorSecureAddReq.isEmphasis = "0";
				ZyUtils.getInstance().hideCustomPop();
			}, v1 -> {
				isImportRegionTv.setText("否");
				outdoorSecureAddReq.isEmphasis = "1";
				ZyUtils.getInstance().hideCustomPop();
			});
		});

		isNeedMendTv = findTextView(R.id.is_need_mend_tv, "0".equals(outdoorSecureAddReq.isMend) ? "是" : "否", v -> {
			popType = POP_TYPE_IS_NEED_MEND;
			showSelectPop(isNeedMendTv, v1 -> {
				isNeedMendTv.setText("是");
				outdoorSecureAddReq.isMend = "0";
				ZyUtils.getInstance().hideCustomPop();
			}, v1 -> {
				isNeedMendTv.setText("否");
				outdoorSecureAddReq.isMend = "1";
				ZyUtils.getInstance().hideCustomPop();
			});
		});
		// The check result uses the same "0"/"1" encoding, with 正常/不正常 as the labels.
		checkResultTv = findTextView(R.id.check_result_tv, "0".equals(outdoorSecureAddReq.checkResult) ? "正常" : "不正常", v -> {
			popType = POP_TYPE_CHECK_RESULT;
			showSelectPop(checkResultTv, v1 -> {
				checkResultTv.setText("正常");
				outdoorSecureAddReq.checkResult = "0";
				ZyUtils.getInstance().hideCustomPop();
			}, v1 -> {
				checkResultTv.setText("不正常");
				outdoorSecureAddReq.checkResult = "1";
				ZyUtils.getInstance().hideCustomPop();
			});
		});

	}

	/**
	 * Inflates fresh popup content on every call, attaches the caller's two listeners and relabels
	 * the buttons from popType. The popup is anchored to showView and spans the full screen width.
	 */
	public void showSelectPop(View showView, View.OnClickListener yesListener, View.OnClickListener noListener) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_is_import_checck_region, null);
		TextView yesTv = contentView.findViewById(R.id.yes_tv);
		yesTv.setOnClickListener(yesListener);
		TextView noTv = contentView.findViewById(R.id.no_tv);
		noTv.setOnClickListener(noListener);
		if (popType == POP_TYPE_IS_IMPORT_REGION || popType == POP_TYPE_IS_NEED_MEND) {
			yesTv.setText("是");
			noTv.setText("否");
		} else if (popType == POP_TYPE_CHECK_RESULT) {
			yesTv.setText("正常");
			noTv.setText("不正常");
		}

		ZyUtils.getInstance().showCustomPop(this, showView, contentView, null, ScreenUtils.getScreenW(), 0, 0);
	}

	@Override
	protected void initData() {

	}
}
