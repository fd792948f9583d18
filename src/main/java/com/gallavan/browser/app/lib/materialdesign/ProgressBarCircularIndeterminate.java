/*
 * Draws a 270-degree arc whose start angle moves 10 degrees on each draw. onDraw schedules the
 * next frame itself about every 30 ms, and only while the view is visible.
 */
package com.gallavan.browser.app.lib.materialdesign;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An endless spinning arc; setBackgroundColor sets the arc's colour.
 */
public class ProgressBarCircularIndeterminate extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    /**
     * The start angle in degrees; the modulo in onDraw keeps it within 0 to 350.
     */
    private int mAngle = 0;

    public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(Utils.dpToPx(3, getResources()));
        mPaint.setColor(0xFF1E88E5);
        setMinimumHeight(Utils.dpToPx(32, getResources()));
        setMinimumWidth(Utils.dpToPx(32, getResources()));
    }

    @Override
    public void setBackgroundColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by the stroke width keeps the 3 dp stroke, which is centred on the oval's
        // edge, inside the view's bounds.
        float inset = mPaint.getStrokeWidth();
        mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(mOval, mAngle, 270, false, mPaint);
        mAngle = (mAngle + 10) % 360;
        // Once the view is hidden no further frame is posted, and the loop resumes only when
        // something redraws the view.
        if (getVisibility() == VISIBLE) postInvalidateDelayed(30);
    }
}
