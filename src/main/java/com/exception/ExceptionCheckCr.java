/*
 * Lists eight acceptance filters and passes the chosen one to ExceptionNoclose as "type", the row
 * label, and "typeNum", the code at the same index in TYPE_NUM. onCreate builds the rows from
 * labels in order, so list position and array index match. It then ends the process if the device
 * is in keyguard restricted input mode. Touches write the shared TimerTasker.mLastActionTime. The
 * title button, the back key and the menu's back item each start ExceptionAccept and finish this
 * screen.
 */
package com.exception;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.Exception.MESMobileBase.R;
import com.Lorvetro.DAO.MenuManage;
import com.Lorvetro.DAO.SysApplication;
import com.Lorvetro.DAO.TimerTasker;
import com.menu.Login;
import com.menu.MenuShow;
import com.util.ActivityCollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExceptionCheckCr extends Activity {
	private TextView tvTitle;
	private Button btnBack;
	private ListView listView;

	/**
	 * Row labels. Each index pairs with the same index in TYPE_NUM, so the two arrays must stay
	 * the same length and in the same order.
	 */
	final String[] labels = { "我的未关闭异常", "我的已关闭异常", "我的待评价", "我的已评价", "所有未关闭异常",
			"所有已关闭异常", "所有待评价", "所有已评价"};
	/**
	 * Codes sent as "typeNum". They repeat: "1" sits at positions 0 and 3, and "5" at positions 4
	 * and 7. For those pairs only the "type" label tells the rows apart. Position 2, for example,
	 * sends typeNum "9".
	 */
	final String[] TYPE_NUM = {"1","0","9","1","5","4","11","5"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate creates the window.
		setTheme(R.style.CustomTheme);
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
		// The custom title must be requested before setContentView, since a later request throws.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activity_exception_check_cr);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		SysApplication.getInstance().addActivity(this);
		tvTitle = (TextView) findViewById(R.id.title_Titletext);
		tvTitle.setText("请选择验收状态");
		btnBack = (Button) findViewById(R.id.title_TitleBackBtn);
		btnBack.setOnClickListener(new BackOnclick());
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		listView = (ListView) findViewById(R.id.exceptioncheckCr_list);
		// Rows follow array order, so position i shows labels[i].
		for (int i = 0; i < labels.length; i++) {
			addItem(items, labels[i]);
		}

		// If building the adapter throws, only the trace is printed and the list stays empty.
		try {
			listView.setAdapter(new SimpleAdapter(this, items,
					R.layout.ex_check_item, new String[] { "title" },
					new int[] { android.support.v4.R.id.title }));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 添加监听事件
		listView.setOnItemClickListener(new onListItemClick());
		
		/*判断屏幕状态*/
		TimerTasker.keyguardManager = (KeyguardManager)this.getSystemService(Context.KEYGUARD_SERVICE) ;
		// In keyguard restricted input mode the whole process ends here.
		if (TimerTasker.keyguardManager.inKeyguardRestrictedInputMode()) {
			System.exit(0);
		}
	}
	
	/*定时间存储当前时间*/
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		/*记录用户操作时的当前时间*/
		TimerTasker.mLastActionTime = System.currentTimeMillis();
		// The time is recorded before dispatch, so touches consumed by child views still count.
		return super.dispatchTouchEvent(ev);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances addActivity from onCreate, keeping ActivityCollector to live instances.
		ActivityCollector.removeActivity(this);
	}
	
	/**
	 * Each row is a one-entry map under "title", the key the adapter binds to its text view.
	 */
	protected void addItem(List<Map<String, Object>> data, String name) {
		Map<String, Object> temp = new HashMap<String, Object>();
		temp.put("title", name);
		data.add(temp);
	}
	
	// 定义BarActionBar
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.task_list, menu);
		return true;
	}
	
	// 底部BarActionBar 下拉框操作
	public boolean onOptionsItemSelected(MenuItem item){
		// MenuManage.tasklist sees the item first, then the id branches run. Every item returns
		// true.
		new MenuManage().tasklist(item, this);
		int id = item.getItemId();
		
		if (id == R.id.action_task_change) {
			Intent changItent_task = new Intent(ExceptionCheckCr.this,Login.class);
		    this.startActivity(changItent_task);
		} else if (id == R.id.action_task_menu) {
			Intent menuItent_task = new Intent(ExceptionCheckCr.this,MenuShow.class);
		    this.startActivity(menuItent_task);
		} else if (id == R.id.action_task_back) {
			// 返回
			Intent intent = new Intent(ExceptionCheckCr.this, ExceptionAccept.class);
		    this.startActivity(intent);
		    finish();
	    } else if (id == R.id.action_task_out) {
			SysApplication app = new SysApplication();
			// Finishes every collected activity, then calls exit on the SysApplication instance.
			ActivityCollector.finishAll();
			app.exit();
	    }
		return true;
	}
	
	 // 监听返回和Home按键
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			 // 监听为返回键
			 Intent intent = new Intent(ExceptionCheckCr.this, ExceptionAccept.class);
	         this.startActivity(intent);
	         // Here the back key both starts ExceptionAccept and finishes this screen, and
	         // returning true stops the default handling.
	         finish();
			 return true;
		 } else if ((keyCode == KeyEvent.KEYCODE_HOME) ){
			 // 监听为Home键
			 Intent intent = new Intent(Intent.ACTION_MAIN); 
	         // NEW_TASK with CATEGORY_HOME opens the home screen without finishing this activity.
	         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	         intent.addCategory(Intent.CATEGORY_HOME); 
	         this.startActivity(intent);
			 return true;
		 }
		 return super.onKeyDown(keyCode, event);
	 }
	
	private class BackOnclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ExceptionCheckCr.this, ExceptionAccept.class);
			ExceptionCheckCr.this.startActivity(intent);
			// Finishing after the start keeps this screen off the stack when ExceptionAccept
			// appears.
			finish();
		}
	}

	private class onListItemClick implements AdapterView.OnItemClickListener {

		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent intent = new Intent(ExceptionCheckCr.this, ExceptionNoclose.class);
			// The position indexes labels and TYPE_NUM directly; a tap on position 3 sends its
			// label with typeNum "1".
			intent.putExtra("type", labels[position]);
			intent.putExtra("typeNum", TYPE_NUM[position]);
			ExceptionCheckCr.this.startActivity(intent);
		}
	}
}
