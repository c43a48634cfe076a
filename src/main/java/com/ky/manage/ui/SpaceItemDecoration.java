/*
 * Adds spacing between RecyclerView items laid out in rows of spanCnt: every item gets space below
 * and to its left, except the first item of each row.
 */
package com.ky.manage.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerViewItem间距
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private int spanCnt;

    public SpaceItemDecoration(int space, int spanCnt){
        this.space = space;
        this.spanCnt = spanCnt;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.bottom = outRect.left = space;
        // With spanCnt 3, positions 0, 3 and 6 get left 0; a spanCnt of 0 throws
        // ArithmeticException.
        if (parent.getChildLayoutPosition(view) % spanCnt == 0) {// 最左侧
            outRect.left = 0;
        }
    }
}
