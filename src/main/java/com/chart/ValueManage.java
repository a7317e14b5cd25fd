package com.chart;

import java.util.ArrayList;
import java.util.List;

/** Turns the server's comma-joined numbers into chart values. */
public class ValueManage {

	// "12,3.5,,7" gives {12, 3.5, 7}: blank items are skipped
	public double[] getdouble(String values) {
		List<Double> list = new ArrayList<Double>();
		if (values != null) {
			for (String item : values.split(",")) {
				if (item.trim().length() > 0) {
					list.add(Double.valueOf(item.trim()));
				}
			}
		}
		double[] result = new double[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = list.get(i);
		}
		return result;
	}

	// smallest value, 0 for none
	public double getmindouble(double[] values) {
		if (values == null || values.length == 0) {
			return 0;
		}
		double min = values[0];
		for (double v : values) {
			min = Math.min(min, v);
		}
		return min;
	}

	// largest value, 0 for none
	public double getmaxdouble(double[] values) {
		if (values == null || values.length == 0) {
			return 0;
		}
		double max = values[0];
		for (double v : values) {
			max = Math.max(max, v);
		}
		return max;
	}
}
