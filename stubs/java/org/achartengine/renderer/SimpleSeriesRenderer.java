/*
 * Stand-in for achartengine (org.achartengine.renderer.SimpleSeriesRenderer): a series' colour.
 */
package org.achartengine.renderer;

public class SimpleSeriesRenderer {
	int color;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
