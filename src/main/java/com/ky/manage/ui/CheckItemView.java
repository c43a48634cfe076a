/*
 * A row view that shows a label, a state text and an optional right arrow. Every constructor leads
 * to the four-argument one, which inflates check_item_view and wires the click. Clicking anywhere
 * on the row passes the model given to setCheckItemModel to the registered callback. Until a
 * callback is set, clicks are ignored.
 */
package com.ky.manage.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ky.manage.R;
import com.ky.manage.model.CheckItemModel;

public class CheckItemView extends LinearLayout {
    private TextView labelTv;
    private TextView stateTv;
    private ImageView arrowRightIv;
    private Context mContext;
    private OnCheckItemClick checkItemClick;
    private CheckItemModel checkItemModel;


    public CheckItemView(Context context) {
        this(context, null);
    }

    public CheckItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CheckItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView(context, attrs);

    }

    private void initView(Context context, AttributeSet attrs) {
        mContext = context;
        // Attaching to this LinearLayout places the inflated children directly inside it, so the
        // findViewById calls below can locate them.
        LayoutInflater.from(context).inflate(R.layout.check_item_view, this, true);
        labelTv = findViewById(R.id.label_tv);
        stateTv = findViewById(R.id.state_tv);
        arrowRightIv = findViewById(R.id.right_iv);

        // The fields are read when the click happens, so setCheckItemModel may be called later or
        // repeatedly.
        setOnClickListener(view -> {
            if (checkItemClick != null) {
                checkItemClick.onItemClick(checkItemModel);
            }
        });
    }


    public void setShowArrowRightIv(boolean showArrowRightIv) {
        // INVISIBLE, unlike GONE, keeps the arrow's space, so the other views do not shift.
        arrowRightIv.setVisibility(showArrowRightIv ? VISIBLE : INVISIBLE);
    }


    public void setLabelTxt(String str) {
        labelTv.setText(str);
    }

    public void setStateTxt(String str) {
        stateTv.setText(str);
    }


    /**
     * A null callback makes clicks do nothing, and a null model is passed on unchanged.
     */
    public void setCheckItemModel(CheckItemModel checkItemModel,OnCheckItemClick checkItemClick) {
        this.checkItemModel = checkItemModel;
        this.checkItemClick = checkItemClick;
    }

    public interface OnCheckItemClick {
        void onItemClick(CheckItemModel checkItemModel);
    }
}
