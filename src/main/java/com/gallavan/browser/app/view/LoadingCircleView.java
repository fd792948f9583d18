/*
 * Draws a progress ring. setProgress clamps the value and asks for a redraw, and onDraw paints a
 * grey full circle, then the filled arc, then the percentage text, all with the one shared Paint
 * and RectF.
 */
package com.gallavan.browser.app.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows an image download's progress (0 to getMax(), a percentage) as a ring filling clockwise
 * with the percentage in its middle.
 */
public class LoadingCircleView extends View {
	private static final int MAX = 100;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;

	public LoadingCircleView(Context context) {
		this(context, null);
	}

	public LoadingCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getMax() {
		return MAX;
	}

	public void setProgress(int progress) {
		// Out-of-range input is clamped, e.g. 150 gives 100 and -5 gives 0.
		this.progress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a twelfth of the shorter side but at least 2 px, e.g. a 120 px view gets
		// 10 px.
		float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 12f);
		// A stroke straddles its path, so insetting by a whole stroke leaves half a stroke of
		// margin.
		oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(0xFFE84C3D);
		// The arc starts at the top (-90 degrees); progress 25 sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(oval.height() / 3);
		paint.setTextAlign(Paint.Align.CENTER);
		// ascent is negative, so this baseline centres the text vertically.
		canvas.drawText(progress + "%", getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
