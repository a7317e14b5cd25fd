/*
 * Lets the user pick a start and end date, asks the server for exception records of the type
 * passed in the launching intent, and shows them as a table; tapping a row opens a detail screen.
 * onCreate stores the type title and type code in the static SysApplication.Types and
 * SysApplication.typeNums, and the click, key and menu handlers read them later. The query runs on
 * a worker thread, but the UI thread waits for it with a timeout of UserInfo.time, so the screen
 * is blocked while it waits. The back button, the back key and the back menu item all use the type
 * code to choose between ExceptionCheck and ExceptionCheckCr.
 */
package com.exception;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Exception.MESMobileBase.R;
import com.Lorvetro.DAO.ConnectServer;
import com.Lorvetro.DAO.MenuManage;
import com.Lorvetro.DAO.SysApplication;
import com.Lorvetro.DAO.TableAdapter;
import com.Lorvetro.DAO.TableManageException2;
import com.Lorvetro.DAO.TimerTasker;
import com.Lorvetro.DAO.UserInfo;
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

public class ExceptionNoclose extends Activity {
	private TextView tvTitle;
	private Button btnBack;
	private EditText startText;
	private EditText endText;
	private Button btnsure;
	private Thread newThread;

	private List<String> data2 = null;
	private List<String> data1 = null;
	/**
	 * volatile because the worker thread writes the server response here and the UI thread reads
	 * it after join.
	 */
	private volatile String getvalueString = "";
	private String[] manageValue = null;

	private TableAdapter tableAdapter;
	private HorizontalScrollView hzscrol = null;
	/**
	 * Holds the last tapped data row position; it is only set for positions above 0.
	 */
	private int Flag = -1;
	private int width = 0;
	private String type = "";
	/**
	 * These calendar fields are read once, when the activity object is built, and give the date
	 * the pickers open on.
	 */
	private Calendar cdar = Calendar.getInstance();
	private int mYear = cdar.get(Calendar.YEAR);
	private int mMonth = cdar.get(Calendar.MONTH);
	private int mDay = cdar.get(Calendar.DAY_OF_MONTH);
	private ListView lv;
	/**
	 * Rows from the last query that had records; item clicks read it at position - 1 because row 0
	 * of the table does not come from this list.
	 */
	List<Map<String, String>> listmap;
	private String typeNum;
	private boolean returnvalues = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies to the window being created.
		setTheme(R.style.CustomTheme);
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and the custom title layout can
		// only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		ActivityCollector.addActivity(this);
		setContentView(R.layout.activity_exception_noclose);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		SysApplication.getInstance().addActivity(this);
		tvTitle = (TextView) findViewById(R.id.title_Titletext);
		btnBack = (Button) findViewById(R.id.title_TitleBackBtn);
		btnBack.setOnClickListener(new BackOnclick());

		Intent intent = getIntent();
		SysApplication.Types = intent.getStringExtra("type");
		SysApplication.typeNums = intent.getStringExtra("typeNum");
		returnvalues = intent.getBooleanExtra("returnvalues", false);
		// With returnvalues set, the capitalised "Type" and "TypeNum" extras replace the values
		// just read.
		if (returnvalues) {
			returnvalues = false;
			SysApplication.Types = intent.getStringExtra("Type");
			SysApplication.typeNums = intent.getStringExtra("TypeNum");
		}
		tvTitle.setText(SysApplication.Types);
		startText = (EditText) findViewById(R.id.exceptionnoclose_SDate);
		endText = (EditText) findViewById(R.id.exceptionnoclose_EDate);
		lv = (ListView) findViewById(R.id.exceptionnoclose_listView);
		btnsure = (Button) findViewById(R.id.exceptionnoclose_btnsure);
		hzscrol = (HorizontalScrollView) findViewById(R.id.exceptionnoclose_Scroll);

		// 计划开始日期
		startText.setOnClickListener(new MyOnClickListener(startText.getId()));
		// 计划结束日期
		endText.setOnClickListener(new MyOnClickListener(endText.getId()));

		// Both fields start at today in yyyy-MM-dd, the same shape onDateSet writes.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		startText.setText((formatter.format(new Date())));
		endText.setText((formatter.format(new Date())));

