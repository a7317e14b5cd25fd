/*
 * Holds titles, x labels and two value arrays set through its setters. From these it builds a
 * combined AChartEngine view with blue columns and a red line of filled circles at shared x
 * positions. The x axis runs from 0 to one past the longer array, and the y axis runs from 0 to
 * the largest value in either array. ParetoChartView reuses it by setting the head title before it
 * calls getView.
 */
package com.demo;

import android.content.Context;
import android.graphics.Color;

import com.chart.ValueManage;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.LineChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/** Columns with a line over the same x labels, e.g. done per step against its target. */
public class BarAndLineChartView {
	/**
	 * These are protected so subclasses can read them. They start empty rather than null.
	 */
	protected String headTitle = "", xTitle = "", yTitle = "", lineTitle = "", colTitle = "";
	private String[] xText = new String[0];
	private double[] lineDate = new double[0], colDate = new double[0];

	public void setHeadTitle(String headTitle) {
		this.headTitle = headTitle;
	}

	public void setxTitle(String xTitle) {
		this.xTitle = xTitle;
	}

	public void setyTitle(String yTitle) {
		this.yTitle = yTitle;
	}

	public void setLineTitle(String lineTitle) {
		this.lineTitle = lineTitle;
	}

	public void setColTitle(String colTitle) {
		this.colTitle = colTitle;
	}

	public void setxText(String[] xText) {
		this.xText = xText;
	}

	public void setLineDate(double[] lineDate) {
		this.lineDate = lineDate;
	}

	public void setColDate(double[] colDate) {
		this.colDate = colDate;
	}

	// the columns are the first series, the line the second; point i stands at x = i + 1.
	// A screen whose query was refused hands null, which draws an empty chart.
	public GraphicalView getView(Context context) {
		// Null arrays are replaced by empty ones only in local variables and the fields stay as
		// set, so every getView call makes this check again.
		String[] xText = this.xText == null ? new String[0] : this.xText;
		double[] colDate = this.colDate == null ? new double[0] : this.colDate;
		double[] lineDate = this.lineDate == null ? new double[0] : this.lineDate;
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		dataset.addSeries(series(colTitle, colDate));
		dataset.addSeries(series(lineTitle, lineDate));
		XYSeriesRenderer col = new XYSeriesRenderer();
		col.setColor(Color.BLUE);
		renderer.addSeriesRenderer(col);
		XYSeriesRenderer line = new XYSeriesRenderer();
		line.setColor(Color.RED);
		line.setPointStyle(PointStyle.CIRCLE);
		line.setFillPoints(true);
		renderer.addSeriesRenderer(line);
		// Labels use the same i + 1 positions as the series, so xText[0] sits under the first
		// column. Labels beyond the data are still placed.
		for (int i = 0; i < xText.length; i++) {
			renderer.addXTextLabel(i + 1, xText[i]);
		}
		ValueManage vm = new ValueManage();
		renderer.setChartTitle(headTitle);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(0);
		// With three columns and three line points, the axis spans 0 to 4, which leaves one unit
		// of margin beside the first and the last bar.
		renderer.setXAxisMax(Math.max(colDate.length, lineDate.length) + 1);
		renderer.setYAxisMin(0);
		// For example, columns {50,50,20} and a line {100,100,100} give a y range of 0 to 100.
		renderer.setYAxisMax(Math.max(vm.getmaxdouble(colDate), vm.getmaxdouble(lineDate)));
		renderer.setBarSpacing(0.5);
		// The order of the type array matches the dataset order: series 0 is drawn as bars and
		// series 1 as a line.
		return ChartFactory.getCombinedXYChartView(context, dataset, renderer,
				new String[] { BarChart.TYPE, LineChart.TYPE });
	}

	/**
	 * Positions start at 1 rather than 0, so the first point stays clear of the y axis at x = 0.
	 */
	private static XYSeries series(String title, double[] values) {
		XYSeries series = new XYSeries(title);
		for (int i = 0; i < values.length; i++) {
			series.add(i + 1, values[i]);
		}
		return series;
	}
}
