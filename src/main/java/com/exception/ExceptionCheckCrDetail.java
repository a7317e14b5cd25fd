/*
 * Shows one exception event's handling report and evaluation, and lets the user submit a report or
 * a satisfied or dissatisfied evaluation to the server. onCreate reads the type, typeNum and ID
 * extras, then calls ReadDealReportMes. That call blocks the UI thread for at most UserInfo.time
 * while a worker fetches the saved report and fills the fields and views. Only after that do
 * typeNum and type decide which views are visible and editable. Each of the three action buttons
 * confirms with a dialog, sends one request on a new worker thread joined the same way, and on a
 * "true" Flag opens ExceptionNoclose. All requests share getvalueString and newThread, and touches
 * and the keyguard check go through static TimerTasker fields.
 */
package com.exception;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.Exception.MESMobileBase.R;
import com.Lorvetro.DAO.ConnectServer;
import com.Lorvetro.DAO.MenuManage;
import com.Lorvetro.DAO.ShowToastUtils;
import com.Lorvetro.DAO.SysApplication;
import com.Lorvetro.DAO.TimerTasker;
import com.Lorvetro.DAO.UserInfo;
import com.menu.Login;
import com.menu.MenuShow;
import com.util.ActivityCollector;
import com.util.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen state lives in fields set during onCreate; the click listeners created there read type,
 * typeNum, ID and userID only when they fire, so a later change to these fields changes what is
 * sent and forwarded.
 */
public class ExceptionCheckCrDetail extends Activity {

