/* Stand-in for AChartEngine's per-series look (see org.achartengine.ChartFactory): its colour. */
package org.achartengine.renderer;

public class SimpleSeriesRenderer {
	private int color;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
