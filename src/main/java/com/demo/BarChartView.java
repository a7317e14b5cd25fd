/*
 * Collects titles and paired x and y arrays, then draws a bar chart with one series through
 * com.chart.BarChart. Each x value is printed as its own whole-number label. The x axis is padded
 * by one on each side of the data, and the y axis runs from 0 to the largest y.
 */
package com.demo;

import android.content.Context;
import android.graphics.Color;

import com.chart.BarChart;
import com.chart.ValueManage;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/** A bar chart of y over x, e.g. output per hour. */
public class BarChartView {
	private String appTitle = "", headTitle = "", itemTitle = "", xTitle = "", yTitle = "";
	private double[] y = new double[0], x = new double[0];

	public void setAppTitle(String appTitle) {
		this.appTitle = appTitle;
	}

	public void setHeadTitle(String headTitle) {
		this.headTitle = headTitle;
	}

	public void setItemTitle(String itemTitle) {
		this.itemTitle = itemTitle;
	}

	public void setxTitle(String xTitle) {
		this.xTitle = xTitle;
	}

	public void setyTitle(String yTitle) {
		this.yTitle = yTitle;
	}

	/**
	 * The arguments come y first and x second; swapping them would plot the x values as bar
	 * heights.
	 */
	public void setData(double[] y, double[] x) {
		this.y = y;
		this.x = x;
	}

	public GraphicalView getView(Context context) {
		BarChart bc = new BarChart();
		ValueManage vm = new ValueManage();
		String[] labels = new String[x.length];
		for (int i = 0; i < x.length; i++) {
			// The cast drops any fraction, so x = 8.7 is labelled 8.
			labels[i] = String.valueOf((long) x[i]);
		}
		XYMultipleSeriesDataset dataset = bc.buildDataset(itemTitle, x, y);
		XYMultipleSeriesRenderer renderer = bc.buildRenderer(Color.BLUE, PointStyle.CIRCLE, true, x, labels, 0.5);
		// For x values of 8 to 11, the x axis spans 7 to 12.
		bc.setChartSettings(renderer, headTitle, xTitle, yTitle, vm.getmindouble(x) - 1, vm.getmaxdouble(x) + 1,
				0, vm.getmaxdouble(y), Color.BLACK, Color.BLUE, 0);
		GraphicalView view = ChartFactory.getBarChartView(context, dataset, renderer,
				org.achartengine.chart.BarChart.Type.DEFAULT);
		// appTitle is not drawn on the chart; it only becomes the content description of the view.
		view.setContentDescription(appTitle);
		return view;
	}
}
