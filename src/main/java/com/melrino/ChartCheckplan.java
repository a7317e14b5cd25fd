/*
 * Lets the user pick a start and end date, then fetches completed plan records for that range and
 * lists them in a table. Both date boxes take no typing. A click or gaining focus calls showDialog
 * with the box's view id. onCreateDialog and MyOnDateSetListener then write the chosen yyyy-MM-dd
 * date back into that same box. The confirm button starts a worker thread that calls the
 * ChartGetplancheckall service, while the UI thread waits on it and then parses the shared
 * getvalueString field into table rows. The back key, title button and options menu start other
 * screens.
 */
package com.melrino;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Exception.MESMobileBase.R;
import com.Lorvetro.DAO.ConnectServer;
import com.Lorvetro.DAO.MenuManage;
import com.Lorvetro.DAO.SysApplication;
import com.Lorvetro.DAO.TableAdapter;
import com.Lorvetro.DAO.TableManage;
import com.Lorvetro.DAO.UserInfo;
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

/**
 * 已完成计划进度查询
 */
public class ChartCheckplan extends Activity {
	
	private TextView tvTitle;
	
	private Button btnBack;
	
	//定义根据当前日期选择日期
    private Calendar cdar = Calendar.getInstance();
    /**
     * Year, month and day are read once, when the object is built. The month is zero-based, as
     * Calendar returns it. These fields are not updated anywhere in this class, so every date
     * picker opens on the day the screen was created, not on the date already in the box.
     */
    private int mYear = cdar.get(Calendar.YEAR);
    private int mMonth = cdar.get(Calendar.MONTH);
    private int mDay = cdar.get(Calendar.DAY_OF_MONTH);
	
    private EditText startText;
	private EditText endText;
	private Button sure;
	
	/**
	 * The worker thread writes this field and the UI thread reads it after join. It is volatile so
	 * the UI thread sees the worker's write even when join returns on its timeout rather than on
	 * thread end.
	 */
	private volatile String getvalueString = ""; //所有查询条件获得的数据
	
	private List<String> data2 = null;
	
	private ListView lv;
	private TableAdapter tableAdapter;
	private Thread newThread;
	
	private TextView checkplanTitle;
	
    /**
     * Screen width in pixels, read in onCreate and passed as the first argument of
     * TableManage.TableGet when the table rows are built.
     */
    private int width = 0;
	
