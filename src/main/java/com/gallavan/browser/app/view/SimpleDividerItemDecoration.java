/*
 * Draws a one-pixel line below each row. getItemOffsets reserves one pixel under every child, and
 * onDraw paints a rectangle into that gap for each child on screen, inset by the dp padding, which
 * the constructor converts to pixels.
 */
package com.gallavan.browser.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A one-pixel grey line under each row, starting paddingLeft dp from the left edge; with
 * paddingRight it stops as far from the right edge.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mLeft;
    private final boolean mRight;

    public SimpleDividerItemDecoration(Context context, int paddingLeft, boolean paddingRight) {
        // The cast truncates, e.g. 15 dp at density 1.5 gives 22 px.
        mLeft = (int) (paddingLeft * context.getResources().getDisplayMetrics().density);
        mRight = paddingRight;
        mPaint.setColor(0xFFE0E0E0);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The pixel reserved under each row keeps the line off the row's content.
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // When mRight is set, the right end is pulled in by the same pixel inset as the left.
        int right = parent.getWidth() - parent.getPaddingRight() - (mRight ? mLeft : 0);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Only children laid out at the moment get a line, each in the gap reserved under it.
            c.drawRect(parent.getPaddingLeft() + mLeft, child.getBottom(), right, child.getBottom() + 1, mPaint);
        }
    }
}
