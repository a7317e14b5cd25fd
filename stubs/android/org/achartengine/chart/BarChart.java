/* Stand-in for AChartEngine's bar chart type names (see org.achartengine.ChartFactory). */
package org.achartengine.chart;

public class BarChart {
	public static final String TYPE = "Bar";

	public enum Type {
		DEFAULT, STACKED
	}
}
