/*
 * Builds an exception-statistics screen that takes a start and end date, queries a server and
 * shows the result as a table, pie chart, Pareto chart or bar chart. The title button's text picks
 * the mode, by count or by duration, and that mode decides which list the type spinner offers.
 * When the confirm button is pressed, the UI thread starts a worker thread that writes the server
 * reply into the shared getValue field. It then waits a bounded time for that thread and reshapes
 * the JSON reply into ';'/','-separated strings. Those strings are parsed into the label and value
 * arrays that the matching render method draws.
 */
package com.melrino;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout.LayoutParams;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.Exception.MESMobileBase.R;
import com.Lorvetro.DAO.ConnectServer;
import com.Lorvetro.DAO.MenuManage;
import com.Lorvetro.DAO.PopMenu;
import com.Lorvetro.DAO.SysApplication;
import com.Lorvetro.DAO.TableAdapter;
import com.Lorvetro.DAO.TableManageChart;
import com.Lorvetro.DAO.TimerTasker;
import com.Lorvetro.DAO.UserInfo;
import com.chart.BarChart;
import com.chart.PieChart;
import com.chart.ValueManage;
import com.demo.ParetoChartView;
import com.menu.ChartList;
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

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart.Type;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Each render method draws into either the chart container ll or the table container lltable and
 * hides the other, so only one is visible at a time.
 */
public class ChartException extends Activity {
	private ArrayAdapter<?> adapterspinner;
	private ArrayAdapter<?> adapterspCountType;
	private ArrayAdapter<?> adapterspTimeType;
	private TextView tvTitle;
	private TextView extitle;
	private EditText startText;
	private EditText endText;
	private Button sure;
	private Button btnBack;
	private Button btnTitle;
	private Spinner spinner;
	private Spinner spType;
	private PopMenu popMenu;//下拉菜单
	/**
	 * Written by the worker threads and read on the UI thread after join; volatile makes the
	 * worker's last write visible to the UI thread once the wait ends.
	 */
	private volatile String getValue = "";
	private LinearLayout ll;
	private LinearLayout lltable;
	/**
	 * Captured once when the activity is constructed, so both date pickers always open on the
	 * creation-day date, not on the text already in the fields.
	 */
	private Calendar cdar = Calendar.getInstance();
	private int mYear = cdar.get(Calendar.YEAR);
	private int mMonth = cdar.get(Calendar.MONTH);
	private int mDay=cdar.get(Calendar.DAY_OF_MONTH);
	//Y轴数值
	private double[] yvalue;
	//X轴数值
	private double[] xvalue;
	//预留赋值使用
	private String[] value;
	//图表分类标签
	private String[] labels;
	/**
	 * Shared parser used by the bar-chart branch and timebar; the pie and Pareto branches create
	 * their own local instances instead.
	 */
	private ValueManage vm=new ValueManage();
	List<Map<String, String>> listmap;
	/**
	 * First character of the selected duration option; set only in the by-duration bar branch and
	 * shown in the bar chart's title.
	 */
	private String type;
	/**
	 * Only the most recent thread of each query kind is kept; a new press of the confirm button
	 * overwrites the reference.
	 */
	private Thread newThreadtable;
	private Thread newThreadtimebar;
	private Thread newThreadtimepie;
	
	//table
	private TableAdapter tableAdapter;
	private ListView lv;
	/**
	 * Display width in pixels, read in counttable and passed to the table builder to size its
	 * columns.
	 */
	private int width=0;
	private List<String> data2=null;
	
	/**
	 * Not assigned or read anywhere in this class.
	 */
	TimerTasker.MyTimerTask mTimerTask;
	
	//获取焦点时弹出日期选择
	private final class MyOnFocusChangeListener implements OnFocusChangeListener
	{
		private int pointId;
		
		public MyOnFocusChangeListener(int pointId)
		{
			this.pointId = pointId;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The focus listener opens the picker on the first tap, when the field gains focus;
			// the click listener covers later taps while it stays focused.
			if (hasFocus) {
				showDialog(pointId);
			}
		}
	}
	
