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
	private LinkedHashMap<String, Double> date = new LinkedHashMap<String, Double>();

	public void setColor(int[] colors) {
		this.colors = colors;
	}

	public void setDate(LinkedHashMap<String, Double> date) {
		this.date = date;
	}

	public GraphicalView getView(Context context) {
		String[] labels = new String[date.size()];
		double[] values = new double[date.size()];
		int i = 0;
		for (Map.Entry<String, Double> entry : date.entrySet()) {
			labels[i] = entry.getKey();
			values[i++] = entry.getValue();
		}
		PieChart pc = new PieChart();
		return ChartFactory.getPieChartView(context, pc.buildCategoryDataset("", labels, values),
				pc.buildCategoryRenderer(colors, ""));
	}
}
