/*
 * Turns an insertion-ordered map of labels to values into a pie view, where colors[i] paints the
 * i-th entry.
 */
package com.demo;

import android.content.Context;

import com.chart.PieChart;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;

import java.util.LinkedHashMap;
import java.util.Map;

/** A pie of named values, one colour a slice in insertion order. */
public class PieChartView {
	private int[] colors = new int[0];
	private LinkedHashMap<String, Double> data = new LinkedHashMap<String, Double>();

	public void setColor(int[] colors) {
		this.colors = colors;
	}

	public void setData(LinkedHashMap<String, Double> data) {
		this.data = data;
	}

	public GraphicalView getView(Context context) {
		// The iteration order of the map fixes the order of the slices, so colour i matches the
		// i-th key that was put into the map. A null value throws when it is unboxed.
		String[] labels = new String[data.size()];
		double[] values = new double[data.size()];
		int i = 0;
		for (Map.Entry<String, Double> entry : data.entrySet()) {
			labels[i] = entry.getKey();
			values[i++] = entry.getValue();
		}
		PieChart pc = new PieChart();
		return ChartFactory.getPieChartView(context, pc.buildCategoryDataset("", labels, values),
				pc.buildCategoryRenderer(colors, ""));
	}
}
