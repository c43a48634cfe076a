/*
 * On each draw, shifts a lone left or right compound drawable so that single-line, horizontally
 * centered text and its icon are centered as a unit. With one icon but other alignment or wrapped
 * text, the offset is 0 and the icon returns to its unshifted position.
 */
package com.ky.manage.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 带图标的 TextView：文字水平居中时，左（或右）侧图标紧贴文字，与文字一起居中，
 * 而不是停在控件边缘。其它对齐方式与普通 TextView 相同
 */
public class DrawableTextView extends TextView {

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        // getCompoundDrawables returns left, top, right, bottom, so index 0 is left and 2 is
        // right.
        Drawable left = drawables[0];
        Drawable right = drawables[2];
        // 只处理单侧图标、单行文字的水平居中
        if ((left == null) != (right == null)) {
            Drawable drawable = left != null ? left : right;
            Rect bounds = drawable.getBounds();
            int offset = 0;
            boolean centerHorizontal = (getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL;
            if (centerHorizontal && getLineCount() <= 1) {
                float textWidth = getPaint().measureText(getText(), 0, getText().length());
                float bodyWidth = textWidth + bounds.width() + getCompoundDrawablePadding();
                float available = getWidth() - getPaddingLeft() - getPaddingRight();
                // 文字在图标之外的区域里居中，图标移动半个空白即与文字成为居中的整体
                offset = Math.max(0, (int) ((available - bodyWidth) / 2));
                if (right != null) {
                    // A right icon moves left toward the text, so its offset is negative.
                    offset = -offset;
                }
            }
            if (bounds.left != offset) {
                drawable.setBounds(offset, bounds.top, offset + bounds.width(), bounds.bottom);
            }
        }
        super.onDraw(canvas);
    }
}
