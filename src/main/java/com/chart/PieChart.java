package com.chart;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/** Builds a pie chart's look and slices. */
public class PieChart {

	// one colour a slice, in slice order
	public DefaultRenderer buildCategoryRenderer(int[] colors, String title) {
		DefaultRenderer renderer = new DefaultRenderer();
		renderer.setChartTitle(title);
		for (int color : colors) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	// slice i is labels[i] with values[i]; labels without a value are left out
	public CategorySeries buildCategoryDataset(String title, String[] labels, double[] values) {
		CategorySeries series = new CategorySeries(title);
		for (int i = 0; i < labels.length && i < values.length; i++) {
			series.add(labels[i], values[i]);
		}
		return series;
	}
}