	//点击时弹出日期选择
	private final class MyOnClickListener implements OnClickListener
	{
		private int pointId;
		
		public MyOnClickListener(int pointId)
		{
			this.pointId = pointId;
		}
	

		/**
		 * Opens the managed dialog whose id is the field's view id; onCreateDialog maps that id to
		 * a date picker.
		 */
		@Override
		public void onClick(View arg0) {
			showDialog(pointId);
		}
		
	}
	/**
	 * Writes the picked date back into the EditText whose view id was given, formatted as
	 * year-MM-dd.
	 */
	private final class MyOnDateSetListener implements OnDateSetListener
	{
		private int pointId;
		
		public MyOnDateSetListener(int pointId)
		{
			this.pointId = pointId;
		}
		
		@Override
		public void onDateSet(DatePicker dataPicker, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear is zero-based, so 1 is added and single digits are zero-padded:
			// monthOfYear 8 gives "09", and dayOfMonth 5 gives "05".
			String month=monthOfYear < 9 ? "0" + (monthOfYear+1) : String.valueOf(monthOfYear+1);
			String day = dayOfMonth <= 9 ? "0" + dayOfMonth : String.valueOf(dayOfMonth);
			EditText et = (EditText) ChartException.this.findViewById(pointId);
			et.setText(new StringBuilder().append(year).append("-").append(month).append("-").append(day));
		}
	}
	/**
	 * The date format is fixed and locale-independent in its digits, so both fields start as
	 * today's date in the same form the picker writes.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setTheme(R.style.CustomTheme);	
		super.onCreate(savedInstanceState);
		// A custom title feature must be requested before setContentView; the title layout is
		// attached right after the content view is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.activity_chart_exception);		
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_chart_exception);
		
		// Registers the activity with the app-wide tracker so the exit action in the options menu
		// can close it with the rest.
		SysApplication.getInstance().addActivity(this);
		
		tvTitle=(TextView)findViewById(R.id.title_chart_ex_title);
		tvTitle.setText("异常统计");
		btnBack=(Button)findViewById(R.id.title_chart_ex_backbtn);
		spinner=(Spinner)findViewById(R.id.title_chart_ex_spinner);
		// This header spinner's items mirror the title button's modes; selecting one rewrites the
		// button text and swaps the type list.
		adapterspinner=ArrayAdapter.createFromResource(this, R.array.plantes, R.layout.header_dropdown);
		adapterspinner.setDropDownViewResource(R.layout.header_dropdown_item);
		spinner.setAdapter(adapterspinner);
		spinner.setOnItemSelectedListener(new SpinnerXMLSelectedListener());
		
		//统计类型
		spType=(Spinner)findViewById(R.id.spinner_chart_ex_type);
		adapterspCountType=ArrayAdapter.createFromResource(this, R.array.chart_ex_count, R.layout.title_dropdown);
		adapterspCountType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterspTimeType=ArrayAdapter.createFromResource(this, R.array.chart_ex_time, R.layout.title_dropdown);
		adapterspTimeType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The by-count list is the default, matching the title button's initial "按次数" text.
		spType.setAdapter(adapterspCountType);
		
		
		
		btnBack.setOnClickListener(new BackOnclick());
		extitle=(TextView)findViewById(R.id.TextExTitle);
		startText=(EditText)findViewById(R.id.chartexception_SDate);
		endText=(EditText)findViewById(R.id.chartexception_EDate);
		// TYPE_NULL keeps the soft keyboard from opening, so dates can only be entered through the
		// picker dialogs.
		startText.setInputType(InputType.TYPE_NULL);
		endText.setInputType(InputType.TYPE_NULL);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	    startText.setText( dateFormat.format( new Date() ).toString());
	    endText.setText( dateFormat.format( new Date() ).toString() );
		sure=(Button)findViewById(R.id.chartexception_btnsure);
		startText.setOnClickListener(new MyOnClickListener(startText.getId()));
		endText.setOnClickListener(new MyOnClickListener(endText.getId()));
	    startText.setOnFocusChangeListener(new MyOnFocusChangeListener(startText.getId()));
	    endText.setOnFocusChangeListener(new MyOnFocusChangeListener(endText.getId()));
	    ll=(LinearLayout)findViewById(R.id.ll_chart_ex);
	    //table
	    lltable=(LinearLayout)findViewById(R.id.ll_chart_ex_table);
	    
	    btnTitle=(Button)findViewById(R.id.title_chart_ex_btn);
		btnTitle.setText("按次数");
		
		//下拉菜单
		popMenu=new PopMenu(this);
		// Item positions 0 and 1 map to the by-count and by-duration modes in
		// popmenuItemClickListener.
		popMenu.addItems(new String[] {"按次数", "按时长"});
		popMenu.setOnItemClickListener(popmenuItemClickListener);
		
		btnTitle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popMenu.showAsDropDown(v);
			}
		});
		
		// Fetches data for the current mode and chart type, then parses it and calls one render
		// method. An empty reply, whether from a failure or a timeout, falls through to the
		// failure toast.
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The selected type string doubles as a branch key below ("表格" table, "饼图" pie,
				// "柏拉图" Pareto, "时长区间" duration range). Any other value is treated as a duration
				// option whose first character is sent as the time parameter.
				String sptype = spType.getSelectedItem().toString();
				// The mode comes from the title button's text, which both the pop-up menu and the
				// header spinner set.
				if (btnTitle.getText().toString().equals("按次数")) {
					//异常按次数统计
					
					newThreadtable = new Thread() {
						@Override
						public void run() {
							// By-count query: type "1" plus the two date strings read from the
							// fields at request time.
							ConnectServer cs = new ConnectServer();
							Map<String, String> map =new HashMap<String, String>();
							map.put("type","1");
							map.put("SDate",startText.getText().toString());
							map.put("EDate",endText.getText().toString());
							try {
								//查询异常统计数据
								getValue="";
								// Reset before the call so an exception leaves getValue empty and
								// the failure toast shows instead of stale data.
								getValue=cs.Returnvalue("ChartExceptionCount", map);
								
							} catch (final Exception e) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(ChartException.this, e.getMessage(), 49).show();
									}
								});
							}
						}
					};
					newThreadtable.start();
					
					try {
						// Blocks the UI thread for at most UserInfo.time milliseconds. If the
						// reply is not back by then, getValue is still "" when the parsing below
						// runs.
						newThreadtable.join(UserInfo.time);
					} catch (InterruptedException e) {
					}
					
					//中断线程
					newThreadtable.interrupt();
				}else {
					// The duration-range pie uses its own server method and fixed thresholds
					// time1..time3 rather than a type code.
					if (sptype.equals("时长区间")) {
				    
				    newThreadtimepie = new Thread() {
						@Override
						public void run() {
							ConnectServer cs = new ConnectServer();
							Map<String, String> map =new HashMap<String, String>();
							map.put("SDate",startText.getText().toString());
							map.put("EDate",endText.getText().toString());
							map.put("time1", "2");
							map.put("time2", "4");
							map.put("time3", "8");
							try {
								//查询异常统计数据
								getValue="";
								getValue=cs.Returnvalue("ChartExceptiontimepie", map);
							} catch (final Exception e) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(ChartException.this, e.getMessage(), 49).show();
									}
								});
							}
						}
					};
					newThreadtimepie.start();
					
					try {
						newThreadtimepie.join(UserInfo.time);
					} catch (InterruptedException e) {
					}
					//中断线程
					newThreadtimepie.interrupt();
					}
					else {
						// Keeps the option's first character for the bar chart title; the worker
						// sends the same character as "time".
						type=sptype.substring(0, 1);
						//异常按时长统计
						newThreadtimebar = new Thread() {
							@Override
							public void run() {
								ConnectServer cs = new ConnectServer();
								Map<String, String> map =new HashMap<String, String>();
								map.put("type","2");
								map.put("time", sptype.substring(0, 1));
								map.put("SDate",startText.getText().toString());
								map.put("EDate",endText.getText().toString());
								try {
									//查询异常统计数据
									getValue="";
									getValue=cs.Returnvalue("ChartExceptionCount", map);
								} catch (final Exception e) {
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(ChartException.this, e.getMessage(), 49).show();
										}
									});
								}
							}
						};
						newThreadtimebar.start();
						
						try {
							newThreadtimebar.join(UserInfo.time);
						} catch (InterruptedException e) {
						}
						
						//中断线程
						newThreadtimebar.interrupt();
					}
				
				
				}
				
				
				
				// The reply is a JSON object whose "ValueList" holds the row list and whose "Flag"
				// gates the reshaping below.
				if (getValue.length()>0) {
					
					Map map = JsonUtil.json2Map(getValue);
					String valuelist = (String) map.get("ValueList");
					//JSON数据操作
					listmap=JsonUtil.json2ListMap(valuelist);
					
					// For successful non-range replies, getValue is rebuilt column-wise as
					// "descs;counts;scales". For example, rows {A,3,0.5} and {B,2,0.25} give
					// "A,B;3,2;0.5,0.25".
					if(map.get("Flag").equals("true")&&!sptype.equals("时长区间"))
					{
						//拼接描述、次数、比例
						String title="";
						String normaltime="";
						String normalscale="";
						// A separator is added after every row but the last, so none of the three
						// lists ends with a comma.
						for(int i=0;i<listmap.size();i++)
						{
							title+=listmap.get(i).get("EventDesc");
							normaltime+=listmap.get(i).get("normaltimes");
							normalscale+=listmap.get(i).get("normalscale");
							
							if(i!=listmap.size()-1)
							{
								title+=",";
								normaltime+=",";
								normalscale+=",";
							}
						}
						getValue="";
						getValue+=title+";"+normaltime+";"+normalscale;;
					}
					
					// The table wants row-wise data instead: the same two rows become
					// "A,3,0.5;B,2,0.25", with ';' between rows and ',' between cells.
					if (sptype.equals("表格")) {
				    	if (getValue.length()>1) {
				    		getValue = "";
				    		for (int i = 0; i < listmap.size(); i++) {
				    			getValue = getValue
										+ listmap.get(i).get("EventDesc")
										+ "," + listmap.get(i).get("normaltimes") + "," + listmap.get(i).get("normalscale");
								if (i != listmap.size() - 1) {
									getValue = getValue + ";";
								}
							}
				    	}
				    	else {
							getValue = "";
						}
				    	// counttable runs even when getValue was cleared, so an empty result still
				    	// shows the table with its header.
				    	counttable();
					}
					else if (sptype.equals("饼图")) {
							
						if (getValue.length()>1) {
								
							// Without a ';' the reply was not reshaped, so five zero slices are
							// drawn under the default labels set in countpie.
							if (getValue.indexOf(";")>0) {
								value=getValue.split(";");
								ValueManage vm=new ValueManage();
								
								// Slice sizes are the scale column, the third ';'-separated part.
								yvalue=vm.getdouble(value[2]);
							}
							else {
								
								getValue="";
							
								yvalue=new double[]{0,0,0,0,0};
							}
							
						}
						countpie();
					}
					else if(sptype.equals("柏拉图"))
					{

								// For the Pareto chart, bars are the counts (value[1]) and the
								// line is built from the scales (value[2]).
								if (getValue.indexOf(";")>0) {
									ValueManage ValueManage = new ValueManage();
									value=getValue.split(";");
									xvalue=ValueManage.getdouble(value[2]);
									yvalue=ValueManage.getdouble(value[1]);
								}
								else {
									
									getValue="";
								
									xvalue=new double[]{0};
									yvalue=new double[]{0};
								}
								// The labels come from the first column only when data was parsed;
								// otherwise a single empty label with zero values is drawn.
								if (getValue.trim()!="") {
									labels=value[0].split(",");
								}
								else {
									labels=new String[]{""};
									xvalue=new double[]{0};
									yvalue=new double[]{0};
								}
				                
								// Turns the scales into a running percentage truncated to one
								// decimal. With scales 0.5 and 0.25: step 0 gives "50.0", so 50.0;
								// step 1 gives 50+25 = "75.0", and since it is last and nonzero it
								// becomes 100.
								double count=0;
	    	    	        	String percentText="";
								for (int i = 0; i < xvalue.length; i++) {
									// The substring keeps everything up to one digit past the
									// decimal point, which truncates instead of rounding.
									percentText=String.valueOf(count+(xvalue[i]*100));//累计百分比，截取一位小数
									count=Double.parseDouble(percentText.substring(0, percentText.indexOf(".")+2));
									// Forcing the last nonzero point to 100 makes the cumulative
									// line end at 100 even when the scales do not sum exactly.
									if (i==xvalue.length-1&&xvalue[i]!=0) {
										xvalue[i]=100;
									}
									else {
										xvalue[i]=count;
									}
									
								}
		                    countpareto();
					}
                    else if (sptype.equals("时长区间")) {
						
                    	
                    	if (sptype.equals("时长区间")) {
                    		// The range reply is not reshaped above; its own title, times and
                    		// scale fields are joined here into three comma lists.
                    		value=new String[]{"","",""};
                    		for (int i = 0; i < listmap.size(); i++) {
                    			value[0]+=listmap.get(i).get("title");
								value[1]+=listmap.get(i).get("times");
								value[2]+=listmap.get(i).get("scale");
								
								if(i!=listmap.size()-1)
								{
									value[0]+=",";
									value[1]+=",";
									value[2]+=",";
								}
                        	} 
                    		ValueManage ValueManage = new ValueManage();
                    		Log.d("DOUBLE", value[2]);
                    		// Pie slices are the scale values, matched by position to the titles
                    		// in value[0].
                    		yvalue=ValueManage.getdouble(value[2]);
						}
						
						else {
							
							getValue="";
							
							yvalue=new double[]{0,0,0,0};
						}
						timepie();
					}
                    else {
                    	// Duration bar branch: value[0] holds the labels and value[1] the counts
                    	// that become bar heights.
                    	if (getValue.indexOf(";")>0) {
							
							value=getValue.split(";");
							
							yvalue=vm.getdouble(value[1]);
						}
						else {
							
							getValue="";
						
							xvalue=new double[]{0};
							yvalue=new double[]{0};
						}
						timebar();
					}
				} else {
					// Reached only when getValue is empty: a thrown error, a timeout, or an empty
					// reply.
					Toast.makeText(ChartException.this,
							"服务器获取数据失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Checked once at creation; if the device is locked, System.exit ends the whole process.
		TimerTasker.keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if (TimerTasker.keyguardManager.inKeyguardRestrictedInputMode()) {
			System.exit(0);      
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Records the time of every touch in the shared static field before normal dispatch.
		TimerTasker.mLastActionTime = System.currentTimeMillis();	    
		return super.dispatchTouchEvent( ev );
	}	
	
	//异常按次数统计
	private void counttable()
	{
		// Renders getValue, rows split by ';' and cells by ',', as a list-backed table under a
		// three-column header.
		extitle.setText("异常按次数统计表格");
		
		ArrayList<TableAdapter.TableRow> data=new ArrayList<TableAdapter.TableRow>();
		TableManageChart tmc=new TableManageChart();
		// The ';' split yields one string per row; TableGet then splits each row by ',' into
		// cells.
		data2=tmc.GetList(getValue, ";");
		width=this.getWindowManager().getDefaultDisplay().getWidth();
		// 35 and the comma-separated header are passed straight to TableGet along with the screen
		// width.
		data=tmc.TableGet(width, 35, "异常描述,异常数量,所占比例", ",", data2, ",");

		tableAdapter = new TableAdapter(this, data);
		
		ll.setVisibility(View.GONE);
		lltable.setVisibility(View.VISIBLE);
		lv=(ListView)findViewById(R.id.lv_chart_ex_table);
		lv.setAdapter(tableAdapter);
	}
	
	//异常按次数统计
	private void countpareto()
	{
		// Draws count bars (yvalue) and the cumulative percentage line (xvalue) over the category
		// labels.
		extitle.setText("异常按次数统计柏拉图");
		ParetoChartView paretoview=new ParetoChartView();
		paretoview.setAppTitle("柏拉图");
		paretoview.setColTitle("数量");
		paretoview.setLineTitle("累计比率");
		paretoview.setxText(labels);
		paretoview.setColDate(yvalue);
		paretoview.setLineDate(xvalue);
		View view=paretoview.getView(ChartException.this);
		ll.setVisibility(View.VISIBLE);
		lltable.setVisibility(View.GONE);
		// The old chart view is removed first so repeated queries replace the chart instead of
		// stacking it.
		ll.removeAllViews();
		ll.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}


	
	//异常按次数统计
	private void countpie()
	{
		// Slice values come from yvalue; labels come from the reply, or from five fixed categories
		// when nothing was parsed.
		extitle.setText("异常按次数统计饼图");
		PieChart pc = new PieChart();
		// Five colours match the five default categories and the five zero slices used when data
		// is missing.
		int[] colors = new int[] { Color.BLUE, Color.GREEN, Color.MAGENTA, Color.YELLOW, Color.GRAY };
		if (getValue.trim()!="") {
			labels=value[0].split(",");
		}
		else {
			// The default list has five entries, matching the five-element zero array set in the
			// pie branch.
			labels=new String[]{"质量","物料","技术","过程质量","工艺"};
		}
		DefaultRenderer renderer = pc.buildCategoryRenderer(colors,"");
		
		GraphicalView chartView = ChartFactory.getPieChartView(
				ChartException.this, 
				pc.buildCategoryDataset("", labels, yvalue), renderer);
		ll.setVisibility(View.VISIBLE);
		lltable.setVisibility(View.GONE);
		ll.removeAllViews();
		ll.addView(chartView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
	}
	
	//异常按时长区间统计
	private void timepie()
	{
		// Same drawing path as countpie, but with four colours and four duration-bucket labels as
		// the fallback.
		extitle.setText("异常时长统计");
		PieChart pc = new PieChart();
		int[] colors = new int[] { Color.BLUE, Color.GREEN, Color.MAGENTA, Color.GRAY };
		if (getValue.trim()!="") {
			labels=value[0].split(",");
		}
		else {
			labels=new String[]{"0-2小时","2-4小时","4-8小时","8小时以上"};
		}
		DefaultRenderer renderer = pc.buildCategoryRenderer(colors,"");
		
		GraphicalView chartView = ChartFactory.getPieChartView(
				ChartException.this, 
				pc.buildCategoryDataset("", labels, yvalue), renderer);
		ll.setVisibility(View.VISIBLE);
		lltable.setVisibility(View.GONE);
		ll.removeAllViews();
		ll.addView(chartView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
	}
	
	//异常按时长统计
	private void timebar()
	{
		//设置X轴标签
		if (getValue.trim()!="") {
			// The labels come from the reply only when data was parsed; otherwise a single empty
			// label is used.
			labels=value[0].split(",");
			// The bars are placed at x = 0..n-1, so bar i lines up with labels[i].
			xvalue=new double[yvalue.length];
			for (int i = 0; i < yvalue.length; i++) {
				xvalue[i]=i;
			}
		}
		else {
			labels=new String[]{""};
		}
		String a="";
		// type holds the first character of the chosen duration option, so the title names that
		// duration.
		a="异常按时长"+type+"小时统计";
		extitle.setText(a);
		BarChart bc = new BarChart();
		
		//设置柱状图数据
		XYMultipleSeriesDataset dataset = bc.buildDataset("异常类型", xvalue, yvalue);
			
		//设置柱状图颜色及样式
		XYMultipleSeriesRenderer renderer = bc.buildRenderer(Color.BLUE,PointStyle.CIRCLE, true,xvalue,labels,0.1);
		//设置XY轴的title
		bc.setChartSettings(renderer, "", "","时长", -1.0, 7.0, vm.getmindouble(yvalue), vm.getmaxdouble(yvalue), Color.BLACK, Color.BLUE, -12);
			
		// Rebuilt on every query; the y range passed above spans the minimum to the maximum of the
		// bar heights.
		GraphicalView chartView = ChartFactory.getBarChartView(ChartException.this, dataset, renderer, Type.DEFAULT);
		
		ll.setVisibility(View.VISIBLE);
		lltable.setVisibility(View.GONE);
		ll.removeAllViews();
		ll.addView(chartView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
	}
	
	/**
	 * Called by showDialog only the first time for each id; afterwards Android reuses the cached
	 * dialog, so these initial dates apply only once.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		
		if (id == R.id.chartexception_SDate) {
			return new DatePickerDialog(this, new MyOnDateSetListener(id), mYear, mMonth,mDay);			
		}
		if (id == R.id.chartexception_EDate) {
			return new DatePickerDialog(this, new MyOnDateSetListener(id), mYear, mMonth,mDay);			
		}
		
		// Any other id gets no dialog.
		return null;
	}

		
		
		
	/**
	 * Opens the chart list without finishing this activity, so it stays on the back stack.
	 */
	private class BackOnclick implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent myIntent = new Intent(ChartException.this,ChartList.class);
			startActivity(myIntent);
		}
	}
	
	
	/**
	 * Header spinner handler: it shows the picked item's text, copies it to the title button and
	 * loads the matching type list.
	 */
	private class SpinnerXMLSelectedListener implements OnItemSelectedListener 
	{

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		Toast.makeText(ChartException.this, adapterspinner.getItem(position).toString(), Toast.LENGTH_SHORT).show();
		// The sure handler reads the mode from the title button, as after the pop-up menu.
		btnTitle.setText(adapterspinner.getItem(position).toString());
        // Any item other than "按次数" selects the duration list.
        if (adapterspinner.getItem(position).toString().equals("按次数")) {
			spType.setAdapter(adapterspCountType);
		}
        else {
			spType.setAdapter(adapterspTimeType);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	}
	
	OnItemClickListener popmenuItemClickListener=new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the by-count mode and position 1 the by-duration mode; other positions
			// only dismiss the menu.
			if (position==0) {
				spType.setAdapter(adapterspCountType);
				btnTitle.setText("按次数");
			}
			else if (position==1) {
				spType.setAdapter(adapterspTimeType);
				btnTitle.setText("按时长");
			}
			popMenu.dismiss();
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.task_list, menu);
		return true;
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// MenuManage handles the item first; the branches below then act on the same item as well.
		MenuManage mm=new MenuManage();
		mm.tasklist(item,ChartException.this);
		int id = item.getItemId();
		// Switching user opens the login screen without finishing this activity.
		if (id == R.id.action_task_change) {
			Intent myIntent = new Intent(this,Login.class);
			startActivity(myIntent);
		}
		//跳转菜单
		else if (id==R.id.action_task_menu) {
			Intent break_intent = new Intent(this,MenuShow.class);
			startActivity(break_intent);
		}
		else if (id==R.id.action_task_back) {
			Intent myIntent = new Intent(this,ChartList.class);
			startActivity(myIntent);
			finish();
		}
		else if(id==R.id.action_task_out){
			// ActivityCollector.finishAll runs first, then SysApplication.exit.
			SysApplication myappap=new SysApplication();
			//隐藏所有窗口 退出应用
			ActivityCollector.finishAll();
			myappap.exit();
		}
		return true;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first, non-repeated back press opens the chart list and consumes the event; this
		// activity is not finished.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent myIntent = new Intent(this,ChartList.class);
			startActivity(myIntent);
	            return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_HOME) {
    		// Home is handled by launching the launcher's main intent in a new task and consuming
    		// the key.
    		Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	    i.addCategory(Intent.CATEGORY_HOME);
    	    startActivity(i);
        	return true;
    	}
		return super.onKeyDown(keyCode, event);
	}
}
