/*
 * getItemOffsets and onDraw use the same intrinsic height, so the space reserved under each row is
 * exactly where the line is painted.
 */
package com.velvatra.smsfilter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider as a thin line below each row of a RecyclerView.
 */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public RecyclerViewItemDecoration(Context context) {
        // Reads the divider from the current theme; the TypedArray must be recycled once the
        // drawable is taken.
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = attributes.getDrawable(0);
        attributes.recycle();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Reserves bottom space only: a 2 px divider pushes the next row 2 px down.
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        // Only attached children are visited, so lines are drawn just for rows currently laid out.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
    }
}
