/*
 * Reuses the list screen of ExceptionList by filling its title, labels and screens in the
 * constructor, before onCreate reads them. Row i then opens the chart screen at screens[i].
 */
package com.menu;

import com.melrino.ChartCheckplan;
import com.melrino.ChartException;
import com.melrino.ChartPlancheck;
import com.melrino.ChartQualityCount;
import com.melrino.ChartTeamOutput;
import com.melrino.Chart_Outputcheck;

/** 统计查询: the chart screens, listed as ExceptionList lists its own. */
public class ChartList extends ExceptionList {

	public ChartList() {
		title = "统计查询";
		// labels and screens must keep the same length and order. A row that has no matching
		// screen throws when it is clicked.
		labels = new String[] { "产量查询", "质量统计", "计划查询", "进度查询", "异常统计", "班组产量" };
		screens = new Class<?>[] { Chart_Outputcheck.class, ChartQualityCount.class, ChartCheckplan.class,
				ChartPlancheck.class, ChartException.class, ChartTeamOutput.class };
	}
}