		// The focus listener also opens the picker, so the picker can open whether a field gains
		// focus or is tapped.
		startText.setOnFocusChangeListener(new MyOnFocusChangeListener(
				startText.getId()));
		endText.setOnFocusChangeListener(new MyOnFocusChangeListener(endText
				.getId()));
		WindowManager tempWm = getWindowManager();
		tempWm = getWindowManager();
		// Kept in width; the table is laid out with getScreenWidth instead.
		width = tempWm.getDefaultDisplay().getWidth();
		lv.setOnItemClickListener(new ItemClickEvent());
		btnsure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newThread = new Thread() {
					@Override
					public void run() {
						ConnectServer con = new ConnectServer();
						Map<String, String> paramMap = new HashMap<String, String>();
						// Requests page "1" with a "pageNum" of "50"; the dates go as the raw text
						// of the two fields.
						paramMap.put("userId", UserInfo.UserUUID);
						paramMap.put("type", SysApplication.typeNums);
						paramMap.put("SDate", startText.getText().toString());
						paramMap.put("EDate", endText.getText().toString());
						paramMap.put("pageNo", "1");
						paramMap.put("pageNum", "50");

						try {
							// If this call throws, the worker shows the message on the UI thread
							// and returns, leaving getvalueString empty.
							getvalueString = con.Returnvalue("ExceptionCheck",
									paramMap);
						} catch (final Exception e) {
							// Toast 只能在主线程显示
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(ExceptionNoclose.this,
											e.getMessage(), 49).show();
								}
							});
							return;
						}

					}
				};
				// Cleared before the worker starts so a response from an earlier press cannot be
				// shown again.
				getvalueString = "";
				newThread.start();

				try {
					// Blocks the UI thread for at most UserInfo.time; an InterruptedException ends
					// the wait early and is ignored.
					newThread.join(UserInfo.time);
				} catch (InterruptedException e) {
				}
				// A worker still running after the wait is interrupted. getvalueString then keeps
				// the empty value it was given before the worker started.
				newThread.interrupt();
				Map map2 = JsonUtil.json2Map(getvalueString);
				// A length of 0 or 1 means no response arrived in time or the call failed, so the
				// "connect failed" toast is shown.
				if (getvalueString.length() > 1) {
					String bolean = (String) map2.get("Flag");
					// Flag arrives as the string "true", not a boolean; any other value shows the
					// server's Describe text.
					if (bolean.equals("true")) {
						// 记录总数
						int Rnum = Integer.parseInt((String) map2.get("Count"));
						// With Count 0 only a toast is shown; the list view and listmap keep the
						// rows of the previous query.
						if (Rnum > 0) {
							listmap = JsonUtil.json2ListMap((String) map2
									.get("ValueList"));
							data1 = new ArrayList<String>();
							for (int i = 0; i < listmap.size(); i++) {
								// Each row becomes five comma-joined values,
								// TaskId,EventSubDesc,ProcCode,CrDate,States, in the same order as
								// the five column titles; a comma inside a value would shift the
								// columns, because TableGet splits rows on ",".
								data1.add(listmap.get(i).get("TaskId") + ","
										+ listmap.get(i).get("EventSubDesc")
										+ "," + listmap.get(i).get("ProcCode")
										+ "," + listmap.get(i).get("CrDate")
										+ "," + listmap.get(i).get("States"));
							}
							TableManageException2 menu = new TableManageException2();
							// Column titles are split on ";" and row cells on ","; 35 is passed as
							// given with the pixel width.
							ArrayList<TableAdapter.TableRow> list = menu.TableGet(
									getScreenWidth(), 35,
									"任务号;异常类型;异常工位;申报时间;状态", ";", data1, ",");
							tableAdapter = new TableAdapter(
									ExceptionNoclose.this, list);
							lv.setAdapter(tableAdapter);
						} else {
							Toast.makeText(ExceptionNoclose.this,
									"在这个时间段内，您没有相关异常", 49)
									.show();
						}
					} else {
						Toast.makeText(ExceptionNoclose.this,
								(CharSequence) map2.get("Describe"),
								49).show();
					}
				} else {
					Toast.makeText(ExceptionNoclose.this,
							 "连接服务器失败", 49)
							.show();
					// Only data1 is reset; the list view still shows what it had.
					data1 = new ArrayList<String>();
				}
			}
		});
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// 锁屏时退出程序
		TimerTasker.keyguardManager = km;
		if (km.inKeyguardRestrictedInputMode()) {
			System.exit(0);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch refreshes TimerTasker.mLastActionTime before normal dispatch.
		TimerTasker.mLastActionTime = System.currentTimeMillis();
		return super.dispatchTouchEvent(event);
	}

	private int getScreenWidth() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
		// Width in pixels taken from the display metrics of the default display.
		return dm.widthPixels;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only ActivityCollector is updated here; the SysApplication registration from onCreate is
		// left as is.
		ActivityCollector.removeActivity(this);
	}

	private void hideIM(View edt) {
		try {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder windowToken = edt.getWindowToken();
			// A view not attached to a window has no token, so the keyboard is only hidden when
			// there is one.
			if (windowToken != null) {
				im.hideSoftInputFromWindow(windowToken, 0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog is called with the EditText view ids, so each id gets its own date picker
		// that writes back to that field; other ids get null.
		if (id == R.id.exceptionnoclose_SDate) {
			return new DatePickerDialog(this,
					new MyOnDateSetListener(id), mYear, mMonth,
					mDay);
		}
		if (id == R.id.exceptionnoclose_EDate) {
			return new DatePickerDialog(this,
					new MyOnDateSetListener(id), mYear, mMonth,
					mDay);
		}

		return null;
	}

	/**
	 * Splits the text into records on ";" and each record into fields on ","; each record needs at
	 * least six fields. Field 4 is cut to its first 10 characters, so "abcdefghijkl" becomes
	 * "abcdefghij", and the output is fields 0,1,5,4,2. Blank input gives a list with one empty
	 * string.
	 */
	private List<String> GetList(String list) {
		List<String> returns = new ArrayList<String>();
		if (list.trim().length() > 0) {
			String[] meList = list.split(";");
			for (int k = 0; k < meList.length; k++) {
				String[] list1 = meList[k].split(",");
				if (list1[4].length() > 10) {
					list1[4] = list1[4].substring(0, 10);
				}
				returns.add(list1[0] + "," + list1[1] + "," + list1[5] + ","
						+ list1[4] + "," + list1[2]);
			}
		} else {
			returns.add("");
		}

		return returns;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.task_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 传递操作事件
		MenuManage menuM = new MenuManage();
		// MenuManage.tasklist sees every selected item before the ids below are handled.
		menuM.tasklist(item, this);
		// 处理各个图标事件
		int id = item.getItemId();
		if (id == R.id.action_task_change) {
			// 切换账号
			Intent intent = new Intent(this, Login.class);
			startActivity(intent);
		} else if (id == R.id.action_task_menu) {
			// 进入菜单
			Intent intent = new Intent(this, MenuShow.class);
			startActivity(intent);
		} else if (id == R.id.action_task_back) {
			// 返回。
			if (SysApplication.typeNums.equals("2")
					|| SysApplication.typeNums.equals("3")
					|| SysApplication.typeNums.equals("6")
					|| SysApplication.typeNums.equals("7")
					|| SysApplication.typeNums.equals("8")
					|| SysApplication.typeNums.equals("10")
					|| SysApplication.typeNums.equals("12")
					|| SysApplication.typeNums.equals("13")) {
				Intent intent = new Intent(
						ExceptionNoclose.this,
						ExceptionCheck.class);
				startActivity(intent);
				this.finish();
			}
			if (SysApplication.typeNums.equals("0")
					|| SysApplication.typeNums.equals("1")
					|| SysApplication.typeNums.equals("4")
					|| SysApplication.typeNums.equals("5")
					|| SysApplication.typeNums.equals("9")
					|| SysApplication.typeNums.equals("11")) {
				Intent intent = new Intent(ExceptionNoclose.this,
						ExceptionCheckCr.class);
				startActivity(intent);
				this.finish();
			}
		} else if (id == R.id.action_task_out) {
			// 注销
			SysApplication saapplication = new SysApplication();
			// Every activity in ActivityCollector is finished before SysApplication.exit runs.
			ActivityCollector.finishAll();
			saapplication.exit();
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 stops a held back key from repeating the navigation; the key is
		// consumed even when no code matches.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (SysApplication.typeNums.equals("2")
					|| SysApplication.typeNums.equals("3")
					|| SysApplication.typeNums.equals("6")
					|| SysApplication.typeNums.equals("7")
					|| SysApplication.typeNums.equals("8")
					|| SysApplication.typeNums.equals("10")
					|| SysApplication.typeNums.equals("12")
					|| SysApplication.typeNums.equals("13")) {
				Intent intent = new Intent(
						ExceptionNoclose.this,
						ExceptionCheck.class);
				startActivity(intent);
				this.finish();
			}
			if (SysApplication.typeNums.equals("0")
					|| SysApplication.typeNums.equals("1")
					|| SysApplication.typeNums.equals("4")
					|| SysApplication.typeNums.equals("5")
					|| SysApplication.typeNums.equals("9")
					|| SysApplication.typeNums.equals("11")) {
				Intent intent = new Intent(ExceptionNoclose.this,
						ExceptionCheckCr.class);
				startActivity(intent);
				this.finish();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			// 处理主页事件
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	class ItemClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The tapped position is highlighted first, even for row 0, which opens nothing.
			tableAdapter.setSelectItem(position);
			if (position > 0) {
				Flag = position;
				// These eight titles open ExceptionCheckCrDetail with only the record ID; every
				// other title opens ExceptionCheckDetail with eleven fields joined by commas in
				// "value" and CloseDate sent as its own extra.
				if (SysApplication.Types.equals("我的待评价")
						|| SysApplication.Types.equals("我的已评价")
						|| SysApplication.Types.equals("所有待评价")
						|| SysApplication.Types.equals("所有已评价")
						|| SysApplication.Types.equals("我的待报备")
						|| SysApplication.Types.equals("我的已报备")
						|| SysApplication.Types.equals("所有待报备")
						|| SysApplication.Types.equals("所有已报备")) {
					Intent intent = new Intent(ExceptionNoclose.this,
							ExceptionCheckCrDetail.class);
					intent.putExtra("type", SysApplication.Types);
					intent.putExtra("typeNum", SysApplication.typeNums);
					intent.putExtra("ID", listmap.get(position - 1)
							.get("ID"));
					startActivity(intent);
				} else {
					Intent intent = new Intent(ExceptionNoclose.this,
							ExceptionCheckDetail.class);
					intent.putExtra("type", SysApplication.Types);
					intent.putExtra("typeNum", SysApplication.typeNums);
					intent.putExtra("value", listmap.get(position - 1)
							.get("TaskId")
							+ ","
							+ listmap.get(position - 1).get("ProcSeq")
							+ ","
							+ listmap.get(position - 1).get("EventDesc")
							+ ","
							+ listmap.get(position - 1).get("States")
							+ ","
							+ listmap.get(position - 1).get("MapNo")
							+ ","
							+ listmap.get(position - 1).get("memo")
							+ ","
							+ listmap.get(position - 1).get("CrDate")
							+ ","
							+ listmap.get(position - 1).get("ProcCode")
							+ ","
							+ listmap.get(position - 1).get("ProcName")
							+ ","
							+ listmap.get(position - 1).get("UserName")
							+ "," + listmap.get(position - 1).get("ID"));
					intent.putExtra("CloseDate", listmap.get(
							position - 1).get("CloseDate"));
					startActivity(intent);
				}
			}
			// Invalidating the data set redraws the rows so the new highlight shows.
			tableAdapter.notifyDataSetInvalidated();
		}
	}

	// 日期选择后更改文本
	private final class MyOnDateSetListener implements DatePickerDialog.OnDateSetListener {
		private int pointId;

		public MyOnDateSetListener(int pId) {
			pointId = pId;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			String Smonth = "";
			String Sday = "";
			// monthOfYear counts from 0, so 8 becomes "09" and 9 becomes "10"; a dayOfMonth of 5
			// becomes "05".
			if (monthOfYear < 9) {
				Smonth = "0" + (monthOfYear + 1);
			} else {
				Smonth = String.valueOf((monthOfYear + 1));
			}
			if (dayOfMonth <= 9) {
				Sday = "0" + dayOfMonth;
			} else {
				Sday = String.valueOf(dayOfMonth);
			}
			((EditText) findViewById(pointId)).setText(year + "-" + Smonth + "-"
					+ Sday);
		}
	}

	private final class MyOnFocusChangeListener implements
			View.OnFocusChangeListener {
		private int pointId;

		public MyOnFocusChangeListener(int pId) {
			pointId = pId;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only gaining focus opens the picker; losing focus does nothing.
			if (hasFocus) {
				// 获得焦点的时候显示日期选择器
				showDialog(pointId);
			}

		}

	}

	private final class MyOnClickListener implements View.OnClickListener {
		private int pointId;

		public MyOnClickListener(int pId) {
			pointId = pId;
		}

		@Override
		public void onClick(View v) {
			// The keyboard is hidden first so it does not cover the picker.
			hideIM(v);
			showDialog(pointId);
		}
	}

	/**
	 * Uses the same type code routing as the back key, but this screen is not finished here.
	 */
	private class BackOnclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 返回功能
			if (SysApplication.typeNums.equals("2")
					|| SysApplication.typeNums.equals("3")
					|| SysApplication.typeNums.equals("6")
					|| SysApplication.typeNums.equals("7")
					|| SysApplication.typeNums.equals("8")
					|| SysApplication.typeNums.equals("10")
					|| SysApplication.typeNums.equals("12")
					|| SysApplication.typeNums.equals("13")) {
				Intent intent = new Intent(
						ExceptionNoclose.this,
						ExceptionCheck.class);
				startActivity(intent);
			}
			if (SysApplication.typeNums.equals("0")
					|| SysApplication.typeNums.equals("1")
					|| SysApplication.typeNums.equals("4")
					|| SysApplication.typeNums.equals("5")
					|| SysApplication.typeNums.equals("9")
					|| SysApplication.typeNums.equals("11")) {
				Intent intent = new Intent(ExceptionNoclose.this,
						ExceptionCheckCr.class);
				startActivity(intent);
			}
		}
	}
}
