/*
 * Shows a bar chart of one team's output over a chosen date range. While the screen is created,
 * onCreate loads the team list from the server. The request runs on a worker thread, and the UI
 * thread waits for it for up to UserInfo.time. The team names fill the spinner, and map keeps each
 * name's ID. The confirm button repeats the same wait pattern for the chart request, sending the
 * selected team's ID and the two dates. It then reads OutputNum and LastTime from each returned
 * row into the bar values, while the date fields are filled through a date picker in yyyy-MM-dd
 * form.
 */
package com.melrino;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.DrawerLayout.LayoutParams;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.Exception.MESMobileBase.R;
import com.Lorvetro.DAO.ConnectServer;
import com.Lorvetro.DAO.MenuManage;
import com.Lorvetro.DAO.SysApplication;
import com.Lorvetro.DAO.UserInfo;
import com.demo.BarChartView;
import com.menu.ChartList;
import com.menu.Login;
import com.menu.MenuShow;
import com.util.ActivityCollector;
import com.util.JsonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.GraphicalView;

public class ChartTeamOutput extends Activity {
	private Calendar cdar = Calendar.getInstance();
	private int mYear = cdar.get(Calendar.YEAR);
	private int mMonth = cdar.get(Calendar.MONTH);
	private int mDay = cdar.get(Calendar.DAY_OF_MONTH);
	/**
	 * Team-list reply; getValue1 holds the chart reply. Both are written by worker threads and
	 * read on the UI thread after the wait, hence volatile.
	 */
	private volatile String getValue = "";
	private volatile String getValue1 = "";
	/**
	 * Parallel arrays filled from the team list: key[i] is a team name and value[i] its ID.
	 */
	private String[] key;
	private String[] value;
	private String[] labels;
	/**
	 * Team name to ID, used to turn the spinner's shown name into the workshop parameter; with
	 * duplicate names the later ID wins, though both names still appear in the spinner.
	 */
	private Map<String, String> map;
	List<Map<String, String>> listmap;
	List<Map<String, String>> listmap1;
	/**
	 * Bar data, index for index: xvalue from each row's LastTime, yvalue from its OutputNum.
	 */
	private double xvalue[];
	private double yvalue[];
	private EditText startText;
	private EditText endText;
	private Spinner spinner;
	private Button sure;
	private Button btnBack;
	private TextView TextTeamOutTitle;
	private TextView tvTitle;
	private Thread newThread; // 定义一个线程

