/*
 * Helpers that build AChartEngine parts for a bar chart with one series. One builds the dataset
 * from paired x and y arrays, one builds a renderer that carries colour, point style, x labels and
 * bar spacing, and one applies axis and title settings to that renderer. Callers such as
 * BarChartView build the dataset and the renderer, then pass the renderer to setChartSettings
 * before they make the view.
 */
package com.chart;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/** Builds a bar chart's data and look. */
public class BarChart {

	// one series of bars: bar i stands at x[i] with height y[i]
	public XYMultipleSeriesDataset buildDataset(String title, double[] x, double[] y) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYSeries series = new XYSeries(title);
		// Stops at the shorter array, so an x of length 4 with a y of length 3 gives three bars
		// and the extra x is dropped.
		for (int i = 0; i < x.length && i < y.length; i++) {
			series.add(x[i], y[i]);
		}
		dataset.addSeries(series);
		return dataset;
	}

	// the bars' colour and point style, with labels[i] written under x[i]
	public XYMultipleSeriesRenderer buildRenderer(int color, PointStyle style, boolean fill, double[] x,
			String[] labels, double barSpacing) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(color);
		r.setPointStyle(style);
		r.setFillPoints(fill);
		renderer.addSeriesRenderer(r);
		// The same pairing rule applies here: a label exists only where both x[i] and labels[i]
		// exist.
		for (int i = 0; i < x.length && i < labels.length; i++) {
			renderer.addXTextLabel(x[i], labels[i]);
		}
		renderer.setBarSpacing(barSpacing);
		return renderer;
	}

	/**
	 * Fixes the axes to the given bounds instead of letting the chart fit them to the data, so the
	 * caller must pass ranges that contain its data.
	 */
	public void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle, String yTitle,
			double xMin, double xMax, double yMin, double yMax, int axesColor, int labelsColor, int xLabelsAngle) {
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
		renderer.setXLabelsAngle(xLabelsAngle);
	}
}
