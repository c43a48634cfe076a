/*
 * Collects touch strokes into one Path and draws them with a round 3dp black stroke, recording
 * whether anything has been drawn. clear() empties both. save() draws the same path with the same
 * paint onto a white bitmap the size of the view and writes it as PNG.
 */
package com.ky.manage.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 手写签名板：手指划过的轨迹画成黑色线条，可清空，可保存为 PNG
 */
public class SignatureView extends View {

    /**
     * Holds every stroke since the last clear; onDraw redraws the whole path each time.
     */
    private final Path mPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Last touch point, used as the control point of the next smoothing curve.
     */
    private float mLastX;
    private float mLastY;
    /**
     * 是否已有签名笔迹
     */
    private boolean mIsSigned = false;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 签名时不让外层滚动控件抢走手势
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // moveTo starts a new stroke without joining it to the previous one.
                mPath.moveTo(x, y);
                mLastX = x;
                mLastY = y;
                // Returning true for DOWN is what makes the view receive the MOVE and UP events of
                // the gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                // 以上一点和当前点的中点做二次贝塞尔，线条更平滑
                mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                mLastX = x;
                mLastY = y;
                mIsSigned = true;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // 单击也留下一个点
                mPath.lineTo(x, y);
                mIsSigned = true;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * 是否已签名
     */
    public boolean getSigstatus() {
        return mIsSigned;
    }

    /**
     * 清空签名
     */
    public void clear() {
        mPath.reset();
        mIsSigned = false;
        invalidate();
    }

    /**
     * 把签名（白底黑字）保存为 PNG
     *
     * @param path 文件路径
     * @return 是否保存成功；未签名或控件尚无尺寸时为 false
     */
    public boolean save(String path) throws IOException {
        if (!mIsSigned || getWidth() <= 0 || getHeight() <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            // The new bitmap is transparent, so it is filled white first.
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(mPath, mPaint);
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("cannot create dir: " + parent.getAbsolutePath());
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect.
                boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                return compressed;
            }
        } finally {
            // The bitmap is recycled on every exit, including when writing fails.
            bitmap.recycle();
        }
    }
}
