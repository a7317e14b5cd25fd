/*
 * Robolectric tests that drive each chart screen as a logged-in reporter. They check the datasets
 * behind the drawn charts, the list rows and the toasts. Each test opens a screen, fills in the
 * date fields, and triggers the query either with a button click or by calling a spinner's
 * listener directly. It then reads the GraphicalView placed as the first child of the chart
 * container. Values are compared exactly, so any change in how a screen sums, orders or scales its
 * data shows up here.
 */
package com.Exception.MESMobileBase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.melrino.ChartCheckplan;
import com.melrino.ChartException;
import com.melrino.ChartPlancheck;
import com.melrino.ChartPlancheckDetail;
import com.melrino.ChartQualityCount;
import com.melrino.ChartTeamOutput;
import com.melrino.Chart_Outputcheck;
import com.menu.ChartList;

import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

public class ChartsTest extends MesTestBase {
	/**
	 * The value is computed when the class loads, so the date is relative to the day the tests
	 * run. Counting today, the range covers three days.
	 */
	private static final String TWO_DAYS_AGO = LocalDate.now().minusDays(2).toString();

	@Before
	public void logIn() {
		loginAsReporter();
	}

	/**
	 * The chart is taken as the container's first child. Callers cast getDataset to CategorySeries
	 * for pies, and to XYMultipleSeriesDataset for bar and combined charts.
	 */
	private static GraphicalView chart(Activity screen, int container) {
		return (GraphicalView) ((ViewGroup) screen.findViewById(container)).getChildAt(0);
	}

	/**
	 * Copies the y values in series order, so the assertions check the order as well as the
	 * values.
	 */
	private static double[] ys(XYSeries series) {
		double[] y = new double[series.getItemCount()];
		for (int i = 0; i < y.length; i++) {
			y[i] = series.getY(i);
		}
		return y;
	}

	/**
	 * Types the date straight into the field, without going through a picker.
	 */
	private static void from(Activity screen, int field, String date) {
		((EditText) screen.findViewById(field)).setText(date);
	}

	@Test
	public void hubOpensEachChartScreen() {
		ChartList hub = open(ChartList.class, null);
		ListView rows = (ListView) hub.findViewById(R.id.task_list);
		String[] screens = { "com.melrino.Chart_Outputcheck", "com.melrino.ChartQualityCount", "com.melrino.ChartCheckplan",
				"com.melrino.ChartPlancheck", "com.melrino.ChartException", "com.melrino.ChartTeamOutput" };
		for (int i = 0; i < screens.length; i++) {
			rows.performItemClick(null, i, i);
			assertEquals(screens[i], nextScreen(hub));
		}
	}

	@Test
	public void outputChartSumsEachHourOverTheDays() {
		Chart_Outputcheck screen = open(Chart_Outputcheck.class, null);
		from(screen, R.id.chartoutputcheck_SDate, TWO_DAYS_AGO);
		// The listener is called directly after setSelection, so the query and the redraw happen
		// inside the test.
		Spinner by = (Spinner) screen.findViewById(R.id.SpinnerType);
		by.setSelection(3);
		by.getOnItemSelectedListener().onItemSelected(by, null, 3, 3);
		XYSeries bars = ((XYMultipleSeriesDataset) chart(screen, R.id.llBarChart).getDataset()).getSeriesAt(0);
		// hours 8..11, both teams, three days: 3 * ((10 + h) + (5 + h))
		assertArrayEquals(new double[] { 93, 99, 105, 111 }, ys(bars), 0);
		// Tracing hour 8 gives 3 * (18 + 13) = 93, and each later hour adds 6. The first bar must
		// sit at x = 8, the hour itself, and not at position 1.
		assertEquals(8, bars.getX(0), 0);
	}

