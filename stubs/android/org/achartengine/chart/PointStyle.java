/* Stand-in for AChartEngine's point styles (see org.achartengine.ChartFactory). */
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE, SQUARE, TRIANGLE
}
