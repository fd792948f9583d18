/*
 * Stand-in for achartengine (org.achartengine.GraphicalView): a small line chart view. It draws
 * the background, the axes, each series as a polyline scaled to the renderer's x/y range with its
 * points, the x text labels under the axis and evenly spaced y labels.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	public XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	private float x(double v, float left, float right) {
		double span = renderer.xMax - renderer.xMin;
		return span == 0 ? left : (float) (left + (v - renderer.xMin) / span * (right - left));
	}

	private float y(double v, float top, float bottom) {
		double span = renderer.yMax - renderer.yMin;
		return span == 0 ? bottom : (float) (bottom - (v - renderer.yMin) / span * (bottom - top));
	}

	/**
	 * Unlike achartengine, this draws no chart title, axis titles, legend or grid, whatever the
	 * renderer says, and the view never pans or zooms.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int[] m = renderer.margins;
		float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2];
		canvas.drawColor(renderer.marginsColor);
		if (renderer.applyBackgroundColor) {
			paint.setColor(renderer.backgroundColor);
			canvas.drawRect(left, top, right, bottom, paint);
		}
		paint.setColor(renderer.axesColor);
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);
		paint.setTextSize(renderer.labelsTextSize);
		paint.setColor(renderer.xLabelsColor);
		paint.setTextAlign(renderer.xLabelsAlign);
		for (Map.Entry<Double, String> label : renderer.xTextLabels.entrySet()) {
			canvas.drawText(label.getValue(), x(label.getKey(), left, right), bottom + renderer.labelsTextSize, paint);
		}
		paint.setColor(renderer.yLabelsColor);
		paint.setTextAlign(renderer.yLabelsAlign);
		for (int i = 0; i < renderer.yLabels; i++) {
			double v = renderer.yMin + (renderer.yMax - renderer.yMin) * i / Math.max(1, renderer.yLabels - 1);
			canvas.drawText(String.valueOf(Math.round(v)), left - 4, y(v, top, bottom), paint);
		}
		// A series without a renderer, or a renderer without a series, is skipped here;
		// achartengine's ChartFactory refuses such unequal counts with an
		// IllegalArgumentException.
		for (int s = 0; s < dataset.getSeriesCount() && s < renderer.getSeriesRendererCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(s);
			paint.setColor(r.getColor());
			paint.setStrokeWidth(2);
			for (int i = 0; i < series.getItemCount(); i++) {
				float px = x(series.getX(i), left, right), py = y(series.getY(i), top, bottom);
				if (i > 0) {
					canvas.drawLine(x(series.getX(i - 1), left, right), y(series.getY(i - 1), top, bottom), px, py, paint);
				}
				canvas.drawPoint(px, py, paint);
			}
		}
	}
}