	private Thread newThread1;
	/**
	 * ID of the selected team, set on the UI thread before the chart worker starts and read by
	 * that worker.
	 */
	private String id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.CustomTheme);// 切换自定义主题
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this); // 活动加入管理器
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_chart_team_output);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		SysApplication.getInstance().addActivity(this); // 活动加入管理器

		tvTitle = (TextView) findViewById(R.id.title_Titletext);
		tvTitle.setText("班组产量");
		btnBack = (Button) findViewById(R.id.title_TitleBackBtn);
		btnBack.setOnClickListener(new BackOnclick());
		TextTeamOutTitle = (TextView) findViewById(R.id.TextTeamOutTitle);
		startText = (EditText) findViewById(R.id.chartteamoutput_SDate);
		endText = (EditText) findViewById(R.id.chartteamoutput_EDate);
		// With no input type the soft keyboard stays away, so the fields change only through the
		// picker.
		startText.setInputType(InputType.TYPE_NULL);
		endText.setInputType(InputType.TYPE_NULL);
		spinner = (Spinner) findViewById(R.id.chartteamoutput_team);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); // 设置日期格式
		startText.setText(dateFormat.format(new Date()));
		endText.setText(dateFormat.format(new Date()));
		sure = (Button) findViewById(R.id.chartteamoutput_btnsure);

		newThread = new Thread() {
			public void run() {
				ConnectServer connect = new ConnectServer();
				Map<String, String> params = new HashMap<String, String>();
				params.put("companyId", UserInfo.companyid);
				try {
					getValue = connect.Returnvalue("BaseTeam", params);

				} catch (final Exception ex) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(ChartTeamOutput.this, ex.getMessage(),
									49).show();
						}
					});
				}
			}
		};
		newThread.start(); // 启动线程
		try {
			// Blocks the UI thread during screen creation for at most UserInfo.time; a reply
			// slower than that leaves getValue empty, so no teams are loaded.
			newThread.join(UserInfo.time);
		} catch (InterruptedException e) {

		}
		// Only signals the worker; it is not waited for.
		newThread.interrupt(); // 关闭线程
		// 解析数据
		if (getValue.length() > 1) {
			Map<String, String> map = JsonUtil.json2Map(getValue);
			// The reply must carry a Flag entry; each ValueList row supplies a team name under
			// classgroup and its ID under ID.
			if (map.get("Flag").equals("true")) {
				listmap = JsonUtil.json2ListMap(map.get("ValueList"));// 分割出来，字符串 转List集合
				key = new String[listmap.size()];
				value = new String[listmap.size()];
				for (int i = 0; i < listmap.size(); i++) {
					Map<String, String> mapQuality = listmap.get(i);
					key[i] = mapQuality.get("classgroup");
					value[i] = mapQuality.get("ID");
				}

			} else {
				getValue = "";
				Toast.makeText(ChartTeamOutput.this, map.get("Describe"),
						Toast.LENGTH_SHORT).show();
				// Returning here ends setup, so the spinner gets no adapter and the date fields
				// and confirm button get no listeners.
				return;
			}

		} else {
			// After a failed request, setup goes on with no teams, so the spinner is empty and
			// pressing confirm shows the select-a-team message.
			Toast.makeText(ChartTeamOutput.this,
					"服务器连接失败", 49).show();
		}
		List<String> list = new ArrayList<String>();
		map = new HashMap<String, String>();
		// key stays null unless the team list loaded, and the list is then left empty.
		if (key != null) {
			for (int i = 0; i < key.length; i++) {
				list.add(key[i]);
				map.put(key[i], value[i]);
			}
		}
		// Spinner entries follow the server's row order, and the first team is selected by
		// default.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				ChartTeamOutput.this, R.layout.title_dropdown, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		startText.setOnClickListener(new MyOnClickListener(startText.getId())); // 点击监听
		endText.setOnClickListener(new MyOnClickListener(endText.getId()));
		startText
				.setOnFocusChangeListener(new MyOnFocusChangeListener(
						startText.getId())); // 焦点监听
		endText.setOnFocusChangeListener(new MyOnFocusChangeListener(endText
				.getId()));
		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty spinner has no selected item.
				if (spinner.getSelectedItem() != null) {
					String str = spinner.getSelectedItem().toString();
					if (!(str.trim().equals("")) && str != null) {
						// Turns the shown team name back into its ID through the name-to-ID map.
						id = map.get(str);
						newThread1 = new Thread() {
							public void run() {
								ConnectServer connect = new ConnectServer();
								Map<String, String> params = new HashMap<String, String>();
								params.put("SDate", startText.getText()
										.toString());
								params.put("EDate", endText.getText()
										.toString());
								// The team ID goes to the server under the name workshop.
								params.put("workshop", id);
								try {
									// Clearing first means a request that throws leaves an empty
									// reply, which is reported below as a connection failure.
									getValue1 = "";
									getValue1 = connect.Returnvalue(
											"ChartTeamOutPut", params);
									Log.d("测试", getValue1);

								} catch (final Exception ex) {
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(ChartTeamOutput.this,
													ex.getMessage(), 49)
													.show();
										}
									});

								}
							}
						};
						newThread1.start(); // 启动线程
						try {
							// Same bounded wait as at startup, so the UI is blocked until the
							// reply arrives or the time limit passes.
							newThread1.join(UserInfo.time);
						} catch (InterruptedException e) {

						}
						newThread1.interrupt(); // 关闭线程
						// 解析数据
						Map<String, String> map = JsonUtil.json2Map(getValue1);
						if (getValue1.length() > 1) {
							// The reply must carry a numeric Count. For example, two rows with
							// OutputNum 120 and 95 and LastTime 8 and 9 give yvalue {120, 95} and
							// xvalue {8, 9}.
							int count = Integer.parseInt(map.get("Count"));
							if (count > 0) {
								String json = map.get("ValueList");
								listmap1 = JsonUtil.json2ListMap(json);// 分割出来，字符串
																		// 转List集合
								yvalue = new double[listmap1.size()];
								xvalue = new double[listmap1.size()];
								for (int i = 0; i < listmap1.size(); i++) {
									Map<String, String> mapQuality = listmap1
											.get(i);
									yvalue[i] = Double.valueOf(mapQuality
											.get("OutputNum"));
									xvalue[i] = Double.valueOf(mapQuality
											.get("LastTime"));
								}
							} else {
								// With no rows a single zero point is drawn, so the previous chart
								// is still replaced.
								getValue1 = "";
								xvalue = new double[] { 0 };
								yvalue = new double[] { 0 };

							}
							BarChartView barview = new BarChartView();
							barview.setAppTitle("");
							barview.setHeadTitle("");
							barview.setItemTitle("产量");
							// The x-axis title is the selected team's name.
							barview.setxTitle(spinner.getSelectedItem()
									.toString());
							barview.setyTitle("数量");
							// Values are passed y first, then x.
							barview.setData(yvalue, xvalue);
							GraphicalView chart = barview
									.getView(getBaseContext());

							LinearLayout zhuchart = (LinearLayout) findViewById(R.id.chartteams_llchart); // 获取主要图表

							// Drops the previous chart so only the latest one is shown.
							zhuchart.removeAllViews();
							zhuchart.addView(chart, new LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT));
							// The title repeats the date range that was sent with the request.
							TextTeamOutTitle.setText(startText.getText()
									+ "至" + endText.getText() + "产量");
						} else {
							Toast.makeText(ChartTeamOutput.this,
									"服务器连接失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(ChartTeamOutput.this,
								"请选择一个班组", 49).show();
					}
				} else {
					Toast.makeText(ChartTeamOutput.this,
							"请选择一个班组", 49).show();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this); // 活动移除管理器
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideIM(View view) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder windowToken = view.getWindowToken();
			if (windowToken != null) {
				imm.hideSoftInputFromWindow(windowToken, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 弹出一个对话框的时候我们会调用这个方法，然后在这个方法中判断对话框的id，从而弹出具体的对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids are the two date field ids, and each picker opens on the date captured at
		// creation; other ids get no dialog.
		if (id == R.id.chartteamoutput_SDate) {
			return new DatePickerDialog(this, new MyOnDateSetListener(id),
					mYear, mMonth, mDay);
		} else if (id == R.id.chartteamoutput_EDate) {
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
			// monthOfYear is zero-based: 0 becomes "01" and 11 becomes "12"; day 9 becomes "09",
			// while day 10 stays "10".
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
			Intent intent1 = new Intent(ChartTeamOutput.this, MenuShow.class);
			startActivity(intent1);
		} else if (itemId == R.id.action_task_change) {
			Intent intent2 = new Intent(ChartTeamOutput.this, Login.class);
			startActivity(intent2);
		} else if (itemId == R.id.action_task_back) {
			// Only this choice also finishes the current screen; the exit choice finishes every
			// collected activity before the application exits.
			Intent intent3 = new Intent(ChartTeamOutput.this, ChartList.class);
			startActivity(intent3);
			finish();
		} else if (itemId == R.id.action_task_out) {
			SysApplication exit = new SysApplication();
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
		// Only the first back-key event is handled here, and the chart list opens without
		// finishing this screen; repeats fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// 点击返回键后返回图表列表

			Intent intent = new Intent(ChartTeamOutput.this, ChartList.class);

			startActivity(intent);
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_HOME) {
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
			// Opens the chart list without finishing the current screen.
			Intent intent = new Intent(ChartTeamOutput.this, ChartList.class);
			startActivity(intent);
		}
	}
}
