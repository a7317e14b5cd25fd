package com.demo;

import android.content.Context;

import org.achartengine.GraphicalView;

/** A Pareto chart: count columns with the cumulative share (%) as the line. */
public class ParetoChartView extends BarAndLineChartView {
	private String appTitle = "";

	public void setAppTitle(String appTitle) {
		this.appTitle = appTitle;
	}

	@Override
	public GraphicalView getView(Context context) {
		setHeadTitle(appTitle);
		return super.getView(context);
	}
}
