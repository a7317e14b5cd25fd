/*
 * Draws a bar and line chart of finished versus planned quantities per process step, for the task
 * whose TaskId arrives in the starting Intent. onCreate calls the ChartProcductCheck service for
 * that task on a worker thread and waits for it for up to UserInfo.time. It then turns the
 * returned records into parallel arrays of finished count, planned count and step label. Those
 * arrays go to BarAndLineChartView, whose view is added to the chart container. The back key,
 * title button and menu back item only finish this screen.
 */
package com.melrino;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Exception.MESMobileBase.R;
import com.Lorvetro.DAO.ConnectServer;
import com.Lorvetro.DAO.MenuManage;
import com.Lorvetro.DAO.SysApplication;
import com.Lorvetro.DAO.UserInfo;
import com.demo.BarAndLineChartView;
import com.menu.Login;
import com.menu.MenuShow;
import com.util.ActivityCollector;
import com.util.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 计划进度查询详细
 */
public class ChartPlancheckDetail extends Activity {
	
	private TextView tvTitle;
	
	private Button btnBack;
	
	private Thread newThread;
	
	/**
	 * yvalue, planValue and xTitle are parallel arrays: index i of each comes from the i-th
	 * returned record.
	 */
	private double[] yvalue;
	
	private double[] xvalue;
	
	private double[] planValue;
	
	private String[] xTitle;
	
	List<Map<String, String>> listmap1;
	
	private String title1;
	
	private String taskId = "";
	
	/**
	 * Raw reply text written by the worker thread and read after join. It is cleared when the
	 * service reports no records.
	 */
	private String getValue = "";
	
	private String[] value;
	
	private String[] labels;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setTheme(R.style.CustomTheme);
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.setContentView(R.layout.activity_chart_plancheck_detail);
        //找到自己定义的标题
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        SysApplication.getInstance().addActivity(this);
        tvTitle=(TextView)this.findViewById(R.id.title_Titletext);
        tvTitle.setText("进度查询");
        btnBack = (Button) this.findViewById(R.id.title_TitleBackBtn);//找到标题返回按钮
        btnBack.setOnClickListener(new BackOnclick());
        Intent intent = getIntent();
        taskId = intent.getStringExtra("TaskId");
        
        //工序进度查询
		newThread = new Thread() {
			public void run() {
				ConnectServer ct = new ConnectServer();
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("taskId",taskId);
				try {
					getValue = ct.Returnvalue("ChartProcductCheck", paramMap);
				} catch (final Exception ex) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(ChartPlancheckDetail.this, ex.getMessage(),
									49).show();
						}
					});
				}
			}
		};
		newThread.start();
		try {
			// The UI thread waits here for up to UserInfo.time. An InterruptedException is ignored
			// and parsing goes on with whatever reply is present.
			newThread.join(UserInfo.time);
		} catch (InterruptedException e1) {
		}
		newThread.interrupt();
		
        //得到成功后台获得的值，将之转化为数字
		if(getValue.length()>1){
			Map<String, String> totalMap = JsonUtil.json2Map(getValue);
			if (totalMap.get("Flag").equals("true")) {// 服务返回true
				
				// Count is parsed as an int. A positive count fills the arrays from ValueList.
				// Zero or less sets single zero values and an empty label array instead.
				int count=Integer.parseInt(totalMap.get("Count"));
				if(count>0){
					// 转化为Map型
					listmap1 = JsonUtil.json2ListMap(totalMap.get("ValueList"));
					yvalue=new double[listmap1.size()];
					xvalue=new double[listmap1.size()];
					planValue=new double[listmap1.size()];
					xTitle=new String[listmap1.size()];
					for (int i = 0; i < listmap1.size(); i++) {
						Map<String, String> map = listmap1.get(i);
						// makednum and plannum are parsed with Double.valueOf, so "12" becomes
						// 12.0. ProcSeqNum stays as text and labels the x axis.
						yvalue[i]=Double.valueOf(map.get("makednum"));
						planValue[i]=Double.valueOf(map.get("plannum"));
						xTitle[i]=map.get("ProcSeqNum");
					}
				}else{
					getValue="";
					xvalue=new double[]{0};
			 		yvalue=new double[]{0};
			 		planValue=new double[]{0};
			 		xTitle=new String[]{};
				}
				
				
			}else{
				// On a Flag other than true, only the service's Describe text is shown.
				Toast.makeText(ChartPlancheckDetail.this,totalMap.get("Describe") , Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(ChartPlancheckDetail.this,"服务器连接失败" , 49).show();
			finish();
		}
        BarAndLineChartView bar = new BarAndLineChartView();
		//新建变量，设置图形标题
		String Headtitle = "";
		String xtitle = "工序";
		String colytitle = "已完成";
		String linetitle = "目标数";
		//新建变量设置图形形状标题
		String coltitle = "工序进度";
		
		bar.setHeadTitle(Headtitle);
		bar.setxTitle(xtitle);
		bar.setyTitle(colytitle);
		bar.setLineTitle(linetitle);
		bar.setColTitle(coltitle);	
		
		// Finished counts become the bars through setColDate and planned counts the line through
		// setLineDate, both laid out over the xTitle labels.
		bar.setxText(xTitle);
		bar.setLineDate(planValue);
		bar.setColDate(yvalue);
		
		// The chart view is built with the base context and added so it fills the container in
		// both directions.
		View currentview = bar.getView(getBaseContext());
		LinearLayout ll = (LinearLayout) findViewById(R.id.chartplancheckdetail_llchart);
		ll.addView(currentview, new DrawerLayout.LayoutParams(
				 LinearLayout.LayoutParams.FILL_PARENT,
				 LinearLayout.LayoutParams.FILL_PARENT));
		
	}
	
	 @Override
		protected void onDestroy() {
			super.onDestroy();
			ActivityCollector.removeActivity(this);
		}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.task_list, menu);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item){
		MenuManage  menu = new MenuManage();
		menu.tasklist(item, ChartPlancheckDetail.this);
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_task_change://更改按钮
			Intent intent1 = new Intent(ChartPlancheckDetail.this, Login.class);
			startActivity(intent1);
			break;
		case R.id.action_task_menu://菜单按钮
			Intent intent2 = new Intent(ChartPlancheckDetail.this, MenuShow.class);
			startActivity(intent2);
			break;
		case R.id.action_task_back://返回按钮
			// Back in this menu only finishes, which returns to the screen beneath instead of
			// starting a new list screen.
			finish();
			break;
		case R.id.action_task_out://退出按钮
			SysApplication application = new SysApplication();
			ActivityCollector.finishAll();
			application.exit();
			break;
		default:
			break;
		}
		return true;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {

	    // The first back press finishes this screen. Repeats from a held key fall through to the
	    // default handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount()== 0) {
	    	finish();
	        return true;
	    }
	    if (keyCode == KeyEvent.KEYCODE_HOME){
		    Intent intent = new Intent(Intent.ACTION_MAIN);    
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
		    intent.addCategory(Intent.CATEGORY_HOME);    
		    startActivity(intent);
		    return true;
	    }
	    
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 对按钮的标题按钮事件进行处理（返回按钮）
	 *
	 */
	private class BackOnclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

}
