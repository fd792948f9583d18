/*
 * Stand-in for achartengine (org.achartengine.renderer.XYSeriesRenderer): how a line series draws
 * its points.
 */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
	PointStyle pointStyle = PointStyle.POINT;
	boolean fillPoints;

	public void setPointStyle(PointStyle style) {
		pointStyle = style;
	}

	public void setFillPoints(boolean fill) {
		fillPoints = fill;
	}
}
