/*
 * Shows an entry screen with a grid of one image tile and a custom title bar. Clicking the tile
 * opens ExceptionCheckCr, and the title's back button leads to ExceptionList. onCreate builds the
 * view, then ends the whole process if the device is in keyguard restricted input mode. Every
 * touch writes the time into the static TimerTasker.mLastActionTime, which the other screens write
 * too. Navigation from the back key, title button and options menu works by starting new
 * activities, and each instance joins ActivityCollector in onCreate and leaves it in onDestroy.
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
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.Exception.MESMobileBase.R;
import com.Lorvetro.DAO.MenuManage;
import com.Lorvetro.DAO.SysApplication;
import com.Lorvetro.DAO.TimerTasker;
import com.menu.ExceptionList;
import com.menu.Login;
import com.menu.MenuShow;
import com.util.ActivityCollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExceptionAccept extends Activity {
	private String getvalueString = "";
	Thread newThread;
	
	ArrayList<HashMap<String, Object>> lstImageItem =new ArrayList<HashMap<String, Object>>();
	List<Map<String, String>> listmap;
	
	private TextView tvTitle;
	private Button btnBack;
	private String Menu_Id_3_exception;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTheme has to run before super.onCreate so the theme applies to the window being
		// created.
		setTheme(R.style.CustomTheme);
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
		// The custom title feature must be requested before setContentView, since requesting it
		// afterwards throws; setFeatureInt below then fills it with the title layout.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activity_exception_accept);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		SysApplication.getInstance().addActivity(this);
		GridView gridView = (GridView) findViewById(R.id.exceptionaccept_gridview);
		
		tvTitle = (TextView) findViewById(R.id.title_Titletext);
		tvTitle.setText("异常验收");
		btnBack = (Button) findViewById(R.id.title_TitleBackBtn);
		btnBack.setOnClickListener(new BackOnclick());
		
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		HashMap<String, Object> map;
	
		// This is the grid's only tile. The adapter binds no view to "Text", but the click
		// listener reads it to decide where to go.
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.button_exception_inaccept);
		map.put("Text", "验收状态");
		items.add(map);
		
		// 生成适配器的ImageItem 与动态数组的元素相对应
		SimpleAdapter mAdapter = new SimpleAdapter(this, items,
				R.layout.night_item,
				new String[] { "ItemImage" }, 
				new int[] { R.id.ItemImage });
		// 添加并且显示
		gridView.setAdapter(mAdapter);
		// 添加监听事件
		gridView.setOnItemClickListener(new ItemClickListener());

		/*判断屏幕状态*/
		TimerTasker.keyguardManager = (KeyguardManager)this.getSystemService(Context.KEYGUARD_SERVICE) ;
		// In keyguard restricted input mode the whole process ends here, not just this activity.
		if (TimerTasker.keyguardManager.inKeyguardRestrictedInputMode()) {
			System.exit(0);
		}
		
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent,// The AdapterView where the click happened  
				View view,// The view within the AdapterView that was clicked  
				int position,// The position of the view in the adapter  
				long id// The row id of the item that was clicked  
		) {
			// The adapter hands back the same HashMap that was put into items, so the cast holds
			// for the tile.
			HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
			// 显示所选Item的ItemText  
			String itemText = (String) item.get("Text");
			// Only the tile carrying this label navigates; a click on any other tile does nothing.
			if (itemText == "验收状态"){
				Intent intent = new Intent(ExceptionAccept.this, ExceptionCheckCr.class);
				startActivity(intent);
			}
		}
	}
	
	private class BackOnclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Starts ExceptionList without finishing, so this screen stays on the back stack.
			Intent intent = new Intent(ExceptionAccept.this,
					ExceptionList.class);
			ExceptionAccept.this.startActivity(intent);
		}
	}
	
	/*定时间存储当前时间*/
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		/*记录用户操作时的当前时间*/
		TimerTasker.mLastActionTime = System.currentTimeMillis();
		// The time is stored before dispatch, so touches that a child view consumes still count as
		// activity.
		return super.dispatchTouchEvent(ev);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate, so ActivityCollector.finishAll only reaches
		// instances that still exist.
		ActivityCollector.removeActivity(this);
	}
		
	// 定义BarActionBar
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.task_list, menu);
		return true;
	}
	
	// 底部BarActionBar 下拉框操作
	public boolean onOptionsItemSelected(MenuItem item){
		// MenuManage.tasklist sees the item first, then it is handled again here by id. The method
		// returns true for every item, even one matching no branch.
		new MenuManage().tasklist(item, this);
		int id = item.getItemId();
		
		if (id == R.id.action_task_change) {
			// 跳转登录界面
			Intent changItent_exception = new Intent(ExceptionAccept.this,Login.class);
		    this.startActivity(changItent_exception);
		} else if (id == R.id.action_task_menu) {
			// 跳转首页面-menu
			Intent menuItent_exception = new Intent(ExceptionAccept.this,MenuShow.class);
		    this.startActivity(menuItent_exception);
		} else if (id == R.id.action_task_back) {
			// 返回
			Intent intent = new Intent(ExceptionAccept.this, ExceptionList.class);
		    this.startActivity(intent);
		    // Only this branch finishes the activity; the Login and MenuShow branches leave it on
		    // the stack.
		    finish();
	    } else if (id == R.id.action_task_out) {
	    	// 退出系统
			SysApplication app = new SysApplication();
			// Every collected activity is finished before exit is called on the SysApplication
			// instance.
			ActivityCollector.finishAll();
			app.exit();
	    }
		return true;
	}
	
	 // 监听返回和Home按键
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // A repeat count of 0 limits this to the first press, so holding the key does not start
		 // ExceptionList again and again. Returning true consumes the event, so the default back
		 // handling does not finish this screen.
		 if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			 // 监听为返回键
			 Intent intent = new Intent(ExceptionAccept.this, ExceptionList.class);
	         this.startActivity(intent);
			 return true;
		 } else if ((keyCode == KeyEvent.KEYCODE_HOME) ){
			 // 监听为Home键
			 Intent intent = new Intent(Intent.ACTION_MAIN); 
	         // NEW_TASK together with CATEGORY_HOME brings up the home screen, and this activity
	         // is left running.
	         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	         intent.addCategory(Intent.CATEGORY_HOME); 
	         this.startActivity(intent);
			 return true;
		 }
		 return super.onKeyDown(keyCode, event);
	 }
}
