/*
 * Stand-in for achartengine (org.achartengine.renderer.XYMultipleSeriesRenderer): the chart's
 * settings (ranges, colours, margins, labels) read by GraphicalView when it draws. Pan, zoom,
 * legend and grid settings are kept only: the stand-in chart never pans, zooms or draws them.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	public final TreeMap<Double, String> xTextLabels = new TreeMap<Double, String>();
	public int backgroundColor = Color.BLACK, marginsColor = Color.TRANSPARENT;
	public int axesColor = Color.LTGRAY, labelsColor = Color.LTGRAY, xLabelsColor = Color.LTGRAY, yLabelsColor = Color.LTGRAY;
	public boolean applyBackgroundColor, showGrid, showLegend = true, fitLegend, panEnabled = true, zoomEnabled = true, zoomButtonsVisible;
	public float chartTitleTextSize = 15, axisTitleTextSize = 12, legendTextSize = 12, labelsTextSize = 10;
	public int[] margins = {20, 30, 10, 20};
	public String chartTitle = "", xTitle = "", yTitle = "";
	/**
	 * Left unset these stay 0, so a zero span puts every point on the left or bottom edge;
	 * achartengine instead takes any unset limit from the series' data.
	 */
	public double xMin, xMax, yMin, yMax;
	public int xLabels = 5, yLabels = 5;
	public Paint.Align xLabelsAlign = Paint.Align.CENTER, yLabelsAlign = Paint.Align.CENTER;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) { renderers.add(renderer); }
	public int getSeriesRendererCount() { return renderers.size(); }
	public SimpleSeriesRenderer getSeriesRendererAt(int index) { return renderers.get(index); }
	public void setBackgroundColor(int color) { backgroundColor = color; }
	public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
	public void setFitLegend(boolean fit) { fitLegend = fit; }
	public void setMarginsColor(int color) { marginsColor = color; }
	public void setChartTitleTextSize(float size) { chartTitleTextSize = size; }
	public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
	public void setLegendTextSize(float size) { legendTextSize = size; }
	public void setLabelsTextSize(float size) { labelsTextSize = size; }
	public void setMargins(int[] m) { margins = m; }
	public void setChartTitle(String title) { chartTitle = title; }
	public void setXTitle(String title) { xTitle = title; }
	public void setYTitle(String title) { yTitle = title; }
	public void setXAxisMin(double v) { xMin = v; }
	public void setXAxisMax(double v) { xMax = v; }
	public void setYAxisMin(double v) { yMin = v; }
	public void setYAxisMax(double v) { yMax = v; }
	public void setAxesColor(int color) { axesColor = color; }
	public void setLabelsColor(int color) { labelsColor = color; }
	public void setXLabelsColor(int color) { xLabelsColor = color; }
	/**
	 * The scale is ignored and one colour serves all y labels, unlike achartengine, which keeps a
	 * y label colour per scale.
	 */
	public void setYLabelsColor(int scale, int color) { yLabelsColor = color; }
	public void setXLabels(int n) { xLabels = n; }
	public void setYLabels(int n) { yLabels = n; }
	public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
	public void setShowGrid(boolean show) { showGrid = show; }
	public void setShowLegend(boolean show) { showLegend = show; }
	public void setXLabelsAlign(Paint.Align align) { xLabelsAlign = align; }
	public void setYLabelsAlign(Paint.Align align) { yLabelsAlign = align; }
	public void setPanEnabled(boolean enabled) { panEnabled = enabled; }
	public void setZoomEnabled(boolean enabled) { zoomEnabled = enabled; }
	public void setZoomButtonsVisible(boolean visible) { zoomButtonsVisible = visible; }
}
