/*
 * Lets the user type or read a work-center code and lists the matching tasks as a ten-column
 * table, passing the chosen task's fields on to ExceptionList. The code reaches cardCordTextView
 * by typing, by the barcode scanner (wake-up key) or by the UHF RFID reader (F1/F2). Both readers
 * post their result through handler, which fills the field and injects an Enter key. Enter drives
 * EditorAction, which builds the query map and calls getTaskList; that method runs the server call
 * on a worker, waits up to UserInfo.time, and fills listmap and tableAdapter for ItemClickEvent.
 * isScanOrRFid and isScanning stop a second read from starting while one is still running.
 */
package com.exception;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Exception.MESMobileBase.R;
import com.Lorvetro.DAO.ConnectServer;
import com.Lorvetro.DAO.ShowToastUtils;
import com.Lorvetro.DAO.TableAdapter;
import com.Lorvetro.DAO.TableManage4;
import com.Lorvetro.DAO.TimerTasker;
import com.Lorvetro.DAO.UserInfo;
import com.menu.ExceptionList;
import com.senter.support.openapi.StBarcodeScanner;
import com.senter.support.openapi.StUhf;
import com.util.ActivityCollector;
import com.util.DataTransfer;
import com.util.JsonUtil;
import com.util.PowerValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ExceptionStaff extends Activity {
	private Button btnBack;//返回按钮
	private TextView tvTitle;//标题
	private EditText cardCordTextView;
	private Button confirm,IntoScan;
	private Thread newThread;
	private String resultStaffCard;
	private List<String> data2 = null;
	public  HorizontalScrollView hzscrol=null;
	/**
	 * Cleared before each query, written by the worker in getTaskList and read on the UI thread
	 * after the join.
	 */
	private volatile String getvalueString = "";
	private TableAdapter tableAdapter;
	private Thread newThread2,newThread3;
	private String[] manageValue = null;
	List<Map<String, String>> listmap,listmap2;
	private int Flag = -1;// 标记选了哪个row
	private int width = 0;
	ListView lv;
	View listItem;
	private boolean flagEditText;
	TimerTasker.MyTimerTask mTimerTask;
	/**
	 * Built with the no-argument constructor while the activity is constructed, so it handles
	 * messages on the UI thread; every message must carry resultString, because result.length() is
	 * called on it.
	 */
	private Handler handler=new Handler(){//处理扫码的结果
		@Override
		public void handleMessage(Message msg) {
			//获取到结果的string
			Bundle bundle=msg.getData();
			String result=bundle.getString("resultString");
			cardCordTextView.setText(result);
			//光标移到文本末尾
			cardCordTextView.setSelection(result.length());
			//调用系统底层命令进行模拟回车
			Runtime runtime;
			try {
				// The shell command sends key code 66, which is KEYCODE_ENTER. When
				// cardCordTextView has focus, this reaches EditorAction and starts the same query
				// as pressing Enter by hand. An IOException only prints the trace and leaves the
				// code in the field without a query.
				runtime = Runtime.getRuntime();
				runtime.exec("input keyevent 66");
			} catch (IOException e) {
				e.printStackTrace();
			}			
		};
	};
	private String getvalueString1,getvalueString2;
	
	// 扫码
	AtomicBoolean isScanning = new AtomicBoolean(false);
	/**
	 * Set by onKeyDown when a scan or RFID read begins; while it is true, further read keys only
	 * show a message.
	 */
	protected boolean isScanOrRFid=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityCollector.addActivity(this);
		setTheme(R.style.CustomTheme);
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// Must before call setContentView
		setContentView(R.layout.activity_exception_staff);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		tvTitle=(TextView)findViewById(R.id.title_Titletext);
		tvTitle.setText("异常处理");
		btnBack=(Button)findViewById(R.id.title_TitleBackBtn);
		btnBack.setOnClickListener(new BackOnclick());
		hzscrol=(HorizontalScrollView)findViewById(R.id.exceptionStaff_ScrollView);
		
		cardCordTextView=(EditText) findViewById(R.id.exceptionStaff_cardCordTextView);
		cardCordTextView.setOnEditorActionListener(new EditorAction());
		//得到设备宽度
		WindowManager manager=getWindowManager();
		width=manager.getDefaultDisplay().getWidth();//占满屏幕
		// The list area gets the screen height minus a fixed 215 pixels (95+55+65); on an
		// 800-pixel screen it is 585 pixels tall.
		int heightPx=manager.getDefaultDisplay().getHeight();
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)hzscrol.getLayoutParams(); 
		param.height=heightPx-95-55-65;
		
		hzscrol.setLayoutParams(param);
		
		
		// If the device is locked into restricted input mode when this screen opens, System.exit
		// ends the process.
		TimerTasker.keyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
		if(TimerTasker.keyguardManager.inKeyguardRestrictedInputMode()){
			System.exit(0);  
		}
				
	}
	
	@Override  
    public boolean dispatchTouchEvent(MotionEvent event) {
    		TimerTasker.mLastActionTime = System.currentTimeMillis();
    		return super.dispatchTouchEvent(event);  		
	}
    
	/*
	 * 调用查询方法
	 */
	protected void getTaskList(final Map<String,String> maps) {
		// All four keys (userId, ProcCode, pageNo and pageNum) must be present in maps, or
		// toString on a null throws inside the worker; the puts write the same values back.
		newThread = new Thread() {
            @Override
            public void run() {
            	ConnectServer connectserver=new ConnectServer();			
            	maps.put("userId",maps.get("userId").toString() );
            	maps.put("ProcCode", maps.get("ProcCode").toString());
            	maps.put("pageNo", maps.get("pageNo").toString());
            	maps.put("pageNum",maps.get("pageNum").toString());
            	try {
            		getvalueString = connectserver.Returnvalue("TaskCheckGetPlanOnProCode_Size_InvStd", maps);
            	} catch (final Exception e) {
            		runOnUiThread(new Runnable() {
            			public void run() {
            				Toast.makeText(ExceptionStaff.this, e.getMessage(), 49).show();
            			}
            		});
            	}
            }
        };
        
        // Clearing first means a reply to an earlier query is never parsed as the result of this
        // one.
        getvalueString = "";
        newThread.start();
		
		try {// 主线程等待子线程执行
			// The UI thread blocks for at most UserInfo.time milliseconds; an interrupt during the
			// wait is ignored.
			newThread.join(UserInfo.time);
		} catch (InterruptedException e1) {
		}

		// The worker may outlive the timeout, and a late reply is not read here. In that case
		// getvalueString keeps the empty value it was given before the worker started.
		newThread.interrupt();
        
		Map<String,String> map;
		//将返回值进行解析map
        map = JsonUtil.json2Map(getvalueString);
        //任务列表
        lv = (ListView) findViewById(R.id.exceptionStaff_listView);
        
        TableManage4 tmg4=new TableManage4();
		List<String> content=new ArrayList<>();
        // Only a Flag of "true" builds a table; any other value clears getvalueString and leaves
        // the list showing what it showed before.
        if("true".equals(map.get("Flag"))){
        	//判断条件，如果用户名下任务条数为0 
        	int count_Num=Integer.parseInt(map.get("Count"));
        	if(count_Num==0){
        		Toast.makeText(ExceptionStaff.this, "目前您名下暂时查找不到相关任务", Toast.LENGTH_SHORT).show();
				content.add(",,,,,");	
				listmap=new ArrayList<Map<String,String>>();
        		lv.setAdapter(null);
        	}else{
        		//判断返回值是否为空
				String valueList=map.get("ValueList");
        		// An empty ValueList leaves content empty, so the table built below has no data
        		// rows, and listmap keeps its earlier value.
        		if(valueList.equals("[]")){
        			Toast.makeText(ExceptionStaff.this, "目前您名下暂时查找不到相关任务", Toast.LENGTH_SHORT).show();
        			lv.setAdapter(null);
        		}else{
        			listmap=JsonUtil.json2ListMap(map.get("ValueList"));//全部数据
        			for(int i=0;i<listmap.size();i++){
        				Map<String,String> map2=listmap.get(i);
        				
        				// The ten fields are joined with commas in header order, and TableGet
        				// splits them on the same comma; a missing key appears as the text null.
        				String values=map2.get("TaskId")
        				+","+map2.get("Size")
        				+","+map2.get("L")
        				+","+map2.get("Caption")
    					+","+map2.get("Num")
    					+","+map2.get("ProcName")		
    					+","+map2.get("MapNo")
    					+","+map2.get("TaskNo")
    					+","+map2.get("ProcSeq")
    					+","+map2.get("BatchNo");

        				content.add(values);
        			}	
        		}

        	}

        	// Both count branches reach this point; the new adapter replaces the null adapter set
        	// above, and the click listener is attached again after each successful query.
        	ArrayList<TableAdapter.TableRow> tablerows = tmg4.TableGet(width,35, "订单号;型号;长度;来源车间;数量;工序名称;产品编号;订单编号;工序;批次号;", ";",content, ",");
        	tableAdapter=new TableAdapter(ExceptionStaff.this, tablerows);

        	lv.setAdapter(tableAdapter);

        	//listview点击事件
        	lv.setOnItemClickListener(new ItemClickEvent());

        }else{
        	
        	getvalueString="";
        	
        	Toast.makeText(ExceptionStaff.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
        }
        
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// For F1/F2 and the wake-up key, the switch breaks to super.onKeyDown after starting a
		// read, so those events are not consumed here.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0) {
				Intent intent = new Intent(ExceptionStaff.this, ExceptionList.class);
				startActivity(intent);
				ExceptionStaff.this.finish();
				return true;
			}
			break;
		case KeyEvent.KEYCODE_HOME:
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			return true;
		case KeyEvent.KEYCODE_F1://RFID
		case KeyEvent.KEYCODE_F2://RFID
			if (!isScanOrRFid) {
				// The flag is cleared as soon as redARFID returns, so it blocks a second RFID key
				// only while redARFID itself runs.
				isScanOrRFid = true;
				 redARFID();
				isScanOrRFid = false;
				break;
			} 
			else {
				Toast.makeText(this, "已经在扫码或者读卡，请耐心等待", Toast.LENGTH_SHORT).show();
				return super.onKeyDown(keyCode, event);
			}
		case KeyEvent.KEYCODE_WAKEUP: //扫码
			if (!isScanOrRFid) {
				// A scan starts only while the code field has focus, because the scanned text is
				// written there and the injected Enter must reach it; otherwise the first press
				// just moves focus to the field.
				if (cardCordTextView.isFocused()) {
					isScanOrRFid = true;
					cardCordTextView.setText("");
					TimerTasker.mLastActionTime = System.currentTimeMillis();
					Log.e(ContentValues.TAG, "正在扫码");
					TimerTasker.bcount = 1;
					scan();
				} else {
					ShowToastUtils.showToast(ExceptionStaff.this, "获取焦点", Toast.LENGTH_SHORT);
					cardCordTextView.requestFocus();			
				}										
			} else {
				ShowToastUtils.showToast(ExceptionStaff.this, "已经在扫码,请耐心等待。。。", Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}



	// 扫码
	protected void scan() {
		new Thread() {
			public void run() {

				// A thread that loses the compareAndSet returns before the try, so it neither
				// scans nor clears the flags that the running scan owns.
				if (!isScanning.compareAndSet(false, true)) {
					return;
				}
				try {
					StBarcodeScanner scanner = StBarcodeScanner.getInstance();
					if (scanner == null) {
						Log.e("", "!!!!!!!!!!!!sdk is to old to work，please update sdk");
						return;
					}
					// 调用底层模块进行扫码的过程 是在这里进行的。这个过程是需要时间的。底层成功返回值为结果字符串，底层失败返回值为null
					final String resultString = scanner.scan();
					// A null result ends the thread without posting a message; the finally block
					// still clears both flags, so the next key press can scan again.
					if (resultString == null) {
						return;
					}
					if (resultString != null || !resultString.equals("")) {
						// 获取到结果的string
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("resultString", resultString);
						message.setData(bundle);
						handler.sendMessage(message);
					}
				} catch (InterruptedException e1) {
					e1.printStackTrace();

				} finally {
					// Runs on every exit from the try, including the missing-scanner case, and
					// also resets the isScanOrRFid flag that onKeyDown set.
					isScanning.set(false);
					isScanOrRFid = false;
				}			
			}
		}.start();
	}

	// 读取RFID
	protected void redARFID() {
		// Each read initialises the UHF module; uninit is called from within onTagRead and
		// onFailed.
		StUhf uhf = StUhf.getUhfInstance(StUhf.InterrogatorModel.InterrogatorModelD2);
		uhf.init();
		StUhf.InterrogatorModelDs.InterrogatorModelD2 interrogatorD2 = (StUhf.InterrogatorModelDs.InterrogatorModelD2) uhf.getInterrogatorAs(StUhf.InterrogatorModelDs.InterrogatorModelD2.class);
		// The output power is read from PowerValue.getValueNum for this context on every read.
		interrogatorD2.setOutputPower(new Integer(PowerValue.getValueNum(ExceptionStaff.this)));
		interrogatorD2.iso18k6cRead(StUhf.AccessPassword.getNewInstance(DataTransfer.getBytesByHexString("00000000")),StUhf.Bank.TID, 3, 3,new StUhf.InterrogatorModelDs.UmdOnIso18k6cRead() {
			public void onTagRead(int int_readRusultType, StUhf.UII uii,byte[] dataReaded, StUhf.InterrogatorModelDs.UmdFrequencyPoint frequencyPointWhileTagReaded,Integer uint_antennaIdWhileTagReaded,int int_rssiWhileTagReaded) {
				// A null conversion posts nothing but still releases the module; otherwise the
				// converted text goes to handler exactly like a scan result.
				final String tempdataReaded = DataTransfer.xGetStringNoSpace(dataReaded);
				if (tempdataReaded != null) {
					try {
						try {
							// 获取到结果的string
							Message message = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("resultString", tempdataReaded);
							message.setData(bundle);
							handler.sendMessage(message);
						} catch (Exception e) {
							Log.e("Exception", "onTagRead: " + e);
						}
					} catch (Throwable e) {
						uhf.uninit();
						throw e;
					}
				}
				uhf.uninit();
			}

			public void onFailed(StUhf.InterrogatorModelDs.UmdErrorCode errorCode) {
				// The module is released here too, and the Toast is shown on the UI thread, so
				// this callback thread returns.
				uhf.uninit();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ExceptionStaff.this, "读取RFID失败，请重新读取",Toast.LENGTH_LONG).show();
					}
				});
			}

		});
	}
	
	private class EditorAction implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
			// Only an Enter key-up event starts the query; editor actions delivered without a
			// KeyEvent are ignored, and true is returned in every case.
			if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == 1) {
				resultStaffCard = cardCordTextView.getText().toString();
				if (resultStaffCard.equals("")||resultStaffCard == null){
					ShowToastUtils.showToast(ExceptionStaff.this, "请先进行扫码或输入工作中心", Toast.LENGTH_SHORT);
				} else{
					Map<String, String> map = new HashMap<>();
					map.put("userId", UserInfo.UserUUID);
					// The field text is sent as ProcCode, and the query always asks for page 1
					// with 10 entries.
					map.put("ProcCode", resultStaffCard);
					map.put("pageNo", "1");
					map.put("pageNum", "10");
					getTaskList(map);
				}
			}
			return true;
		}	
	}
	
	
	private class BackOnclick implements View.OnClickListener {
		 
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(ExceptionStaff.this,ExceptionList.class);
			
			startActivity(intent);
			// Unlike the back button of the sign-in screen, this one finishes the activity after
			// opening ExceptionList.
			finish();
		}

	 }
	
	// 点击行跳转事件
	 class ItemClickEvent implements AdapterView.OnItemClickListener {

	    @Override
	    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
	    //改变颜色标识已经点击过的行
	    tableAdapter.setSelectItem(position);
	    // Position 0, and any position past the parsed rows, only changes the highlight; position
	    // n sends listmap entry n-1.
	    if (position > 0 && position <= listmap.size()) {
	        Flag=position;
	        //将点击行的值放到 maps 对象里面
	        Map<String,String> maps = listmap.get(Flag - 1);
	        //创建显示意图
	        Intent intent=new Intent(ExceptionStaff.this,ExceptionList.class);
	        //添加显示的行的数据
	        intent.putExtra("TaskId",maps.get("TaskId"));
	        intent.putExtra("ProcSeq",maps.get("ProcSeq"));
	        intent.putExtra("plannum", maps.get("plannum"));
	        intent.putExtra("num",maps.get("Num"));
	        intent.putExtra("MapNo",maps.get("MapNo"));
	        intent.putExtra("memo",maps.get("Memo"));
	        intent.putExtra("ProcCode", maps.get("ProcCode"));
	        intent.putExtra("ProcName",maps.get("ProcName"));
	        intent.putExtra("BatchNo",maps.get("BatchNo"));
	        intent.putExtra("BatchId",maps.get("BatchId"));
	        intent.putExtra("IsStartProc",maps.get("IsStartProc"));
	        intent.putExtra("Size",maps.get("Size"));
	        intent.putExtra("resultStaffCard", resultStaffCard);
	        //显示 L  逗    岗 的标记
	        intent.putExtra("L",maps.get("L"));
	        intent.putExtra("0","0");

	        intent.putExtra("1","1092");

	        intent.putExtra("2","1093");

	        intent.putExtra("3","1091");
	        //显示超数
	        intent.putExtra("overnum",maps.get("overnum"));
	        //显示分单供货数量值
	        intent.putExtra("OrderNum",maps.get("OrderNum"));
	        //显示已开单数量
	        intent.putExtra("makednum",maps.get("makednum"));

	        //启动活动
			startActivity(intent);
	    	}
	    	// 改变颜色是的数据生效
	    	tableAdapter.notifyDataSetInvalidated();

	    }

	 }
	 
	 
}
