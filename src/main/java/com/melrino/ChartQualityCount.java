/*
 * Shows a pie chart of good versus defective output for a date range the user picks. The two
 * read-only date fields open a date picker, and its listener writes the chosen date back as
 * yyyy-MM-dd. The confirm button runs the server request on a worker thread but waits for it on
 * the UI thread for up to UserInfo.time, so the screen is blocked while it runs. The worker leaves
 * the raw reply in getValue. The UI thread then parses it into a map and, when its Flag is "true",
 * builds the chart. The title back button, the back key and the menu all lead to other screens.
 */
package com.melrino;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout.LayoutParams;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Exception.MESMobileBase.R;
import com.Lorvetro.DAO.ConnectServer;
import com.Lorvetro.DAO.MenuManage;
import com.Lorvetro.DAO.SysApplication;
import com.Lorvetro.DAO.UserInfo;
import com.demo.PieChartView;
import com.menu.ChartList;
import com.menu.Login;
import com.menu.MenuShow;
import com.util.ActivityCollector;
import com.util.JsonUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChartQualityCount extends Activity {
	private Button sure;
	private Button btnBack;
	/**
	 * Date the picker opens on, captured once when the activity is created; mMonth is zero-based
	 * as Calendar returns it.
	 */
	private Calendar cdar = Calendar.getInstance();
	private int mYear = cdar.get(Calendar.YEAR);
	private int mMonth = cdar.get(Calendar.MONTH);
	private int mDay = cdar.get(Calendar.DAY_OF_MONTH);
	/**
	 * Raw server reply, written by the worker thread and read on the UI thread after the wait;
	 * volatile so that read sees the worker's write.
	 */
	private volatile String getValue = "";
	private String[] value;
	private LinkedHashMap<String, Double> pieData;
	private double xvalue[];
	private double yvalue[];
	private EditText startText;
	private EditText endText;
	private TextView qutitle;
	private TextView tvTitle;
	private Thread newThread; // 定义一个线程

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.CustomTheme);// 切换自定义主题
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this); // 活动加入管理器
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_chart_quality_count);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		SysApplication.getInstance().addActivity(this); // 活动加入管理器

		tvTitle = (TextView) findViewById(R.id.title_Titletext);
		tvTitle.setText("质量统计");
		btnBack = (Button) findViewById(R.id.title_TitleBackBtn);
		btnBack.setOnClickListener(new BackOnclick());
		startText = (EditText) findViewById(R.id.chartqualitycount_SDate);
		endText = (EditText) findViewById(R.id.chartqualitycount_EDate);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); // 设置日期格式
		startText.setText(dateFormat.format(new Date()));
		endText.setText(dateFormat.format(new Date()));
		qutitle = (TextView) findViewById(R.id.TextqualityTitle);
		// With no input type the soft keyboard stays away, so the dates change only through the
		// picker and keep the yyyy-MM-dd form.
		startText.setInputType(InputType.TYPE_NULL);
		endText.setInputType(InputType.TYPE_NULL);
		sure = (Button) findViewById(R.id.chartqualitycount_btnsure);
		startText.setOnClickListener(new MyOnClickListener(startText.getId())); // 点击监听
		endText.setOnClickListener(new MyOnClickListener(endText.getId()));
		// Both listeners are needed: a tap that only moves focus into a field opens the picker
		// through the focus listener, and a tap on the field that already has focus opens it
		// through the click listener.
		startText.setOnFocusChangeListener(new MyOnFocusChangeListener(startText.getId())); // 焦点监听
		endText.setOnFocusChangeListener(new MyOnFocusChangeListener(endText.getId()));
		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				newThread = new Thread() {
					public void run() {
						ConnectServer connect = new ConnectServer();
						Map<String, String> params = new HashMap<String, String>();
						params.put("companyid", UserInfo.companyid);
						params.put("SDate", startText.getText().toString());
						params.put("EDate", endText.getText().toString());
						try {
							// Clearing first means a request that throws leaves an empty reply
							// rather than the previous one, and the length check below reports
							// that as a connection failure.
							getValue = "";
							getValue = connect.Returnvalue("ChartQualityDetail",
									params);

						} catch (final Exception ex) {
							// The toast is posted back to the UI thread because the worker thread
							// may not show it itself.
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(ChartQualityCount.this,
											ex.getMessage(), Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				};
				newThread.start(); // 启动线程
				try {
					// Blocks the UI thread for at most UserInfo.time; if the request is slower,
					// parsing below goes on with whatever getValue holds at that moment.
					newThread.join(UserInfo.time);
				} catch (InterruptedException e) {

				}
				// Only signals the worker and does not wait for it to stop, so a late reply can
				// still land in getValue afterwards.
				newThread.interrupt(); // 关闭线程

				// 解析数据
				Map<String, String> map = JsonUtil.json2Map(getValue);
				// A reply of zero or one character counts as no reply at all.
				if (getValue.length() > 1) {
					// On any Flag other than "true", or none, the Describe text is shown instead
					// of a chart.
					if ("true".equals(map.get("Flag"))) {

						// Insertion order is kept, so the good count comes before the bad count,
						// in the same order as the two colors set below; both counts must parse as
						// numbers.
						pieData = new LinkedHashMap<String, Double>();
						pieData.put("成品数", Double.valueOf(map.get("GoodNumber"))); // 动态增加
						pieData.put("次品数", Double.valueOf(map.get("BadNumber")));
						PieChartView pieView = new PieChartView();
						pieView.setColor(new int[] { Color.rgb(177, 210, 17),
								Color.GRAY });// 默认颜色
						pieView.setData(pieData);
						View chart = pieView.getView(getBaseContext());

						LinearLayout zhuchart = (LinearLayout) findViewById(R.id.chartqualitydetail_llchart); // 获取主要图表

						// Drops the chart from the previous press so charts do not pile up in the
						// layout.
						zhuchart.removeAllViews();
						zhuchart.addView(chart, new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT));
						qutitle.setText(startText.getText().toString() + "至"
								+ endText.getText().toString() + "质量统计");
					} else {
						getValue = "";
						Toast.makeText(ChartQualityCount.this,
								map.get("Describe"), Toast.LENGTH_SHORT).show();
					}
				}
				else{
					Toast.makeText(ChartQualityCount.this,
							"服务器连接失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this); // 活动移除管理器
	}

	@Override
	// 弹出一个对话框的时候我们会调用这个方法，然后在这个方法中判断对话框的id，从而弹出具体的对话框
	protected Dialog onCreateDialog(int id) {
		// Dialog ids are the ids of the two date fields, so each field gets its own picker,
		// opening on the date captured at creation; any other id gets no dialog.
		if (id == R.id.chartqualitycount_SDate) {
			return new DatePickerDialog(this, new MyOnDateSetListener(id),
					mYear, mMonth, mDay);
		} else if (id == R.id.chartqualitycount_EDate) {
			return new DatePickerDialog(this, new MyOnDateSetListener(id),
					mYear, mMonth, mDay);
		}
		return null;
	}

	/**
	 * 
	 * 文本框弹出对话框点击监听器
	 */
	private final class MyOnClickListener implements OnClickListener {
		private int pointId;

		public MyOnClickListener(int pointId) {
			this.pointId = pointId;
		}

		public void onClick(View v) {
			showDialog(pointId); // 点击弹出选择框，传递一个对话框ID
		}
	}

	/**
	 * 文本获得焦点监听器
	 */
	private final class MyOnFocusChangeListener implements OnFocusChangeListener {
		private int pointId;

		public MyOnFocusChangeListener(int pointId) {
			this.pointId = pointId;
		}

		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) { // 获得焦点
				showDialog(pointId);
			}
		}
	}

	/**
	 * 日期选择框监听器
	 */
	private final class MyOnDateSetListener implements OnDateSetListener {
		private int pointId;

		public MyOnDateSetListener(int pointId) {
			this.pointId = pointId;
		}

		// 点击日期对话框的确定按钮时候，会调用该方法
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero-based, so 2 becomes "03" and 9 becomes "10"; days below 10 get a
			// leading zero, so 5 becomes "05".
			String month = monthOfYear < 9 ? "0" + (monthOfYear + 1) : (monthOfYear + 1) + "";// 修改显示样式
			String day = dayOfMonth <= 9 ? "0" + dayOfMonth : dayOfMonth + "";
			((EditText) findViewById((pointId)))
					.setText(new StringBuilder().append(year).append("-")
							.append(month).append("-").append(day));
		}
	}

	/**
	 * 创建菜单项
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.task_list, menu);
		return true;
	}

	/**
	 * 菜单项操作事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MenuManage menu = new MenuManage();
		// The item goes to MenuManage before the checks below open the matching screen.
		menu.tasklist(item, this);
		// Handle item selection
		int itemId = item.getItemId();
		if (itemId == R.id.action_task_menu) {
			Intent intent1 = new Intent(ChartQualityCount.this, MenuShow.class);
			startActivity(intent1);
		} else if (itemId == R.id.action_task_change) {
			Intent intent2 = new Intent(ChartQualityCount.this, Login.class);
			startActivity(intent2);
		} else if (itemId == R.id.action_task_back) {
			// Only this choice finishes the current screen after opening the chart list; the menu
			// and login choices leave it open underneath.
			Intent intent3 = new Intent(ChartQualityCount.this, ChartList.class);
			startActivity(intent3);
			finish();
		} else if (itemId == R.id.action_task_out) {
			SysApplication exit = new SysApplication();
			// Every collected activity is finished before the application exits.
			ActivityCollector.finishAll(); // 销毁所有活动
			exit.exit(); // 退出完全
		}
		return true;
	}

	/**
	 * 返回键处理事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled here; held-down repeats fall through to the
		// default handling, and the chart list opens without finishing this screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// 点击返回键后返回图表列表

			Intent intent = new Intent(ChartQualityCount.this, ChartList.class);

			startActivity(intent);
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_HOME) {
			// Sends the user to the launcher in a new task instead of closing this screen.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回按钮
	 * 
	 */
	private class BackOnclick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Unlike the menu's back choice, this opens the chart list without finishing the
			// current screen.
			Intent intent = new Intent(ChartQualityCount.this, ChartList.class);
			startActivity(intent);
		}
	}
}