	/**
	 * Holds the position of the last tapped row above zero. It stays -1 until such a row is
	 * tapped.
	 */
	private int Flag = -1;
	 @SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState){
		 this.setTheme(R.style.CustomTheme);
	        super.onCreate(savedInstanceState);
	        ActivityCollector.addActivity(this);
	        // The custom title feature has to be requested before setContentView, and
	        // setFeatureInt called after it, or the title layout is not applied.
	        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	        this.setContentView(R.layout.activity_chart_checkplan);
	        //找到自己定义的标题
	        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
	        SysApplication.getInstance().addActivity(this);
	    	width = getWindowManager().getDefaultDisplay().getWidth();
	        tvTitle=(TextView)this.findViewById(R.id.title_Titletext);
	        tvTitle.setText("计划查询");
	        btnBack = (Button) this.findViewById(R.id.title_TitleBackBtn);//找到标题返回按钮
	        
	        btnBack.setOnClickListener(new BackOnclick());
	        
	        startText = (EditText) findViewById(R.id.chartcheckplan_SDate);
	        endText=(EditText) findViewById(R.id.chartcheckplan_EDate);
	        // TYPE_NULL gives the boxes no text input, so their dates come only from the picker
	        // dialogs.
	        startText.setInputType(InputType.TYPE_NULL);
	        endText.setInputType(InputType.TYPE_NULL);
	       
	        sure=(Button) this.findViewById(R.id.chartcheckplan_btnsure);
	        
	        // Each listener stores its box's own view id. That id is the dialog id passed to
	        // showDialog, matched in onCreateDialog, and used by onDateSet to find the box to
	        // fill.
	        startText.setOnClickListener(new MyOnClickListener(startText
					.getId()));	
			endText.setOnClickListener(new MyOnClickListener(endText.getId()));
			
			//设置日期
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// Both boxes start at today's date in the same yyyy-MM-dd form that onDateSet
			// produces, so the request sends one date format either way.
			startText.setText(format.format(new Date()));
			endText.setText(format.format(new Date()));
			
			startText.setOnFocusChangeListener(new MyOnFocusChangeListener(
					startText.getId()));
			endText.setOnFocusChangeListener(new MyOnFocusChangeListener(
					endText.getId()));
	
			checkplanTitle=(TextView) this.findViewById(R.id.TextCheckPlanTitle);
			
			sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new Thread object is made on each click because a Java thread can only be
					// started once.
					newThread=new Thread(){
						public void run()
						{			
							ConnectServer ct=new ConnectServer();
							Map<String,String> paramMap=new HashMap<String, String>();
							paramMap.put("companyId", UserInfo.companyid);
							paramMap.put("userId", UserInfo.UserUUID);
							paramMap.put("SDate", startText.getText().toString());
							paramMap.put("EDate", endText.getText().toString());
							// Paging is fixed at page 1 with 10 entries per page.
							paramMap.put("pageNo", "1");
							paramMap.put("pageNum", "10");
							try
							{
								// On success the raw service text is stored in getvalueString. On
								// an exception the field keeps its cleared value and the exception
								// message is shown in a toast posted to the UI thread.
								getvalueString=ct.Returnvalue("ChartGetplancheckall", paramMap);
								
							}catch(final Exception ex)
							{
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(ChartCheckplan.this, ex.getMessage(), 49).show();
									}
								});
							}							
						}
					};	
					
					getvalueString = "";
					newThread.start();
					// The InterruptedException is swallowed, and the code goes on to parse
					// whatever reply is present.
					try {
						// The UI thread blocks here for up to UserInfo.time while the request
						// runs. The parse below reads whatever getvalueString holds when join
						// returns; it is cleared before each request.
						newThread.join(UserInfo.time);
					} catch (InterruptedException e1) {

					}
					// The interrupt is sent whether or not the request has finished. For a thread
					// that has already ended it has no effect.
					newThread.interrupt();
					//解析后台返回的值
					Map<String, String> totalMap = JsonUtil.json2Map(getvalueString);
					// Rows are built only when the parsed object's Flag equals the text true. Any
					// other Flag value, including a missing one, shows the connection-failed toast
					// and leaves the list as it was.
					if("true".equals(totalMap.get("Flag"))){//服务返回true				
						//转化为Map型
						List<Map<String, String>> listmap=JsonUtil.json2ListMap(totalMap.get("ValueList"));							
						lv = (ListView) findViewById(R.id.chartcheckplan_listView);
						TableManage t=new TableManage();
						List<String> listid=new ArrayList<String>();
						// Each record becomes one comma-joined line of TaskId, ProcCode and
						// ProcSeq, matching the order of the three headers. For example, TaskId
						// T1, ProcCode P2 and ProcSeq 3 give T1,P2,3.
						for (int i = 0; i < listmap.size(); i++) {
							Map<String, String> map = listmap.get(i);
							listid.add(map.get("TaskId")+","
									+map.get("ProcCode")+","
									+map.get("ProcSeq"));
						}
						// The separators passed here, ; for the header and , for the rows, match
						// how the header string and the lines above were joined.
						ArrayList<TableAdapter.TableRow> datatable = t.TableGet(width, 35, "任务号;所在工位;序号", ";", listid, ",");
						tableAdapter = new TableAdapter(ChartCheckplan.this,datatable);
						lv.setAdapter(tableAdapter);
						// Every successful query replaces the previous adapter and click listener
						// with new ones.
						lv.setOnItemClickListener(new ItemClickEvent()); //响应列表间点击事件												
					}else{
						Toast.makeText(ChartCheckplan.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
					}
					
				}
			});
	 }

	 
	   /*
	     * 适配器响应事件
	     */       
	    class ItemClickEvent implements AdapterView.OnItemClickListener
	    {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//标记选中的item
				tableAdapter.setSelectItem(position); 
				// A tap at position 0 only moves the highlight and is not stored in Flag.
				// notifyDataSetInvalidated then makes the list redraw so the new selection shows.
				if(position>0){
	        		Flag=position;
	        	}
				//刷新列表显示
				tableAdapter.notifyDataSetInvalidated();
			}
	    }


	 @Override
		protected void onDestroy() {
			super.onDestroy();
			ActivityCollector.removeActivity(this);
		}

		/**
		 * 对按钮的标题按钮事件进行处理（返回主列表按钮）
		 *
		 */
		private class BackOnclick implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				// Opens the chart list without calling finish, so this screen stays on the back
				// stack.
				Intent intent = new Intent(ChartCheckplan.this, ChartList.class);
				ChartCheckplan.this.startActivity(intent);
			}
		}
		 
		 /**
		  * 时间选择器
		  */
		 private final class MyOnClickListener implements View.OnClickListener {
				private int pointId;

				public MyOnClickListener(int pointId) {
					this.pointId = pointId;
				}

				@Override
				public void onClick(View v) {
					// showDialog builds the dialog through onCreateDialog the first time an id is
					// used, and reuses that dialog afterwards.
					ChartCheckplan.this.showDialog(pointId);
				}
			}
		  private final class MyOnFocusChangeListener implements View.OnFocusChangeListener {
				private int pointId;

				public MyOnFocusChangeListener(int pointId) {
					this.pointId = pointId;
				}

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						ChartCheckplan.this.showDialog(pointId);
					}
				}

			}
		  /**
			 * 定义对日期框点击事件
			 */
			protected Dialog onCreateDialog(int id) {
				// Both ids build the same kind of dialog, but each listener is bound to its own
				// box's id. Any other id gets null.
				if (id == R.id.chartcheckplan_SDate) {
					return new DatePickerDialog(this, new MyOnDateSetListener(id),
							mYear, mMonth, mDay);	
				} else if (id == R.id.chartcheckplan_EDate) {
					return new DatePickerDialog(this, new MyOnDateSetListener(id),
							mYear, mMonth, mDay);
				}
				return null;
			}

			private final class MyOnDateSetListener implements
					DatePickerDialog.OnDateSetListener {
				private int pointId;

				public MyOnDateSetListener(int pointId) {
					this.pointId = pointId;
				}

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
					String month;
					String day;
					// monthOfYear is zero-based, so 0 to 8 become 01 to 09 after adding one. For
					// example, 8 gives 09 and 9 gives 10.
					if (monthOfYear < 9) {
						month = "0" + (monthOfYear + 1);
					} else {
						month = String.valueOf((monthOfYear + 1));
					}
					// Days 1 to 9 get a leading zero, so 7 becomes 07. Together with the month
					// rule this matches the yyyy-MM-dd form set at startup.
					if (dayOfMonth <= 9) {
						day = "0" + dayOfMonth;
					} else {
						day = String.valueOf(dayOfMonth);
					}
					// pointId is the box's view id, so the text goes into the box whose dialog
					// fired.
					EditText editText = (EditText) findViewById(pointId);
					editText.setText(year + "-" + month + "-" + day);
				}
			}
		 
		 public boolean onCreateOptionsMenu(Menu menu) {
				// Inflate the menu; this adds items to the action bar if it is present.
				getMenuInflater().inflate(R.menu.task_list, menu);
				return true;
			}
			
			public boolean onOptionsItemSelected(MenuItem item){
				MenuManage  menu = new MenuManage();
				// The item is first handed to MenuManage.tasklist, and then the switch below also
				// acts on it.
				menu.tasklist(item, ChartCheckplan.this);
				// Handle item selection
				switch (item.getItemId()) {
				case R.id.action_task_change://更改按钮
					Intent intent1 = new Intent(ChartCheckplan.this, Login.class);
					startActivity(intent1);
					break;
				case R.id.action_task_menu://菜单按钮
					Intent intent2 = new Intent(ChartCheckplan.this, MenuShow.class);
					startActivity(intent2);
					break;
				case R.id.action_task_back://返回按钮
					Intent intent3 = new Intent(ChartCheckplan.this, ChartList.class);
					startActivity(intent3);
					// Only the back item finishes this screen. The change and menu items start
					// their screens and leave this one on the stack.
					finish();
					break;
				case R.id.action_task_out://退出按钮
					// Exit finishes every activity registered with ActivityCollector, then calls
					// exit on a new SysApplication.
					SysApplication application = new SysApplication();
					ActivityCollector.finishAll();
					application.exit();
					break;
				default:
					break;
				}
				// Returning true marks every item as handled, including ids the switch does not
				// list.
				return true;
			}
			
			public boolean onKeyDown(int keyCode, KeyEvent event) {

			    // The first back press opens the chart list instead of finishing this screen.
			    // Repeats from a held key fall through to the default handling.
			    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount()== 0) {
			    	Intent intent = new Intent(ChartCheckplan.this, ChartList.class);
					startActivity(intent);
			        return true;
			    }
			    
			    // The home key is handled by starting the launcher in a new task.
			    if (keyCode == KeyEvent.KEYCODE_HOME){
				    Intent intent = new Intent(Intent.ACTION_MAIN);    
				    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
				    intent.addCategory(Intent.CATEGORY_HOME);    
				    startActivity(intent);
				    return true;
			    }
			    return super.onKeyDown(keyCode, event);
			}
}
