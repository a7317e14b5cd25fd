/*
 * Shows the task management screen: a ListView with two fixed labels, tasks to fetch and fetched
 * tasks, built through addItem into SimpleAdapter rows. The title back button, the back key and
 * two options-menu items return to MenuShow by starting it. Another menu item closes the app
 * through ActivityCollector and SysApplication, and the home key brings up the launcher.
 */
package com.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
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
import com.util.ActivityCollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskList extends Activity{
	private TextView tvTitle;
	private Button btnBack;
	private ListView listView;
	/**
	 * Each label becomes one list row, in array order.
	 */
	String []labels = {"待获取任务","已获取任务"};
	protected void onCreate(Bundle savedInstanceState) {
		//更改主题
		setTheme(R.style.CustomTheme);
		super.onCreate(savedInstanceState);
		//activity管理
		ActivityCollector.addActivity(this);//集合activity
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//添加自定义标题
		setContentView(R.layout.activity_task_list);//任务列表
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE ,
                R.layout.title);           //获取窗口对象并设置自定义标题
		//集合所有activity
		SysApplication.getInstance().addActivity(this);
		ArrayList<Map<String,Object>> listItems;
		listView=(ListView)findViewById(R.id.task_list);
		tvTitle=(TextView)findViewById(R.id.title_Titletext);
		tvTitle.setText("任务管理");
		btnBack=(Button)findViewById(R.id.title_TitleBackBtn);
		btnBack.setOnClickListener(new BackOnclick());	//返回按钮
		
		// addItem stores each label under the key title, which the adapter maps onto
		// android.R.id.text1 of the platform simple_list_item_1 layout.
		listItems=new ArrayList<Map<String, Object>>();
		for(int i=0;i<labels.length;i++){
			addItem(listItems,labels[i]);
		}
		try {
			SimpleAdapter adp=new SimpleAdapter(this,listItems,
					android.R.layout.simple_list_item_1, new String[]{"title"},new int[]{android.R.id.text1});
			listView.setAdapter(adp);
		} catch (Exception e) {
		}
		listView.setOnItemClickListener(new onListItemClick());
				
	}
	protected void addItem(List<Map<String,Object>> listItems,String title){
		Map<String,Object> listItem=new HashMap<String,Object>();
		listItem.put("title", title);
		listItems.add(listItem);
	}
	
	//主页面跳转
	private class BackOnclick implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			// Starts MenuShow without finishing this screen, so it stays on the back stack, and
			// the new MenuShow repeats its server menu fetch.
			Intent it=new Intent(TaskList.this,MenuShow.class);
			TaskList.this.startActivity(it);
		}
		
	}
	private class onListItemClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.task_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MenuManage tem = new MenuManage();
		// MenuManage.tasklist runs first for every item; among the branches, only action_task_back
		// finishes this screen after opening MenuShow.
		tem.tasklist(item,this);
		int id = item.getItemId();
		if (id == R.id.action_task_change) {
			//切换账户
			Intent it = new Intent(this, Login.class);
			TaskList.this.startActivity(it);
		} else if (id == R.id.action_task_back) {
			//返回主页面
			Intent it=new Intent(TaskList.this,MenuShow.class);
			TaskList.this.startActivity(it);
			TaskList.this.finish();
		} else if (id == R.id.action_task_out) {
			//关闭程序
			SysApplication exi1=new SysApplication();
			// Finishes every tracked activity, then calls exit on a new SysApplication.
			ActivityCollector.finishAll();
			exi1.exit();
		} else if (id == R.id.action_task_menu) {
			//跳转到主页面
			Intent it=new Intent(TaskList.this,MenuShow.class);
			TaskList.this.startActivity(it);
		}

		return true;
	}
	//检测返回键,检测应用程序按键
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The repeat count check reacts only to the first key-down, so holding back does not
			// open MenuShow again and again; true consumes the key, so this screen is not
			// finished.
			if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0){
				Intent it=new Intent(TaskList.this,MenuShow.class);
				TaskList.this.startActivity(it);
				return true;
			}
			//屏蔽home键
			if (keyCode == KeyEvent.KEYCODE_HOME){
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addCategory(Intent.CATEGORY_HOME);
				TaskList.this.startActivity(i); 				
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
}