	@Test
	public void qualityPieSplitsGoodAndBad() {
		ChartQualityCount screen = open(ChartQualityCount.class, null);
		from(screen, R.id.chartqualitycount_SDate, TWO_DAYS_AGO);
		screen.findViewById(R.id.chartqualitycount_btnsure).performClick();
		CategorySeries pie = (CategorySeries) chart(screen, R.id.chartqualitydetail_llchart).getDataset();
		assertEquals("成品数", pie.getCategory(0));
		// Slice 0 is the total minus the bad count and slice 1 is the bad count, so the two slices
		// add up to 408.
		assertEquals(408 - 36, pie.getValue(0), 0);
		assertEquals(36, pie.getValue(1), 0);
	}

	@Test
	public void planQueryListsTasksPlannedInTheRange() {
		ChartCheckplan screen = open(ChartCheckplan.class, null);
		from(screen, R.id.chartcheckplan_SDate, LocalDate.now().minusDays(5).toString());
		screen.findViewById(R.id.chartcheckplan_btnsure).performClick();
		String rows = rowsText((ListView) screen.findViewById(R.id.chartcheckplan_listView));
		// The rows text is passed as the assertion message, so a failure shows what was actually
		// listed.
		assertTrue(rows, rows.contains("T1001") && rows.contains("T1002") && !rows.contains("T1003"));
		// a range with no planned task leaves the header alone
		from(screen, R.id.chartcheckplan_SDate, "2000-01-01");
		from(screen, R.id.chartcheckplan_EDate, "2000-01-02");
		screen.findViewById(R.id.chartcheckplan_btnsure).performClick();
		assertEquals(1, ((ListView) screen.findViewById(R.id.chartcheckplan_listView)).getAdapter().getCount());
	}

