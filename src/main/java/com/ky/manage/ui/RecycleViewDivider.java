package com.ky.manage.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecycleView分割线
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    /**
     * Theme attribute whose drawable serves as the default divider.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    // 分割线的Drawable对象
    private Drawable mDivider;

    // 列表的方向: LinearLayoutManager.VERTICAL or LinearLayoutManager.HORIZONTAL.
    private int mOrientation;

    // 分割线的高度
    private int mDividerHeight = 2;  // default

    /**
     * Set only by the size-and-color constructor. When it is non-null, a solid rectangle is drawn
     * for each divider.
     */
    private Paint mPaint;

    /**
     * 使用系统默认分割线初始化
     *
     * @param context
     * @param orientation 方向
     */
    public RecycleViewDivider(Context context, int orientation) {
        if (orientation != LinearLayoutManager.VERTICAL &&
                orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        mOrientation = orientation;
        // mDivider may be null when the theme defines no listDivider, and both draw methods check
        // for that.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    /**
     * 自定义分割线初始化
     *
     * @param context
     * @param orientation   方向
     * @param dividerResId  自定义分割线Drawable
     */
    public RecycleViewDivider(Context context, int orientation, int dividerResId) {
        this(context, orientation);
        mDivider = ContextCompat.getDrawable(context, dividerResId);
        // Divider thickness comes from the drawable. A drawable with no intrinsic size reports -1.
        mDividerHeight = mDivider.getIntrinsicHeight();
    }

    /**
     * 自定义分割线初始化
     *
     * @param context
     * @param orientation   方向
     * @param size          分割线高度(PX)
     * @param color         分割线颜色
     */
    public RecycleViewDivider(Context context, int orientation, int size, int color) {
        // The theme drawable loaded by this call stays in mDivider. Each divider draws that
        // drawable first and then this paint over it.
        this(context, orientation);
        mDividerHeight = size;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 由于Divider也有高度，每一个Item需要偏移（纵向列表向下，横向列表向右）
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item, the last one included, reserves mDividerHeight where its bar is drawn: below
        // it in a vertical list, e.g. 2 px with the default, and to its right in a horizontal one.
        super.getItemOffsets(outRect, view, parent, state);
        // 纵向列表在底部偏移，横向列表在右侧偏移，与分割线的绘制位置一致
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, mDividerHeight);
        } else {
            outRect.set(0, 0, mDividerHeight, 0);
        }
    }

    /**
     * 绘制分割线
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // A vertical list gets drawHorizontal, a bar below each child spanning the list width. A
        // horizontal list gets drawVertical, a bar to the right of each child spanning its height.
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    /**
     * 绘制横向 item 分割线
     * @param canvas
     * @param parent
     */
    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        // Bars stop at the list's padding on both sides.
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        // Only laid-out children are visited, so only items on screen get a bar.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The bar starts below the child's bottom margin: bottom 100, margin 8 and height 2
            // give 108 to 110.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDividerHeight;
            if (mDivider != null){
                // Drawable分割线
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(canvas);
            }
            if (mPaint != null) {
                // 自定义颜色分割线
                canvas.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }

    /**
     * 绘制纵向 item 分割线
     * @param canvas
     * @param parent
     */
    private void drawVertical(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The bar starts past the child's right margin: right 200, margin 4 and height 2 give
            // 204 to 206.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDividerHeight;
            if (mDivider != null) {
                // Drawable分割线
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(canvas);
            }
            if (mPaint != null) {
                // 自定义颜色分割线
                canvas.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }
}
