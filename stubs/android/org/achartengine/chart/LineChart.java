/* Stand-in for AChartEngine's line chart type name (see org.achartengine.ChartFactory). */
package org.achartengine.chart;

public class LineChart {
	public static final String TYPE = "Line";
}
