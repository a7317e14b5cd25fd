/*
 * Shows a bar chart of production quantity for a chosen date range. Two read-only date fields open
 * date-picker dialogs, and each picked date resets the spinner to its first item and clears the
 * chart. Picking any other spinner item, with differing dates, starts a server request on a worker
 * thread. The UI thread waits on that thread for up to UserInfo.time, then parses the JSON left in
 * getValue and rebuilds the chart in layoutBar. Menu items, the title back button and the back key
 * open other screens.
 */
package com.melrino;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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
import com.chart.ValueManage;
import com.demo.BarChartView;
import com.menu.ChartList;
import com.menu.Login;
import com.menu.MenuShow;
import com.util.ActivityCollector;
import com.util.JsonUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.GraphicalView;

//数据查看类
public class Chart_Outputcheck extends Activity {
     
	/**
	 * Read once when the activity is built, so mYear, mMonth (zero-based, as Calendar.MONTH) and
	 * mDay hold that day's date and are the start date of both picker dialogs.
	 */
	private Calendar cdar = Calendar.getInstance();
    private int mYear = cdar.get(Calendar.YEAR);
    private int mMonth = cdar.get(Calendar.MONTH);
    private int mDay = cdar.get(Calendar.DAY_OF_MONTH);
    private EditText startText;
	private EditText endText;
	private GraphicalView mBarChartView;
	/**
	 * Index 0 works as a placeholder: selecting it skips the query, and onDateSet returns the
	 * spinner to it.
	 */
	private static final String[] spinnerItems={"条件","按月","按周","按天"};
	private Spinner spinner;
	private ArrayAdapter<String> adapter; 
	private LinearLayout layoutBar;
	private TextView TextOutPutTitle;
	private String[] labels;
	private TextView tvTitle;
	private Button btnBack;
	private Thread newThread;
	/**
	 * Written by the worker thread and read by the UI thread after join, hence volatile.
	 */
	private volatile String getValue="";
	/**
	 * Parallel arrays whose length matches the row count of the last result, or 1 when Count is
	 * zero.
	 */
	private double[] xvalue;
	private double[] yvalue;
   	private String[] value;
	List<Map<String, String>> listmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.CustomTheme);
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_chart__outputcheck);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		SysApplication.getInstance().addActivity(this);
		
		tvTitle = (TextView) findViewById(R.id.title_Titletext);
		tvTitle.setText("产量查询");
		
		btnBack = (Button) findViewById(R.id.title_TitleBackBtn);
		btnBack.setOnClickListener(new BackOnclick());

		startText = (EditText)findViewById(R.id.chartoutputcheck_SDate);
		endText = (EditText)findViewById(R.id.chartoutputcheck_EDate);
		TextOutPutTitle = (TextView)findViewById(R.id.TextOutPutTitle);
		// With no input type, the keyboard does not take text, so the dates change only through
		// the picker dialogs.
		startText.setInputType(InputType.TYPE_NULL);
		endText.setInputType(InputType.TYPE_NULL);
		
		 //绑定点击时间
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");	
		// Both fields start at today, so no query runs until at least one date is changed.
		startText.setText(f.format(new Date()));	
		endText.setText(f.format(new Date()));		
		// The view id doubles as the dialog id, which onCreateDialog matches. The picker opens
		// both on focus and on later taps.
		startText.setOnClickListener(new MyOnClickListener(startText.getId()));	
		endText.setOnClickListener(new MyOnClickListener(endText.getId()));	
		startText.setOnFocusChangeListener(new MyOnFocusChangeListener(startText.getId()));
		endText.setOnFocusChangeListener(new MyOnFocusChangeListener(endText.getId()));
		
		//下拉框绑定
		spinner=(Spinner) this.findViewById(R.id.SpinnerType);
		adapter=new ArrayAdapter<String>
		(this,R.layout.title_dropdown,spinnerItems);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		
		layoutBar = (LinearLayout) findViewById(R.id.llBarChart);
		
		spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Equal date texts or the placeholder item leave the handler with nothing done.
				if (startText.getText().toString().equalsIgnoreCase(endText.getText().toString()) ||
						spinner.getSelectedItem().toString().equalsIgnoreCase("条件")){
				}
				else{
					newThread = new Thread(){
					    public void run(){
					        ConnectServer cs = new ConnectServer();
					      	Map<String, String> map = new HashMap<String, String>();
					      	map.put("SDate", startText.getText().toString());	
					      	map.put("EDate", endText.getText().toString());
					      	map.put("companyId", UserInfo.companyid);
					        try {
					        	// Cleared first so a failed call leaves an empty string rather
					        	// than the previous result.
					        	getValue = "";
					        	getValue = cs.Returnvalue("ChartOutPutcheck",map);	
					        	
					        } catch (final Exception ex) {
					        	// Toasts must be shown from the UI thread
					        	runOnUiThread(new Runnable() {
					        		public void run() {
					        			Toast.makeText(Chart_Outputcheck.this, ex.getMessage(), 49).show();
					        		}
					        	});
					        }
					    }
					};
					newThread.start();
					// join waits at most UserInfo.time milliseconds. interrupt is then requested
					// whether or not the request finished.
					try{
				    	newThread.join(UserInfo.time);
					}catch(InterruptedException e){
					}
				    newThread.interrupt();
				    new ValueManage();
		        	
			        // Any result whose Flag is not exactly "true" takes the failure branch and
			        // shows a toast.
			        Map<String, String> map = JsonUtil.json2Map(getValue);	
			        //判断获取数据是否成功
			        if("true".equals(map.get("Flag"))){
			          BarChartView barview = new BarChartView();
					  barview.setAppTitle("产量查询");
					  barview.setHeadTitle("产量查询");
					  barview.setItemTitle("产量");
					  // The selected item only titles the x axis; the request itself carries just
					  // the two dates and the company id.
					  barview.setxTitle(spinner.getSelectedItem().toString());
					  barview.setyTitle("数量");
					  //当获取的Count大于0，则重新设置值，否则为默认值
					  if(Integer.parseInt(map.get("Count").toString())>0){
					    String valueList;	
					    valueList = map.get("ValueList");
					    listmap = JsonUtil.json2ListMap(valueList);	
					    
					    // For example, the row {"OutPutNum":"120","LastTime":"3"} gives
					    // yvalue[0]=120.0 and xvalue[0]=3.0; each field is read with
					    // Double.valueOf.
					    yvalue = new double[listmap.size()];
					   	xvalue = new double[listmap.size()];
					    
					    for(int jj=0;jj<listmap.size();jj++){
					      Map<String, String> mapValue = listmap.get(jj);
					      yvalue[jj] = Double.valueOf(mapValue.get("OutPutNum"));
					      xvalue[jj] = Double.valueOf(mapValue.get("LastTime"));
					      }
					    }
					    else{
							// With a zero Count, the chart still draws a single point at 0.
							getValue = "";  
					    	yvalue = new double[]{0.0};
							xvalue = new double[]{0.0}; 
					    }			  
					    // Quantities are passed first and time values second.
					    barview.setData(yvalue,xvalue);
						mBarChartView = barview.getView(getBaseContext());
						// The old chart is removed first so only one is shown; the new one is 300
						// pixels high.
						layoutBar.removeAllViews();
						layoutBar.addView(mBarChartView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT, 300));
						// The subtitle shows the range as start至end.
						TextOutPutTitle.setText(startText.getText()+"至"+endText.getText());
					}
					else{
						Toast.makeText(Chart_Outputcheck.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
	}

	/**
	 * Undoes the ActivityCollector registration made in onCreate.
	 */
	protected void onDestroy(){
	  super.onDestroy();
	  ActivityCollector.removeActivity(this);
	}
	    
	@Override
	protected Dialog onCreateDialog(int id) {
		// Both fields build the same dialog and differ only in the id the listener writes back to.
		// Managed dialogs are created once per id and reused, so the start date applies only the
		// first time.
		if (id == R.id.chartoutputcheck_SDate) {
			return new DatePickerDialog(this, new MyOnDateSetListener(id), mYear, mMonth, mDay);
		}
		if (id == R.id.chartoutputcheck_EDate) {
			return new DatePickerDialog(this, new MyOnDateSetListener(id), mYear, mMonth, mDay);
		}
	    return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.task_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// MenuManage handles every item first; the checks below then start the screen for the
		// chosen item.
		new MenuManage().tasklist(item, this);
		 // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.action_task_change) {
	        Intent ip = new Intent(this, Login.class);
			startActivity(ip);
        } else if (itemId == R.id.action_task_menu) {
            Intent m = new Intent(this, MenuShow.class);
            startActivity(m);
        } else if (itemId == R.id.action_task_back) {
	        Intent b = new Intent(this, ChartList.class);
			startActivity(b);
			// Only this branch finishes the activity; the others leave it on the back stack.
			finish();
        } else if (itemId == R.id.action_task_out) {
	        SysApplication sa = new SysApplication();
			// Finishes every collected activity before SysApplication exits.
			ActivityCollector.finishAll();
			sa.exit();
        }
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeats from a held key are ignored. Returning true stops the default back handling, so
		// this activity stays open under ChartList.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent i = new Intent(Chart_Outputcheck.this, ChartList.class);
			startActivity(i);
			return true;
		}
		// 捕获home键
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			// Starts the launcher's home screen as a new task and consumes the key.
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
			return true; // 捕获事件
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * pointId is the EditText's view id, used as the dialog id.
	 */
	private final class MyOnClickListener implements OnClickListener{
		private int pointId;
		public MyOnClickListener(int id){
			pointId = id;
		}
		@Override
		public void onClick(View v) {
			showDialog(pointId);
		}
		
	}
	
	private final class MyOnFocusChangeListener implements OnFocusChangeListener{

		private int pointId;
		public MyOnFocusChangeListener(int id){
			pointId = id;
		}
		@Override
		public void onFocusChange(View view, boolean hasfocus) {
			
			if(hasfocus){
				showDialog(pointId);
			}
		}
	}

	/**
	 * Writes the picked date into the field whose id created the dialog, in the same yyyy-MM-dd
	 * form set in onCreate.
	 */
	private final class MyOnDateSetListener implements OnDateSetListener{
		private int pointId;
		public MyOnDateSetListener(int id){
			pointId = id;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			String month = "01";
			String day = "01";
			// The picker month is zero-based: monthOfYear 8 becomes "09", and 9 becomes "10".
			if (monthOfYear < 9) {
				month = "0" + (monthOfYear + 1);
			} else {
				month = String.valueOf(monthOfYear + 1);
			}
			// The day is padded only when it is one digit, so 5 becomes "05".
			if (dayOfMonth <= 9) {
				day = "0" + dayOfMonth;
			} else {
				day = String.valueOf(dayOfMonth);
			}
			((EditText) findViewById(pointId)).setText(String.valueOf(year) + "-" + month + "-" + day);  
            // Back to the placeholder with no animation. Even if this fires onItemSelected, the
            // placeholder skips the query, so the user must pick an item again to see data for the
            // new dates.
            spinner.setSelection(0,false);
            layoutBar.removeAllViews(); 			
		}
	}
	
	private class BackOnclick implements OnClickListener {
		@Override
		public void onClick(View v) {
			
		  // Opens ChartList without finishing this activity, the same as the back key.
		  Intent i = new Intent(Chart_Outputcheck.this, ChartList.class);
		  startActivity(i);
		}
	}

}