	/**
	 * DealReport, EvaluateReason and EvaluateState are set by ReadDealReportMes from the last
	 * entry of the server's ValueList. They stay null when the reply fails, has Flag "false" or
	 * has a Count of 0, and the layout code in onCreate reads them right after that call.
	 */
	private String DealReport;
	private String EvaluateReason;
	/**
	 * Holds the entry's Evaluate value; "2" is the code the dissatisfied path sends, and it hides
	 * the evaluation buttons on the 我的已评价 layout.
	 */
	private String EvaluateState;
	private Button btnBack;
	private TextView tvTitle;
	/**
	 * Written by each worker thread and read on the UI thread after join; volatile makes the
	 * worker's write visible even when join returns on timeout rather than on thread end.
	 */
	private volatile String getvalueString = "";
	private ScrollView hzscrol = null;
	private EditText maintain;
	private EditText evaluate;
	private Button dealreport;
	private LinearLayout lysatisfaction;
	private Button satisfaction;
	private Button dissatisfied;
	private LinearLayout lyevaluate;
	/**
	 * Parsed ValueList of the last ReadDealReportMes reply; only the loop in that method reads it.
	 */
	List<Map<String, String>> listmap;
	private String type = "";
	private String typeNum;
	private String ID;
	/**
	 * Copied from UserInfo.UserUUID in onCreate and forwarded as the userID extra to
	 * ExceptionNoclose by every submit path.
	 */
	private String userID = "";
	private int width = 0;
	/**
	 * Sent as the returnvalues extra only by the dissatisfied submit path.
	 */
	private boolean returnvalues = true;
	/**
	 * Holds the most recent worker; each request replaces it before starting it, and the UI thread
	 * then joins and interrupts it.
	 */
	private Thread newThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate, and requestWindowFeature must come before
		// setContentView or the framework throws; setFeatureInt then installs R.layout.title once
		// the content view exists.
		setTheme(R.style.CustomTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// Paired with ActivityCollector.removeActivity in onDestroy, so finishAll from the menu
		// can close this screen.
		ActivityCollector.addActivity(this);
		setContentView(R.layout.activity_exception_check_cr_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		SysApplication.getInstance().addActivity(this);
		tvTitle = (TextView) findViewById(R.id.title_Titletext);
		tvTitle.setText("报备验收");
		btnBack = (Button) findViewById(R.id.title_TitleBackBtn);
		hzscrol = (ScrollView) findViewById(R.id.exceptioncr_detail_Scroll);
		maintain = (EditText) findViewById(R.id.exceptioncr_detail_maintain);
		lyevaluate = (LinearLayout) findViewById(R.id.exceptioncr_detail_lyevaluate);
		evaluate = (EditText) findViewById(R.id.exceptioncr_detail_evaluate);
		dealreport = (Button) findViewById(R.id.exceptioncr_detail_btndealreport);
		lysatisfaction = (LinearLayout) findViewById(R.id.exceptioncr_detail_lysatisfaction);
		satisfaction = (Button) findViewById(R.id.exceptioncr_detail_satisfaction);
		dissatisfied = (Button) findViewById(R.id.exceptioncr_detail_dissatisfied);

		btnBack.setOnClickListener(new BackOnclick());
		Intent intent = getIntent();
		// userID takes the logged-in user's UUID rather than an extra, while type, typeNum and ID
		// come from the starting intent; ID is the EventId the fetch below sends.
		userID = UserInfo.UserUUID;
		type = intent.getStringExtra("type");
		typeNum = intent.getStringExtra("typeNum");
		ID = intent.getStringExtra("ID");
		// The evaluation field starts hidden; ReadDealReportMes may still write text into it, and
		// the report branches below test that text to decide whether to reveal it.
		lyevaluate.setVisibility(View.GONE);
		evaluate.setVisibility(View.GONE);
		// Must run before the branches below, because they read DealReport, EvaluateReason and
		// EvaluateState and the text this call writes into maintain and evaluate; it holds the UI
		// thread until the reply arrives or the timeout passes.
		ReadDealReportMes();
		// 获取窗口管理器
		WindowManager wm = this.getWindowManager();
		// getWidth and getHeight give the current display size in pixels; the height sizes the
		// scroll view below.
		width = this.getWindowManager().getDefaultDisplay().getWidth();
		double height = wm.getDefaultDisplay().getHeight();
		// typeNum and type are required extras because equals is called on them. The values 2, 6,
		// 8 and 12 select the report layout; 1, 5, 9 and 11 select the evaluation layout below.
		// Any other value keeps the defaults set above.
		if (typeNum.equals("2") || typeNum.equals("6") || typeNum.equals("8")
				|| typeNum.equals("12")) {
			// The cast requires the scroll view's parent to be a LinearLayout; the scroll area
			// takes three quarters of the display height, for example 960 pixels on a 1280-pixel
			// display.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hzscrol
					.getLayoutParams();
			params.height = (int) (height * 0.75);
			hzscrol.setLayoutParams(params);
			lysatisfaction.setVisibility(View.GONE);
			satisfaction.setVisibility(View.GONE);
			dissatisfied.setVisibility(View.GONE);
			// evaluate has non-empty text only when ReadDealReportMes found a non-empty
			// EvaluateReason, so this shows that earlier reason read-only beside an empty,
			// editable report box and the submit button.
			if (type.equals("我的待报备")) {
				maintain.setText("");
				dealreport.setVisibility(View.VISIBLE);
				if (!evaluate.getText().toString().equals("")
						&& evaluate.getText().toString() != null) {
					lyevaluate.setVisibility(View.VISIBLE);
					evaluate.setVisibility(View.VISIBLE);
					evaluate.setText(EvaluateReason);
					evaluate.setEnabled(false);
				}
			}
			// Same reveal of an earlier reason, but the report box is disabled and the submit
			// button hidden, so this type is view-only.
			if (type.equals("所有待报备")) {
				maintain.setText("");
				if (!evaluate.getText().toString().equals("")
						&& evaluate.getText().toString() != null) {
					lyevaluate.setVisibility(View.VISIBLE);
					evaluate.setVisibility(View.VISIBLE);
					evaluate.setText(EvaluateReason);
					evaluate.setEnabled(false);
				}
				maintain.setEnabled(false);
				dealreport.setVisibility(View.GONE);

			}
			if (type.equals("我的已报备")) {
				// An empty or missing DealReport ends onCreate here, before the three click
				// listeners and the keyguard check further down are set up.
				if (DealReport == null || DealReport.equals("")) {
					return;
				}
				maintain.setText(DealReport);
				dealreport.setVisibility(View.VISIBLE);
				if (!evaluate.getText().toString().equals("")
						&& evaluate.getText().toString() != null) {
					lyevaluate.setVisibility(View.VISIBLE);
					evaluate.setVisibility(View.VISIBLE);
					evaluate.setText(EvaluateReason);
					evaluate.setEnabled(false);
				}
			}
			// An empty DealReport leaves whatever maintain already holds; the view stays read-only
			// with no submit button.
			if (type.equals("所有已报备")) {
				if (DealReport == null || DealReport.equals("")) {
				} else {
					maintain.setText(DealReport);
				}
				if (!evaluate.getText().toString().equals("")
						&& evaluate.getText().toString() != null) {
					lyevaluate.setVisibility(View.VISIBLE);
					evaluate.setVisibility(View.VISIBLE);
					evaluate.setText(EvaluateReason);
					evaluate.setEnabled(false);
				}
				maintain.setEnabled(false);
				dealreport.setVisibility(View.GONE);

			}
		}
		if (typeNum.equals("1") || typeNum.equals("5") || typeNum.equals("9")
				|| typeNum.equals("11")) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hzscrol
					.getLayoutParams();
			params.height = (int) (height * 0.75);
			hzscrol.setLayoutParams(params);
			// In the evaluation layouts the report box is disabled and the submit button hidden
			// for every type; only the evaluation views vary below.
			maintain.setEnabled(false);
			dealreport.setVisibility(View.GONE);
			// 我的待评价 shows the satisfied and dissatisfied buttons with an empty, hidden reason box,
			// while 所有待评价 below shows the same report with all of them hidden.
			if (type.equals("我的待评价")) {
				maintain.setText(DealReport);
				lyevaluate.setVisibility(View.GONE);
				evaluate.setVisibility(View.GONE);
				evaluate.setText("");
				lysatisfaction.setVisibility(View.VISIBLE);
				satisfaction.setVisibility(View.VISIBLE);
				dissatisfied.setVisibility(View.VISIBLE);
			}
			if (type.equals("所有待评价")) {
				maintain.setText(DealReport);
				lyevaluate.setVisibility(View.GONE);
				evaluate.setVisibility(View.GONE);
				evaluate.setText("");
				lysatisfaction.setVisibility(View.GONE);
				satisfaction.setVisibility(View.GONE);
				dissatisfied.setVisibility(View.GONE);

			}
			if (type.equals("我的已评价")) {
				maintain.setText(DealReport);
				lyevaluate.setVisibility(View.VISIBLE);
				evaluate.setVisibility(View.VISIBLE);
				evaluate.setText(EvaluateReason);
				// The null-safe equals shows the buttons for any state other than "2", including
				// null when the fetch returned nothing; a "1" from an earlier satisfied evaluation
				// also shows them.
				if (!"2".equals(EvaluateState)) {
					lysatisfaction.setVisibility(View.VISIBLE);
					satisfaction.setVisibility(View.VISIBLE);
					dissatisfied.setVisibility(View.VISIBLE);
				}
			}
			if (type.equals("所有已评价")) {
				maintain.setText(DealReport);
				lyevaluate.setVisibility(View.VISIBLE);
				evaluate.setVisibility(View.VISIBLE);
				evaluate.setText(EvaluateReason);
				lysatisfaction.setVisibility(View.GONE);
				satisfaction.setVisibility(View.GONE);
				dissatisfied.setVisibility(View.GONE);

			}
		}
		dealreport.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// A blank report stops here with a prompt and focus on the box; only non-empty
				// text reaches the confirmation dialog.
				if (maintain.getText().toString().equals("")
						|| maintain.getText().toString() == null) {
					ShowToastUtils.showToast(ExceptionCheckCrDetail.this,
							"请输入报备内容!", 0);
							maintain.requestFocus();
					
				} else {
					// The dialog echoes user name, event ID and report text; only its confirm
					// button sends anything, and 返回 just closes it.
					new AlertDialog.Builder(ExceptionCheckCrDetail.this)
							.setTitle("请确认数据！")
							.setMessage(
									"维护人员:\t" + UserInfo.UserName + "\n事件ID:\t"
											+ ID + "\n报备明细:\t"
											+ maintain.getText().toString())
							.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											newThread = new Thread() {
												@Override
												public void run() {
													// The ExceptionDealReport request carries userId, id
													// and the report as deal; the text is read from
													// maintain when the worker runs.
													ConnectServer myConnectServer = new ConnectServer();
													Map<String, String> param = new HashMap<String, String>();
													param.put("userId",
															UserInfo.UserUUID);
													param.put("id", ID);
													param.put("deal", maintain
															.getText()
															.toString());
													try {
														getvalueString = myConnectServer.Returnvalue(
																"ExceptionDealReport",
																param);
													} catch (final Exception e) {
														// A failure posts its message as a toast and leaves
														// getvalueString empty, so after join returns the UI
														// thread also shows the connection-failure toast.
														runOnUiThread(new Runnable() {
															public void run() {
																Toast.makeText(
																		ExceptionCheckCrDetail.this,
																		e.getMessage(),
																		49).show();
															}
														});
													}
												}

											};
											// Cleared before start so a reply left by an earlier
											// request cannot be taken as this one's.
											getvalueString = "";
											newThread.start();

											try {
												// The UI thread blocks here for up to UserInfo.time
												// milliseconds; an empty reply afterwards is
												// reported as a failed connection.
												newThread
														.join(UserInfo.time);
											} catch (InterruptedException e) {
											}
											newThread.interrupt();
											if (getvalueString.length() > 0) {
												Map<String, String> map = JsonUtil
														.json2Map(getvalueString);
												// The reply must contain Flag, since equals is
												// called on its value; "true" opens ExceptionNoclose
												// with userID, type and typeNum, and any other value
												// shows the server's Describe text.
												if (map.get("Flag").equals(
														"true")) {
													Toast.makeText(
															ExceptionCheckCrDetail.this,
															"报备成功", 49)
															.show();
													Intent intent = new Intent(
															ExceptionCheckCrDetail.this,
															ExceptionNoclose.class);
													intent.putExtra("userID",
															userID);
													intent.putExtra("type",
															type);
													intent.putExtra(
															"typeNum",
															typeNum);
													startActivity(intent);
												} else {
													Toast.makeText(
															ExceptionCheckCrDetail.this,
															map.get("Describe"),
															49).show();
												}

											} else {
												Toast.makeText(
														ExceptionCheckCrDetail.this,
														"服务器连接失败", 49).show();
											}

										}
									}).setNegativeButton("返回", null).create()
							.show();
				}

			}
		});
		// Satisfied sends the fixed reason 满意 and needs no typed reason, so it goes straight to
		// the confirmation dialog.
		satisfaction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				new AlertDialog.Builder(ExceptionCheckCrDetail.this)
						.setTitle("请确认数据！")
						.setMessage(
								"评价人员:\t" + UserInfo.UserName + "\n事件ID:\t"
										+ ID + "\n评价状态:\t" + "满意")
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										newThread = new Thread() {
											@Override
											public void run() {
												ConnectServer myConnectServer = new ConnectServer();
												Map<String, String> param = new HashMap<String, String>();
												param.put("userId",
														UserInfo.UserUUID);
												param.put("id", ID);
												// In ExceptionDealEvaluate requests "1" marks
												// satisfied and "2" dissatisfied; both buttons use
												// the same request name.
												param.put("Evaluate", "1");
												param.put("EvaluateReason",
														"满意");
												try {
													getvalueString = myConnectServer
															.Returnvalue(
																	"ExceptionDealEvaluate",
																	param);
												} catch (final Exception e) {
													runOnUiThread(new Runnable() {
														public void run() {
															Toast.makeText(
																	ExceptionCheckCrDetail.this,
																	e.getMessage(), 49)
																	.show();
														}
													});
												}
											}

										};
										// As in the report path, the shared reply is cleared, the
										// worker joined for up to UserInfo.time, and an empty
										// reply treated as a failed connection.
										getvalueString = "";
										newThread.start();

										try {
											newThread.join(UserInfo.time);
										} catch (InterruptedException e) {
										}
										newThread.interrupt();
										if (getvalueString.length() > 0) {
											Map<String, String> map = JsonUtil
													.json2Map(getvalueString);
											if (map.get("Flag").equals("true")) {
												Toast.makeText(
														ExceptionCheckCrDetail.this,
														"评价成功", 49).show();
												Intent intent = new Intent(
														ExceptionCheckCrDetail.this,
														ExceptionNoclose.class);
												intent.putExtra("userID",
														userID);
												intent.putExtra("type", type);
												intent.putExtra("typeNum",
														typeNum);
												startActivity(intent);
											} else {
												Toast.makeText(
														ExceptionCheckCrDetail.this,
														map.get("Describe"), 49)
														.show();
											}

										} else {
											Toast.makeText(
													ExceptionCheckCrDetail.this,
													"服务器连接失败", 49).show();
										}

									}
								}).setNegativeButton("返回", null).create()
						.show();
			}
		});
		dissatisfied.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first tap reveals the reason box; while it is empty the user is prompted and
				// nothing is sent, so a dissatisfied evaluation always carries a typed reason.
				lyevaluate.setVisibility(View.VISIBLE);
				evaluate.setVisibility(View.VISIBLE);
				if (evaluate.getText().toString().equals("")
						|| evaluate.getText().toString() == null) {
					ShowToastUtils
							.showToast(ExceptionCheckCrDetail.this, "请输入不满意原因!", 0);
					evaluate.requestFocus();
				} else {
					new AlertDialog.Builder(ExceptionCheckCrDetail.this)
							.setTitle("请确认数据！")
							.setMessage(
									"评价人员:\t" + UserInfo.UserName + "\n事件ID:\t"
											+ ID + "\n评价状态:\t" + "不满意"
											+ "\n" + "不满原因:\t"
											+ evaluate.getText().toString())
							.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											newThread = new Thread() {
												@Override
												public void run() {
													ConnectServer myConnectServer = new ConnectServer();
													Map<String, String> param = new HashMap<String, String>();
													param.put("userId",
															UserInfo.UserUUID);
													param.put("id", ID);
													// Evaluate "2" is the state that later hides the
													// evaluation buttons on the 我的已评价 layout; the reason
													// is read from the box when the worker runs, after
													// the dialog is confirmed.
													param.put("Evaluate", "2");
													param.put("EvaluateReason",
															evaluate.getText()
																	.toString());
													try {
														getvalueString = myConnectServer.Returnvalue(
																"ExceptionDealEvaluate",
																param);
													} catch (final Exception e) {
														runOnUiThread(new Runnable() {
															public void run() {
																Toast.makeText(
																		ExceptionCheckCrDetail.this,
																		e.getMessage(),
																		49).show();
															}
														});
													}
												}

											};
											getvalueString = "";
											newThread.start();

											try {
												newThread
														.join(UserInfo.time);
											} catch (InterruptedException e) {
											}
											newThread.interrupt();
											if (getvalueString.length() > 0) {
												Map<String, String> map = JsonUtil
														.json2Map(getvalueString);
												if (map.get("Flag").equals(
														"true")) {
													Toast.makeText(
															ExceptionCheckCrDetail.this,
															"评价成功", 49)
															.show();
													Intent intent = new Intent(
															ExceptionCheckCrDetail.this,
															ExceptionNoclose.class);
													intent.putExtra("userID",
															userID);
													intent.putExtra("Type",
															type);
													// This path passes "Type" and "TypeNum" with capitals and
													// adds returnvalues, unlike the other two submit
													// paths, which pass "type" and "typeNum".
													intent.putExtra(
															"TypeNum", typeNum);
													intent.putExtra(
															"returnvalues",
															returnvalues);
													startActivity(intent);
												} else {
													Toast.makeText(
															ExceptionCheckCrDetail.this,
															map.get("Describe"),
															49).show();
												}

											} else {
												Toast.makeText(
														ExceptionCheckCrDetail.this,
														"服务器连接失败", 49).show();
											}

										}
									}).setNegativeButton("返回", null).create()
							.show();
				}
			}
		});

		// 调用系统的键盘管理
		TimerTasker.keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// inKeyguardRestrictedInputMode is true while the lock screen restricts input, and then
		// System.exit ends the whole process, not just this screen; the manager is also kept in a
		// static TimerTasker field.
		if (TimerTasker.keyguardManager.inKeyguardRestrictedInputMode()) {
			System.exit(0);
		}
	}

	/**
	 * Same effect as a single back-key press: finish returns to the previous activity in the task.
	 */
	private class BackOnclick implements OnClickListener {

		@Override
		public void onClick(View v) {
			ExceptionCheckCrDetail.this.finish();
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch on this screen stamps TimerTasker.mLastActionTime before normal dispatch, so
		// the touch still reaches its view.
		TimerTasker.mLastActionTime = System.currentTimeMillis();
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Fetches the saved report for EventId ID with the same start, join and interrupt pattern as
	 * the submit paths, then copies each ValueList entry into the fields and views.
	 */
	protected void ReadDealReportMes() {
		newThread = new Thread() {
			@Override
			public void run() {
				ConnectServer myConnectServer = new ConnectServer();
				Map<String, String> param = new HashMap<String, String>();
				param.put("EventId", ID);
				try {
					getvalueString = myConnectServer.Returnvalue(
							"ReadDealReportMes", param);
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(ExceptionCheckCrDetail.this, e.getMessage(),
									49).show();
						}
					});
				}
			}

		};
		getvalueString = "";
		newThread.start();

		try {
			// The join gives up after UserInfo.time and the interrupt follows either way.
			// getvalueString is shared by every request on this screen; each request clears it
			// before its worker starts, so a reply that is late reads as no reply.
			newThread.join(UserInfo.time);
		} catch (InterruptedException e) {
		}
		newThread.interrupt();

		// Unlike the submit paths this needs more than one character; a shorter reply counts as a
		// failed connection and shows the network toast.
		if (getvalueString.length() > 1) {
			Map<String, String> map;
			map = JsonUtil.json2Map(getvalueString);
			// Flag "false" or a Count of 0 return quietly and leave the fields null; Count must
			// parse as an int or parseInt throws NumberFormatException.
			if (map.get("Flag").equals("false")) {
				return;
			}
			if (Integer.parseInt(map.get("Count")) == 0) {
				return;
			}
			listmap = JsonUtil.json2ListMap(map.get("ValueList"));

			// Each entry overwrites the three fields, but the views take only non-empty values, so
			// they can disagree: with entries whose DealReport is "A" then "", maintain shows "A"
			// while DealReport ends as "", which the 我的已报备 branch treats as empty.
			for (int i = 0; i < listmap.size(); i++) {
				Map<String, String> map2 = listmap.get(i);
				DealReport = map2.get("DealReport");
				EvaluateReason = map2.get("EvaluateReason");
				EvaluateState=map2.get("Evaluate");
				if (DealReport != null && !DealReport.equals("")) {
					maintain.setText(DealReport);
				}
				if (EvaluateReason != null && !EvaluateReason.equals("")) {
					evaluate.setText(EvaluateReason);
				}
			}

		} else {
			Toast.makeText(ExceptionCheckCrDetail.this, "服务器连接失败,请检查网络", 49)
					.show();
			return;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the ActivityCollector.addActivity call made in onCreate.
		ActivityCollector.removeActivity(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.task_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// MenuManage.tasklist sees every selected item first; the branches below then act on four
		// known ids, and true is returned for any item.
		new MenuManage().tasklist(item, ExceptionCheckCrDetail.this);
		int itemId = item.getItemId();
		if (itemId == R.id.action_task_change) {
			Intent intent_to_change = new Intent(ExceptionCheckCrDetail.this,
					Login.class);
			// FLAG_ACTIVITY_CLEAR_TOP reuses an existing Login or MenuShow instance in the task
			// and finishes the activities above it, this one included.
			intent_to_change.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_to_change);
		} else if (itemId == R.id.action_task_menu) {
			Intent intent_to_menu = new Intent(ExceptionCheckCrDetail.this,
					MenuShow.class);
			intent_to_menu.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_to_menu);
		} else if (itemId == R.id.action_task_back) {
			ExceptionCheckCrDetail.this.finish();
		} else if (itemId == R.id.action_task_out) {
			// Exit finishes every collected activity before SysApplication.exit runs.
			SysApplication test = new SysApplication();
			ActivityCollector.finishAll();
			test.exit();
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the screen; repeat events while the key is held fall
		// through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ExceptionCheckCrDetail.this.finish();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			// Starts the home launcher in a new task instead of the default handling; returning
			// true marks the key as consumed.
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			this.startActivity(i);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