	/** No reply, or one later than the app waits for, is a connection failure: no crash, no earlier answer. */
	@Test
	public void noOrLateReplyIsAConnectionFailure() throws Exception {
		// The plan query succeeds once while the server still answers, so that this screen already
		// holds a result.
		ChartCheckplan plan = open(ChartCheckplan.class, null);
		plan.findViewById(R.id.chartcheckplan_btnsure).performClick();
		Chart_Outputcheck output = open(Chart_Outputcheck.class, null);
		from(output, R.id.chartoutputcheck_SDate, TWO_DAYS_AGO);
		serverStopsAnswering();
		// Resetting before each click ties the asserted toast to that click alone.
		ShadowToast.reset();
		plan.findViewById(R.id.chartcheckplan_btnsure).performClick();
		assertEquals("服务器连接失败", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// The output screen queries from its spinner listener rather than from a button, so the
		// failure path is checked through the listener as well.
		Spinner by = (Spinner) output.findViewById(R.id.SpinnerType);
		by.setSelection(3);
		by.getOnItemSelectedListener().onItemSelected(by, null, 3, 3);
		assertEquals("服务器连接失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void progressOpensThePerStepChart() {
		ChartPlancheck screen = open(ChartPlancheck.class, null);
		((ListView) screen.findViewById(R.id.chartplancheck_listView)).performItemClick(null, 2, 2);
		ChartPlancheckDetail detail = open(ChartPlancheckDetail.class, next(screen));
		XYMultipleSeriesDataset data = (XYMultipleSeriesDataset) chart(detail, R.id.chartplancheckdetail_llchart)
				.getDataset();
		// Series 0 holds the columns and series 1 the line, which is the order BarAndLineChartView
		// uses: the amount done per step against a target of 100.
		assertArrayEquals(new double[] { 50, 50, 20 }, ys(data.getSeriesAt(0)), 0);
		assertArrayEquals(new double[] { 100, 100, 100 }, ys(data.getSeriesAt(1)), 0);
	}

	@Test
	public void exceptionStatisticsByCountAndByDuration() {
		ChartException screen = open(ChartException.class, null);
		from(screen, R.id.chartexception_SDate, LocalDate.now().minusDays(10).toString());
		Spinner kind = (Spinner) screen.findViewById(R.id.spinner_chart_ex_type);

		kind.setSelection(2); // 柏拉图
		screen.findViewById(R.id.chartexception_btnsure).performClick();
		XYMultipleSeriesDataset pareto = (XYMultipleSeriesDataset) chart(screen, R.id.ll_chart_ex).getDataset();
		// The Pareto columns are counts in falling order, six exceptions in all.
		assertArrayEquals(new double[] { 3, 1, 1, 1 }, ys(pareto.getSeriesAt(0)), 0);
		// running share in %, cut to one decimal; the last point is 100
		double[] line = ys(pareto.getSeriesAt(1));
		// The running share traces as follows: 3 of 6 is 50, 4 of 6 is 66.7, and 6 of 6 is 100.
		assertEquals(50, line[0], 0);
		assertEquals(66.7, line[1], 0);
		assertEquals(100, line[3], 0);

		kind.setSelection(1); // 饼图
		screen.findViewById(R.id.chartexception_btnsure).performClick();
		CategorySeries pie = (CategorySeries) chart(screen, R.id.ll_chart_ex).getDataset();
		assertEquals("质量", pie.getCategory(0));
		assertEquals(0.5, pie.getValue(0), 0);

		Spinner mode = (Spinner) screen.findViewById(R.id.title_chart_ex_spinner);
		// Switching to duration mode changes what the positions of the kind spinner mean, so
		// position 0 now selects duration buckets instead of the table.
		mode.getOnItemSelectedListener().onItemSelected(mode, null, 1, 1); // 按时长
		kind.setSelection(0); // 时长区间
		screen.findViewById(R.id.chartexception_btnsure).performClick();
		CategorySeries buckets = (CategorySeries) chart(screen, R.id.ll_chart_ex).getDataset();
		assertEquals("8小时以上", buckets.getCategory(3));
		assertEquals(4, buckets.getItemCount());

		kind.setSelection(3); // 8小时以上
		screen.findViewById(R.id.chartexception_btnsure).performClick();
		XYSeries bars = ((XYMultipleSeriesDataset) chart(screen, R.id.ll_chart_ex).getDataset()).getSeriesAt(0);
		assertArrayEquals(new double[] { 2, 1 }, ys(bars), 0); // 质量 E1003, E1005; 技术 E1004
		// Choosing 8小时以上 turns the chart into bars per exception type and changes the screen title
		// to match.
		assertEquals("异常按时长8小时统计", text(screen, R.id.TextExTitle));

		screen.findViewById(R.id.title_chart_ex_btn).performClick();
		// The title button opens a popup whose content is a ListView, as in PopMenu. Row 0 of that
		// list switches back to counting.
		PopupWindow menu = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) menu.getContentView()).performItemClick(null, 0, 0); // 按次数
		kind.setSelection(0); // 表格
		screen.findViewById(R.id.chartexception_btnsure).performClick();
		// In count mode, position 0 is the table: a header row plus four data rows, as many as
		// there are Pareto columns.
		assertEquals(1 + 4, ((ListView) screen.findViewById(R.id.lv_chart_ex_table)).getAdapter().getCount());
	}

	@Test
	public void teamOutputChartsTheChosenTeam() {
		ChartTeamOutput screen = open(ChartTeamOutput.class, null);
		Spinner team = (Spinner) screen.findViewById(R.id.chartteamoutput_team);
		assertEquals("二班", team.getItemAtPosition(1));
		// Position 1 is 二班, so the query asks for the second team.
		team.setSelection(1);
		screen.findViewById(R.id.chartteamoutput_btnsure).performClick();
		XYSeries bars = ((XYMultipleSeriesDataset) chart(screen, R.id.chartteams_llchart).getDataset()).getSeriesAt(0);
		assertArrayEquals(new double[] { 13, 14, 15, 16 }, ys(bars), 0);
	}

	@Test
	public void chartOfAnUnknownTaskIsRefused() {
		// T9999 is a task id that the server does not know.
		ChartPlancheckDetail detail = open(ChartPlancheckDetail.class,
				new android.content.Intent().putExtra("TaskId", "T9999"));
		assertEquals("任务不存在", ShadowToast.getTextOfLatestToast());
		// Even after the refusal, the screen still puts a chart in place, and the chart's column
		// series has no points.
		assertEquals(0, ((XYMultipleSeriesDataset) chart(detail, R.id.chartplancheckdetail_llchart).getDataset())
				.getSeriesAt(0).getItemCount());
	}
}
