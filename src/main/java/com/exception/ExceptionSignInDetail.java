/*
 * Shows a sign-in detail screen for one event. It fills in the user's card number, the event id
 * from the launching intent, the current time and the user name, and sends a SignInReport request
 * when the sign-in button is pressed. Each server call runs on a new thread while the UI thread
 * waits on a bounded join and then parses the JSON reply left in a shared string field. The F2, F4
 * and F5 keys start a barcode scan or an RFID read into whichever of the two text fields has
 * focus. Results come back through a Handler, and the message's what value picks the target field.
 */
package com.exception;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Exception.MESMobileBase.R;
import com.Lorvetro.DAO.ConnectServer;
import com.Lorvetro.DAO.MenuManage;
import com.Lorvetro.DAO.ShowToastUtils;
import com.Lorvetro.DAO.SysApplication;
import com.Lorvetro.DAO.TableAdapter;
import com.Lorvetro.DAO.TimerTasker;
import com.Lorvetro.DAO.UserInfo;
import com.menu.Login;
import com.menu.MenuShow;
import com.senter.support.openapi.StBarcodeScanner;
import com.senter.support.openapi.StUhf;
import com.util.ActivityCollector;
import com.util.DataTransfer;
import com.util.JsonUtil;
import com.util.PowerValue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ExceptionSignInDetail extends Activity {
	// 标题控件
	private Button btnBack;
	private TextView tvTitle;
	private TextView cardCordTextView;
	private TextView cardCordTextView2;
	private LinearLayout usercardlayout;
	private boolean flagEditText;
	private List<String> data2 = null;
	/**
	 * Starts as "" so the length checks in SignInCheck work before any reply arrives; SignInCheck
	 * and getTaskList both write it from their worker threads.
	 */
	private String getvalueString=""; //获取的参数
	private String getvalueString1;
	/**
	 * Written by the sign-in worker thread and read by the UI thread after join; volatile makes
	 * the worker's write visible to the reader.
	 */
	private volatile String getvalueString2;
	private String[] manageValue = null;
	private TextView Time;
	private TextView Name;
	private int Flag = -1;
	private int width = 0;
	private String EventId;
	private Button IntoScan;
	private Button btnSignIn;
	private Thread newThread; // 开辟子线程专门用于请求服务器
	private Thread newThread2;// 开辟子线程专门用于请求服务器
	private Thread newThread3;// 开辟子线程专门用于请求服务器
	private String resultStaffCard;
	private String resultStaffCard2;

	// 自定义的表格适配器
	private TableAdapter tableAdapter;
	/**
	 * Set while a key press starts a scan or read; the RFID branches clear it right after starting
	 * the read, the scan threads clear it in their finally block.
	 */
	protected boolean isScanOrRFid = false;
	/**
	 * scan and scan2 claim this flag with compareAndSet, so a second scanner thread started while
	 * one is running returns without scanning.
	 */
	AtomicBoolean isScanning = new AtomicBoolean(false);// 判断是否正在扫码
	// 处理扫码、读卡的结果: what为2时填入第二个输入框, 否则填入第一个
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler is built while the activity is constructed on the main thread, so this
			// setText runs on the UI thread even when scanner and RFID threads send the message.
			TextView field = msg.what == 2 ? cardCordTextView2 : cardCordTextView;
			field.setText(msg.getData().getString("resultString"));
		}
	};
	ListView lv;
	View listItem = null;
	List<Map<String, String>> listmap = null;
	List<Map<String, String>> listmap2 = null;
	private boolean returnvalues = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Registers this screen with ActivityCollector, whose finishAll is called by the exit menu
		// item.
		ActivityCollector.addActivity(this);
		// The theme is set before super.onCreate so it applies to the views inflated afterwards.
		setTheme(R.style.CustomTheme);
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; the custom title
		// layout can only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_exception_sign_in_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		// 初始化界面后台控件
		tvTitle = (TextView) this.findViewById(R.id.title_Titletext);
		tvTitle.setText("签到详细");
		// 标题页面回退键
		btnBack = (Button) this.findViewById(R.id.title_TitleBackBtn);
		// 添加操作
		btnBack.setOnClickListener(new BackOnclick());
		usercardlayout = (LinearLayout) findViewById(R.id.ExceptionSignInDetaildetail_usercardlayout);
		// 隐藏用户卡号布局
		usercardlayout.setVisibility(View.GONE);
		cardCordTextView = (TextView) findViewById(R.id.ExceptionSignInDetaildetail_cardCordTextView);
		cardCordTextView2 = (TextView) findViewById(R.id.ExceptionSignInDetaildetail_cardCordTextView2);
		Time = (TextView) findViewById(R.id.ExceptionSignInDetaildetail_Time);
		Name = (TextView) findViewById(R.id.ExceptionSignInDetaildetail_Name);
		btnSignIn=(Button)findViewById(R.id.ExceptionSignInDetaildetail_btnSignIn);
		Intent intent = getIntent();
		// Null when the caller supplied no EventId extra; the value is sent unchanged in the
		// sign-in request.
		EventId = intent.getStringExtra("EventId");
		cardCordTextView.setText(UserInfo.UserCard);
		cardCordTextView2.setText(EventId);
		// The pattern gives year, month and day with Chinese unit characters, then 24-hour time;
		// it records when the screen opened, not when the button is pressed.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		Time.setText(str);
		Name.setText(UserInfo.UserName);
		btnSignIn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A new thread per press keeps the network call off the UI thread. The request
				// carries the EventId field and UserInfo.UserCard, not the current text of the two
				// fields, so a scan into those fields does not change what is sent.
				newThread2 = new Thread() {
					@Override
					public void run() {
						ConnectServer server = new ConnectServer();

						Map<String, String> maps = new HashMap<String, String>();
						maps.put("EventId", EventId);
						maps.put("UserCardNo", UserInfo.UserCard);
						try {
							// If this throws, getvalueString2 stays "", so the UI thread takes the
							// connection-failed branch after the join; the exception text is
							// toasted via runOnUiThread.
							getvalueString2 = server.Returnvalue("SignInReport",
									maps);
						} catch (final Exception e) {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(ExceptionSignInDetail.this, e.getMessage(), Toast.LENGTH_SHORT)
									.show();
								}
							});
						}
					}
				};

				// Cleared on every press so a reply from an earlier press is never read as this
				// one's.
				getvalueString2 = "";
				newThread2.start(); // 启动子线程，请求服务器
				try {
					// The UI thread blocks here for at most UserInfo.time ms. If the request has
					// not finished by then, getvalueString2 keeps the empty value it was given
					// before the worker started.
					newThread2.join(UserInfo.time); // 等待子线程运行完成
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				newThread2.interrupt();

				Map getValue = JsonUtil.json2Map(getvalueString2);
				// A non-empty reply means the server answered in time. Flag "true" returns to the
				// task list; any other Flag shows the server's Describe text.
				if(getvalueString2.length()>0){
					if ("true".equals(getValue.get("Flag"))) {
						Intent intent = new Intent(ExceptionSignInDetail.this, ExceptionSignInTask.class);
						// returnvalues is never changed from true in this class, so the task
						// screen always receives true here.
						intent.putExtra("returnvalues", returnvalues);
						ShowToastUtils.showToast(ExceptionSignInDetail.this, "签到成功！", Toast.LENGTH_SHORT);
						// If ExceptionSignInTask is already in the back stack, CLEAR_TOP removes
						// the activities above it, this screen included.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						ShowToastUtils.showToast(ExceptionSignInDetail.this, (String) getValue.get("Describe"), Toast.LENGTH_SHORT);
					}
					}else{
						ShowToastUtils.showToast(ExceptionSignInDetail.this, "服务器连接失败！", Toast.LENGTH_SHORT);
					}
			}
		});
		
		
		// Stored in the shared static TimerTasker field, not a local, so other code can reach the
		// same KeyguardManager.
		TimerTasker.keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// 设备处于锁屏状态时退出程序
		if (TimerTasker.keyguardManager.inKeyguardRestrictedInputMode()) {
			// System.exit ends the whole process, not just this activity.
			System.exit(0);
		}
	}
	

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch refreshes the shared last-action time; the scan and RFID key paths reset the
		// same value.
		TimerTasker.mLastActionTime = System.currentTimeMillis(); // 获取触碰屏幕的时间
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * 签到校验
	 * 
	 * @param maps 请求参数
	 */
	protected boolean SignInCheck(final Map<String, String> maps) {

		// Same pattern as the sign-in button: the worker writes getvalueString and the UI thread
		// waits up to UserInfo.time ms before reading it.
		newThread = new Thread() {
			@Override
			public void run() {
				ConnectServer server = new ConnectServer();
				try {
					getvalueString = server.Returnvalue("SignInCheck",
							maps);
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(ExceptionSignInDetail.this, e.getMessage(), 49)
							.show();
						}
					});
				}
			}
		};
		newThread.start(); // 启动子线程，请求服务器
		try {
			newThread.join(UserInfo.time); // 等待子线程运行完成
		} catch (InterruptedException e) {
		}
		newThread.interrupt();
		// An empty or one-character reply counts as no answer and shows the connection-failed
		// toast. A reply with Flag other than "true" opens a dialog titled with Describe, clears
		// both fields and returns false.
		if (getvalueString.length() > 1) {
			Map getValue = JsonUtil.json2Map(getvalueString);
			if (getValue.get("Flag").equals("true")) {
				return true;
			} else {

				new AlertDialog.Builder(this)
						.setTitle((CharSequence) getValue.get("Describe"))
						.setPositiveButton("好的", null).show();
				// 清空扫描的内容
				cardCordTextView.setText("");
				cardCordTextView2.setText("");
				return false;
			}
		} else {
			Toast.makeText(ExceptionSignInDetail.this, "服务器连接失败", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
	}

	/**
	 * 获取签到信息 并更新界面
	 */
	protected void getTaskList() {
		// Sends the first field's current text as UserCard and reads the reply after the same
		// bounded join.
		newThread = new Thread() {
			@Override
			public void run() {
				ConnectServer server = new ConnectServer();

				Map<String, String> maps = new HashMap<String, String>();
				maps.put("UserCard", cardCordTextView.getText().toString());
				try {
					getvalueString = server.Returnvalue("GetSignIn",
							maps);
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(ExceptionSignInDetail.this, e.getMessage(), 49)
							.show();
						}
					});
				}

			}
		};

		newThread.start(); // 启动子线程，请求服务器
		try {
			newThread.join(UserInfo.time); // 等待子线程运行完成
		} catch (InterruptedException e) {
		}
		newThread.interrupt();

		Map getValue = JsonUtil.json2Map(getvalueString);
		lv = (ListView) this.findViewById(R.id.exceptionStaff_listView);

		// Only Flag "true" with a non-zero Count and a ValueList other than "[]" updates the
		// screen; Count 0 and "[]" both show the no-data toast.
		if (((String) getValue.get("Flag")).equals("true")) {
			if (Integer.parseInt((String) getValue.get("Count")) == 0) {

				Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();

			} else {
				// 取出签到列表数据
				String listValue = (String) getValue.get("ValueList");

				if (listValue.equals("[]")) {
					Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
				} else {
					listmap = JsonUtil.json2ListMap(listValue);
					// Each item overwrites Name, so the last item's UserName is the one shown;
					// with two items, the second one's name remains.
					for (int i = 0; i < listmap.size(); i++) {
						Map<String, String> item = listmap.get(i);
						Name.setText(item.get("UserName"));
					}
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
					Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
					// The time label is refreshed to the moment the list was loaded.
					Time.setText(formatter.format(curDate));
				}

			}
		} else {
			Toast.makeText(this, "服务器连接失败", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.task_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// MenuManage.tasklist runs for every selected item before the id checks below, so its
		// effect applies to all four actions.
		new MenuManage().tasklist(item, this);
		int id = item.getItemId();

		if (id == R.id.action_task_change) {
			Intent intent = new Intent(this, Login.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (id == R.id.action_task_menu) {
			Intent intent = new Intent(this, MenuShow.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (id == R.id.action_task_back) {
			Intent intent = new Intent(this, ExceptionSignInTask.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		// 退出程序
		else if (id == R.id.action_task_out) {
			// ActivityCollector.finishAll closes the registered activities before
			// SysApplication.exit is called.
			SysApplication app = new SysApplication();
			  ActivityCollector.finishAll();
			app.exit();
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// HOME and a first BACK press return true; every other key, including handled F keys, also
		// goes to super.onKeyDown at the end.
		switch (keyCode) {
		// 监听HOME键
		case KeyEvent.KEYCODE_HOME:
			// 即将后台
			Intent home = new Intent(Intent.ACTION_MAIN);
			// 这里注意一定要为Intent添加Flag
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);

			return true;
			// 监听BACK键
		case KeyEvent.KEYCODE_BACK:
			// 判断短时间内的重复的键盘输入

			if (event.getRepeatCount() == 0) {
				Intent intent = new Intent(this, ExceptionSignInTask.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			}
			break;

		// F4 and F5 read an RFID tag into whichever card field has focus.
		case KeyEvent.KEYCODE_F4:
		case KeyEvent.KEYCODE_F5:
			// 如果没有正在扫描
			if (!isScanOrRFid) {
				if (cardCordTextView.isFocused()) {
					isScanOrRFid = true;
						// 清空扫描的内容
						cardCordTextView.setText("");
						// 计时归零
						TimerTasker.mLastActionTime = System.currentTimeMillis();

						Log.e(ContentValues.TAG, "正在读卡");
						redARFID();
						// redARFID only starts the read and returns, and the tag arrives later in
						// a callback, so the flag is cleared at once and does not block key
						// presses during an RFID read.
						isScanOrRFid = false;

				}
				if (cardCordTextView2.isFocused()) {
					isScanOrRFid = true;
						// 清空扫描的内容
						cardCordTextView2.setText("");
						// 计时归零
						TimerTasker.mLastActionTime = System.currentTimeMillis();

						Log.e(ContentValues.TAG, "正在读卡");
						redARFID2();
						isScanOrRFid = false;
				}
			} else {
				Toast.makeText(this, "已经在扫码或者读卡，请耐心等待",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case KeyEvent.KEYCODE_F2:
			// 如果没有正在扫描
			if (!isScanOrRFid) {
				if (cardCordTextView.isFocused()) {
					isScanOrRFid = true;
						// 清空扫描的内容
						cardCordTextView.setText("");
						// 计时归零
						TimerTasker.mLastActionTime = System.currentTimeMillis();
						Log.e(ContentValues.TAG, "正在扫码");
						// Here isScanOrRFid stays true until the scan thread's finally block
						// clears it, so further F-key presses are refused while the scan runs.
						scan();

				}if (cardCordTextView2.isFocused()) {
					isScanOrRFid = true;
						// 清空扫描的内容
						cardCordTextView2.setText("");
						// 计时归零
						TimerTasker.mLastActionTime = System.currentTimeMillis();
						Log.e(ContentValues.TAG, "正在扫码");
						scan2();

				}
			} else {
				ShowToastUtils.showToast(this,
						"已经在扫码,请耐心等待。。。", Toast.LENGTH_SHORT);
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	
	}
	
	
	/**
	 * 调用扫码服务进行扫码
	 */
	protected void scan() {
		// scanner.scan blocks, so it runs on its own thread; the result is passed to the Handler,
		// never set on the view from here.
		Thread t = new Thread() {
			public void run() {
				if (!isScanning.compareAndSet(false, true)) {
					return;
				}
				try {
					// 获取到扫码服务实例
					StBarcodeScanner scanner = StBarcodeScanner.getInstance();
					// 如果返回空则手机的SDK版本太低，请尝试更新SDK
					if (null == scanner) {
						Log.e("", "!!!!!!!!!!!!sdk is to old to work，please update sdk");
						return;
					}
					// 调用扫码
					final String resultString = scanner.scan();
					// With no result, no message is sent and both flags are still cleared in
					// finally.
					if (resultString == null) {
						return;
					}

					if (resultString != null || !resultString.equals("")) {
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("resultString", resultString);
						message.setData(bundle);
						// A new Message has what 0, so the Handler writes this result into the
						// first field.
						handler.sendMessage(message);
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// 扫描结束后将状态改为 false
					isScanning.set(false);
					isScanOrRFid = false;
				}
			}
		};
		t.start();
	}

	/**
	 * 调用扫码服务进行扫码
	 */
	protected void scan2() {
		Thread t = new Thread() {
			public void run() {
				if (!isScanning.compareAndSet(false, true)) {
					return;
				}
				try {
					// 获取到扫码服务实例
					StBarcodeScanner scanner = StBarcodeScanner.getInstance();
					// 如果返回空则手机的SDK版本太低，请尝试更新SDK
					if (null == scanner) {
						Log.e("", "!!!!!!!!!!!!sdk is to old to work，please update sdk");
						return;
					}
					// 调用扫码
					final String resultString = scanner.scan();
					if (resultString == null) {
						return;
					}

					if (resultString != null || !resultString.equals("")) {
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("resultString", resultString);
						message.setData(bundle);
						// what 2 sends the result to the second field.
						message.what = 2;
						handler.sendMessage(message);
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// 扫描结束后将状态改为 false
					isScanning.set(false);
					isScanOrRFid = false;
				}
			}
		};
		t.start();
	}
	
	
	/**
	 * 调用读卡服务获取RFID标签的TID
	 */

	protected void redARFID() {
		// ===========获取设备实例===========
		final StUhf uhf = StUhf
				.getUhfInstance(StUhf.InterrogatorModel.InterrogatorModelD2);
		// ===========设备上电===========
		uhf.init();

		// ===========获取D2读写器的实例，并设置读取器功率值===========
		final StUhf.InterrogatorModelDs.InterrogatorModelD2 st = uhf
				.getInterrogatorAs(StUhf.InterrogatorModelDs.InterrogatorModelD2.class);
		// The reader's output power comes from PowerValue for this context; init above must run
		// before the interrogator is used.
		st.setOutputPower(new Integer(PowerValue.getValueNum(this)));
		StUhf.AccessPassword password = StUhf.AccessPassword
				.getNewInstance(DataTransfer.getBytesByHexString("00000000"));

		// ===========设置与读取标签的密码,bank, offset,读取多少个字===========
		st.iso18k6cRead(
				password,
				StUhf.Bank.TID,
				3,
				3,
				new StUhf.InterrogatorModelDs.UmdOnIso18k6cRead() {

					// Invoked for a tag read; the text comes from the pc bytes, formatted by
					// xGetStringNoSpace, not from uii.
					@Override
					public void onTagRead(
							int ant,
							StUhf.UII uii,
							byte[] pc,
							StUhf.InterrogatorModelDs.UmdFrequencyPoint freq,
							Integer rssi, int crc) {

						// 获取到当前读取到的id值
						final String readData = DataTransfer
								.xGetStringNoSpace(pc);

						try {

							if (readData != null) {

								Message message = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("resultString", readData);
								message.setData(bundle);
								// No what value is set, so the result fills the first field.
								handler.sendMessage(message);
							}

						} catch (Exception e) {
							// Any failure while sending is only logged; finally below still powers
							// the reader down.
							Log.e("Exception", "onTagRead: " + e);
						} finally {
							// ===========关闭设备===========
							uhf.uninit();
						}
					}

					@Override
					public void onFailed(StUhf.InterrogatorModelDs.UmdErrorCode errorCode) {
						// The reader is powered off, and the Toast is shown on the UI thread, so
						// this callback thread returns.
						uhf.uninit();
						runOnUiThread(new Runnable() {
							public void run() {
								// 读取RFID资料失败
								Toast.makeText(ExceptionSignInDetail.this,
										"读取RFID失败，请重新读取", Toast.LENGTH_LONG).show();
							}
						});
					}
				});
	}

	/**
	 * 调用读卡服务获取RFID标签的TID
	 */

	protected void redARFID2() {
		// ===========获取设备实例===========
		final StUhf uhf = StUhf
				.getUhfInstance(StUhf.InterrogatorModel.InterrogatorModelD2);
		// ===========设备上电===========
		uhf.init();

		// ===========获取D2读写器的实例，并设置读取器功率值===========
		final StUhf.InterrogatorModelDs.InterrogatorModelD2 st = uhf
				.getInterrogatorAs(StUhf.InterrogatorModelDs.InterrogatorModelD2.class);
		// Same setup as redARFID; the only difference is that results carry what 2 and fill the
		// second field.
		st.setOutputPower(new Integer(PowerValue.getValueNum(this)));
		StUhf.AccessPassword password = StUhf.AccessPassword
				.getNewInstance(DataTransfer.getBytesByHexString("00000000"));

		// ===========设置与读取标签的密码,bank, offset,读取多少个字===========
		st.iso18k6cRead(
				password,
				StUhf.Bank.TID,
				3,
				3,
				new StUhf.InterrogatorModelDs.UmdOnIso18k6cRead() {

					@Override
					public void onTagRead(
							int ant,
							StUhf.UII uii,
							byte[] pc,
							StUhf.InterrogatorModelDs.UmdFrequencyPoint freq,
							Integer rssi, int crc) {

						// 获取到当前读取到的id值
						final String readData = DataTransfer
								.xGetStringNoSpace(pc);

						try {

							if (readData != null) {

								Message message = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("resultString", readData);
								message.setData(bundle);
								// what 2 sends the tag text to the second field.
								message.what = 2;
								handler.sendMessage(message);
							}

						} catch (Exception e) {
							Log.e("Exception", "onTagRead: " + e);
						} finally {
							// ===========关闭设备===========
							uhf.uninit();
						}
					}

					@Override
					public void onFailed(StUhf.InterrogatorModelDs.UmdErrorCode errorCode) {
						// The reader is powered down before the failure toast is posted to the UI
						// thread.
						uhf.uninit();
						runOnUiThread(new Runnable() {
							public void run() {
								// 读取RFID资料失败
								Toast.makeText(ExceptionSignInDetail.this,
										"读取RFID失败，请重新读取", Toast.LENGTH_LONG).show();
							}
						});
					}
				});
	}
	
	// 标题返回按钮
		private class BackOnclick implements View.OnClickListener {

			@Override
			public void onClick(View arg0) {
				// finish closes this screen even when ExceptionSignInTask is not in the back stack
				// for CLEAR_TOP to clear.
				Intent intent = new Intent(ExceptionSignInDetail.this, ExceptionSignInTask.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}

}
