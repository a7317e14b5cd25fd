/* Stand-in for AChartEngine's x/y chart look (see org.achartengine.ChartFactory): axes and x labels. */
package org.achartengine.renderer;

import java.util.HashMap;
import java.util.Map;

public class XYMultipleSeriesRenderer extends DefaultRenderer {
	private final Map<Double, String> xTextLabels = new HashMap<Double, String>();
	private String xTitle = "", yTitle = "";
	private double xAxisMin, xAxisMax, yAxisMin, yAxisMax, barSpacing;
	private int axesColor, xLabelsAngle;

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public String getXTextLabel(Double x) {
		return xTextLabels.get(x);
	}

	public void setXTitle(String title) {
		xTitle = title;
	}

	public String getXTitle() {
		return xTitle;
	}

	public void setYTitle(String title) {
		yTitle = title;
	}

	public String getYTitle() {
		return yTitle;
	}

	public void setXAxisMin(double min) {
		xAxisMin = min;
	}

	public void setXAxisMax(double max) {
		xAxisMax = max;
	}

	public void setYAxisMin(double min) {
		yAxisMin = min;
	}

	public void setYAxisMax(double max) {
		yAxisMax = max;
	}

	public double getYAxisMax() {
		return yAxisMax;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public void setXLabelsAngle(int angle) {
		xLabelsAngle = angle;
	}

	public void setBarSpacing(double spacing) {
		barSpacing = spacing;
	}
}
