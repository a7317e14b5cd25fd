/*
 * Lists the exceptions that the server's ExceptionCheckSignor call returns for the current user,
 * as a six-column table, and opens ExceptionSignInDetail for the row the user taps. All loading
 * happens once in onCreate: a worker thread calls ConnectServer with the user id, the UI thread
 * waits for it, and the JSON reply is parsed from the shared volatile field into row strings for
 * TableManageException3 and TableAdapter. listmap keeps the parsed rows for the click handler,
 * where table position n maps to listmap entry n-1. The back button, back key and menu items lead
 * to the exception list, login or menu screens, or exit the app.
 */
package com.exception;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.Lorvetro.DAO.TableManageException3;
import com.Lorvetro.DAO.TimerTasker;
import com.Lorvetro.DAO.UserInfo;
import com.menu.ExceptionList;
import com.menu.Login;
import com.menu.MenuShow;
import com.util.ActivityCollector;
import com.util.JsonUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExceptionSignInTask extends Activity {
	private Button btnBack;//返回按钮
	private TextView tvTitle;//标题
	private Button btnsure ;// 确认按钮
	private EditText startText, endText;
	List<Map<String, String>> listmap;
	ListView lv;
	private Thread newThread;
	private List<String> data2 = null;
	private List<String> data1 = null;
	/**
	 * Written by the worker thread in onCreate and read on the UI thread after the join; it stays
	 * empty when no reply arrives in time.
	 */
	private volatile String getvalueString = "";
	private String[] manageValue = null;
	private HorizontalScrollView hzscrol=null;
	private int Flag = -1;// 标记选了哪个row
	private int width = 0;
	private String typeNum;
	private TableAdapter tableAdapter;
	private String type = "";
	//获得当前日期
	private Calendar cdar = Calendar.getInstance();
	private int mYear = cdar.get(Calendar.YEAR);
	private int mMonth = cdar.get(Calendar.MONTH);
	private int mDay = cdar.get(Calendar.DAY_OF_MONTH);
	private boolean returnvalues=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate, and FEATURE_CUSTOM_TITLE is requested before
		// setContentView, because Android needs both before the window content is built.
		setTheme(R.style.CustomTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		ActivityCollector.addActivity(this);
		setContentView(R.layout.activity_exception_sign_in_task);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,	R.layout.title);
		SysApplication.getInstance().addActivity(this);

		tvTitle = (TextView) findViewById(R.id.title_Titletext);
		tvTitle.setText("处理人签到");
		btnBack = (Button) findViewById(R.id.title_TitleBackBtn);
		btnBack.setOnClickListener(new BackOnclick());
		lv = (ListView) findViewById(R.id.exceptionSignInTask_listView);
		hzscrol = (HorizontalScrollView) findViewById(R.id.exceptionSignInTask_Scroll);
		//得到设备宽度
		WindowManager manager=getWindowManager();
		width=manager.getDefaultDisplay().getWidth();//占满屏幕
		//listview item点击事件
		lv.setOnItemClickListener(new ItemClickEvent());
		 // The request runs off the UI thread; a failure posts a Toast back to the UI thread and
		 // leaves getvalueString empty.
		 newThread = new Thread() {
	            @Override
	            public void run() {
	            	ConnectServer connectserver=new ConnectServer();	
	            	Map<String,String> params=new HashMap<String, String>();
	            	params.put("userId",UserInfo.UserUUID);
	            	try {
	            		getvalueString = connectserver.Returnvalue("ExceptionCheckSignor", params);
	            	} catch (final Exception e) {
	            		runOnUiThread(new Runnable() {
	            			public void run() {
	            				Toast.makeText(ExceptionSignInTask.this, e.getMessage(), 49).show();
	            			}
	            		});
	            	}
	            }
	        };
	        
	        newThread.start();
			
			// Blocks the UI thread for at most UserInfo.time milliseconds, then interrupts the
			// worker whether or not it has finished, so a later reply is never parsed; an
			// interrupt during the wait is ignored.
			try {
				//主线程等待子线程执行
				newThread.join(UserInfo.time);
			} catch (InterruptedException e1) {
			}
			
			newThread.interrupt();
			
			
			Map<String,String> map;
			//将返回值进行解析map
	        map = JsonUtil.json2Map(getvalueString);
	        // A reply of length 0 or 1 counts as a failed connection; otherwise the Flag field
	        // decides: "true" leads to the Count check, and any other value shows the server's
	        // Describe text.
	        if(getvalueString.length()>1){
	        	if("true".equals(map.get("Flag"))){
	        		// Count must be numeric text, since Integer.parseInt throws
	        		// NumberFormatException otherwise, including when the key is absent.
	        		int count = Integer.parseInt(map.get("Count"));//任务条数
	        		if(count>0){
	        			listmap = JsonUtil.json2ListMap(map.get("ValueList"));
	        			data1 = new ArrayList<>();
	        			for(int i=0; i<listmap.size();i++){
	        				String str="";
	        				// Each entry becomes one comma-joined string of six fields in header
	        				// order, so ID 7 and TaskId T1 start the string as 7,T1,... A missing
	        				// key appears as the text null.
	        				str=listmap.get(i).get("ID")+","+listmap.get(i).get("TaskId")+","
	        						+listmap.get(i).get("EventSubDesc")+","+listmap.get(i).get("ProcCode")
	        						+","+listmap.get(i).get("CrDate")+","
	        						+listmap.get(i).get("States");		
	        				data1.add(str);
	        			}			        			
	        			TableManageException3 tmg = new TableManageException3();
	        			// TableGet splits the header on ; and each data string on , so a field
	        			// that itself holds a comma spreads over extra cells.
	        			ArrayList<TableAdapter.TableRow> tablerows= tmg.TableGet(getScreenWidth(), 35, 
	        					"异常ID;任务号;异常类型;异常工位;申报时间;状态",";", data1, ",");
	        			tableAdapter = new TableAdapter(this, tablerows);
	        			lv.setAdapter(tableAdapter);
	        		}else{
	        			Toast.makeText(this, "您的名下没有待签到异常", 49).show();
	        		}
	    			
	    		}else{	        		
	        		Toast.makeText(this, map.get("Describe"), 49).show();
	        	}
	    	}else{
				//网络检查提示
				Toast.makeText(this, "连接服务器失败", 49).show();
				// An empty list keeps data1 non-null after a failed connection; listmap and
				// tableAdapter stay null, and no adapter is set.
				data1=new ArrayList<>();
			}
	        
			// The KeyguardManager goes into a static TimerTasker field; if the device is locked
			// into restricted input when this screen opens, System.exit ends the whole process.
			TimerTasker.keyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
			if(TimerTasker.keyguardManager.inKeyguardRestrictedInputMode()){
				System.exit(0);  
			}
					
	}
	
	@Override  
    public boolean dispatchTouchEvent(MotionEvent event) {  
		// Every touch first records its time in the static TimerTasker.mLastActionTime, then
		// dispatches normally.
		TimerTasker.mLastActionTime = System.currentTimeMillis();
		return super.dispatchTouchEvent(event);  		
	}
	
	/**
	 * 获取屏幕宽度
	 */
	private int getScreenWidth(){
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);   
        DisplayMetrics outMetrics = new DisplayMetrics();   
        wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}
	
	/*
	 * 销毁时从活动集合中移除
	 */
	@Override
    protected void onDestroy() {
		super.onDestroy();
	    ActivityCollector.removeActivity(this); 
	}
	
	/*
	 * 创建右上角菜单栏
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.task_list, menu);
        return true;
    }
	
	/*
	 * 右上角菜单栏点击事件
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// MenuManage.tasklist receives the item first, then this method handles the same id
		// itself; returning true marks every item as consumed.
		new MenuManage().tasklist(item, ExceptionSignInTask.this);
        int id = item.getItemId();
        //切换用户
        if (id == R.id.action_task_change) {
			Intent intent=new Intent(ExceptionSignInTask.this, Login.class);
			startActivity(intent);
        } 
         //菜单键
         else if(id == R.id.action_task_menu) {
        	Intent intent=new Intent(ExceptionSignInTask.this, MenuShow.class);
 			startActivity(intent);
        }
         //返回上页
         else if(id == R.id.action_task_back) {
			Intent intent=new Intent(ExceptionSignInTask.this, ExceptionList.class);
			startActivity(intent);
			ExceptionSignInTask.this.finish();
		}
         //退出程序
        else if(id == R.id.action_task_out) {
 			SysApplication app=new SysApplication();
 			ActivityCollector.finishAll();
 			app.exit();
        }
        return true;
    }
	
	/**
	 * 重写监听按键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // Only the first back event of a press opens ExceptionList and finishes this screen;
        // repeated events from a held key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
        	Intent intent=new Intent(ExceptionSignInTask.this, ExceptionList.class);
			startActivity(intent);
			ExceptionSignInTask.this.finish();
        	return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
        	Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
    		return true;
    	}
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Opens ExceptionList without finishing, so this screen stays below it in the back stack,
	 * unlike the back key and the menu's back item.
	 */
	private class BackOnclick implements View.OnClickListener {
		 
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(ExceptionSignInTask.this,ExceptionList.class);
			
			startActivity(intent);
		}

	 }
	
	//点击listview行事件
	 class ItemClickEvent implements AdapterView.OnItemClickListener{
	    	
	    	@Override
	        public void onItemClick(AdapterView<?> av, View v, int position,long id) {
	            //改变颜色标识已经点击过的行 
	            tableAdapter.setSelectItem(position);           
	            // Position 0 only updates the highlight; position n opens ExceptionSignInDetail
	            // with the ID of listmap entry n-1, so position 3 passes the third row's ID.
	            if(position>0){ 
	            	
	            	//锁定点击的值，传到下一界面
	            	Flag = position;
	            	Map<String,String> maps = listmap.get(Flag-1);  
	            	Intent intent=new Intent(ExceptionSignInTask.this,ExceptionSignInDetail.class);		            
	            	intent.putExtra("EventId", maps.get("ID"));
	            	startActivity(intent);

	            }
	            //通知listView刷新数据
	           tableAdapter.notifyDataSetInvalidated();
	        }
	    }
	
}
