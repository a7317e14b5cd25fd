/*
 * Loads the plan list for the user's company as soon as the screen is created, and shows each plan
 * as a table row built from its TaskId, Procno and ProcSeq. onCreate starts a worker thread that
 * calls the ChartPlanList service with first-page paging. The UI thread then waits on that thread
 * for up to UserInfo.time and parses getvalueString into listmap and the table. listmap keeps the
 * parsed records so a tapped data row can look up its TaskId and open ChartPlancheckDetail with
 * it. The back key, title button and options menu lead to other screens.
 */
package com.melrino;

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
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 计划进度查询
 */
public class ChartPlancheck extends Activity {
	
	private TextView tvTitle;
	
	private Button btnBack;
	
	ListView lv;
	
	/**
	 * Parsed records, in the same order as the data rows of the table. The row at list position p
	 * is the record at index p-1.
	 */
	List<Map<String, String>> listmap;
	
	private TableAdapter tableAdapter;
	
	private Thread newThread;
	
	private List<String> data2 = null;
	
	private HorizontalScrollView hzscrol = null;
	
	/**
	 * Written by the worker thread and read on the UI thread after join. It is volatile so a write
	 * is visible even if join returned on its timeout.
	 */
	private volatile String getvalueString=""; //总查询获得的数据 
	
	private String[] manageValue=null;
	
    private Button GetPlan;
	
	private int Flag = -1;
	
    /**
     * Screen width in pixels, passed as the first argument of TableManage.TableGet.
     */
    private int width=0;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setTheme(R.style.CustomTheme);
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.setContentView(R.layout.activity_chart_plancheck);
        //找到自己定义的标题
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        SysApplication.getInstance().addActivity(this);
        tvTitle=(TextView)this.findViewById(R.id.title_Titletext);
        tvTitle.setText("进度查询");
        btnBack = (Button) this.findViewById(R.id.title_TitleBackBtn);//找到标题返回按钮
        
        btnBack.setOnClickListener(new BackOnclick());
        
        hzscrol = (HorizontalScrollView) this
				.findViewById(R.id.chartplancheck_ScrollView);// 表格可拖动的载体
		// 获取屏幕尺寸信息
		width = getWindowManager().getDefaultDisplay().getWidth();
				
		LinearLayout.LayoutParams paramslist = (LinearLayout.LayoutParams) hzscrol
							.getLayoutParams();
		hzscrol.setLayoutParams(paramslist);
		//屏幕加载显示所有计划信息
		newThread = new Thread() {
			public void run() {
				ConnectServer ct = new ConnectServer();
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("companyId",UserInfo.companyid);
				paramMap.put("pageNo", "1");
				paramMap.put("pageNum", "10");
				try {
					getvalueString = ct.Returnvalue("ChartPlanList", paramMap);
				} catch (final Exception ex) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(ChartPlancheck.this, ex.getMessage(),
									49).show();
						}
					});
				}
			}
		};
		// The UI thread blocks here until the request ends or UserInfo.time passes. Whatever
		// getvalueString holds at that moment is what gets parsed.
		newThread.start();
		try {
			newThread.join(UserInfo.time);
		} catch (InterruptedException e1) {
		}
		newThread.interrupt();
		
		lv = (ListView) findViewById(R.id.chartplancheck_listView);
		TableManage m=new TableManage();
		//得到成功后台获得的值
		Map<String, String> totalMap= JsonUtil.json2Map(getvalueString);
		// A length over 1 counts as a reply. If the request failed or has not written yet, the
		// field is still empty and the network-failure toast is shown.
		if(getvalueString.length()>1){//服务返回true
			if("true".equals(totalMap.get("Flag"))){
				// A Count of "0" means the call worked but found nothing, so only a toast is shown
				// and no adapter is set.
				if((totalMap.get("Count")).equals("0")){
					Toast.makeText(ChartPlancheck.this, "暂时没有找到相关数据", Toast.LENGTH_SHORT).show();
				}
				else{
					listmap=JsonUtil.json2ListMap(totalMap.get("ValueList"));
					List<String> listid=new ArrayList<String>();
					// Each record becomes a comma-joined line of TaskId, Procno and ProcSeq, in
					// header order. For example, T1, 5 and 2 give T1,5,2.
					for (int i = 0; i < listmap.size(); i++) {
						Map<String, String> map = listmap.get(i);
						listid.add(map.get("TaskId")+","
								+map.get("Procno")+","
								+map.get("ProcSeq"));
					}
					data2=m.GetList(getvalueString, ";");
					ArrayList<TableAdapter.TableRow> datatable = m.TableGet(width, 35, "订单号;工位;工序", ";", listid, ",");
					tableAdapter=new TableAdapter(ChartPlancheck.this,datatable);
					lv.setAdapter(tableAdapter);
					lv.setOnItemClickListener(new ItemClickEvent()); //响应列表间点击事件												
				}
			}else{
				// On a Flag other than true, the service's own Describe text is shown and the
				// stored reply is cleared.
				Toast.makeText(ChartPlancheck.this, totalMap.get("Describe") , Toast.LENGTH_SHORT).show();
				getvalueString="";
			}
		}else{
			Toast.makeText(ChartPlancheck.this, "服务器连接失败,请检查网络" , Toast.LENGTH_SHORT).show();
		}
 }


	
	
	 @Override
		protected void onDestroy() {
			super.onDestroy();
			ActivityCollector.removeActivity(this);
		}
	 
	 /**
	  * 将返回的字符串划分为对应的键值对
	  * @param t
	  * @return
	  */
	 private List<Map<String, String>> GetList(String t){
		 // Splits the text on ; and wraps each piece in its own one-entry map, keyed by its
		 // 1-based position. For example, "a;b" gives [{1=a}, {2=b}].
		 List<Map<String, String>> listmap=new ArrayList<Map<String, String>>();
		 String[] tmp=t.split(";");
		 int i=0;
		 while(i<tmp.length){
			 Map<String, String> map=new HashMap<String, String>();
			 map.put(String.valueOf(i+1), tmp[i]);
			 listmap.add(map);
			 i++;
		 }
		return listmap;		 
	 }
	 

	 public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.task_list, menu);
			return true;
		}
		
		public boolean onOptionsItemSelected(MenuItem item){
			MenuManage  menu = new MenuManage();
			menu.tasklist(item, ChartPlancheck.this);
			// Handle item selection
			switch (item.getItemId()) {
			case R.id.action_task_change://更改按钮
				Intent intent1 = new Intent(ChartPlancheck.this, Login.class);
				startActivity(intent1);
				break;
			case R.id.action_task_menu://菜单按钮
				Intent intent2 = new Intent(ChartPlancheck.this, MenuShow.class);
				startActivity(intent2);
				break;
			case R.id.action_task_back://返回按钮
				// The back item opens the chart list and also finishes this screen. The change and
				// menu items leave it on the stack.
				Intent intent3 = new Intent(ChartPlancheck.this, ChartList.class);
				startActivity(intent3);
				finish();
				break;
			case R.id.action_task_out://退出按钮
				SysApplication application = new SysApplication();
				// Finishes every activity registered with ActivityCollector, then calls exit on a
				// new SysApplication.
				ActivityCollector.finishAll();
				application.exit();
				break;
			default:
				break;
			}
			return true;
		}
		
		public boolean onKeyDown(int keyCode, KeyEvent event) {

		    // The first back press opens the chart list without finishing. Repeats from a held key
		    // fall through to the default handling.
		    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount()== 0) {
		    	Intent intent = new Intent(ChartPlancheck.this, ChartList.class);
				startActivity(intent);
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
		
		/*
	     * 适配器响应事件
	     */       
	    class ItemClickEvent implements AdapterView.OnItemClickListener{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//标记选中的item
				tableAdapter.setSelectItem(position); 
				// The position-1 lookup treats list position 0 as the header row passed to
				// TableGet, so only positions above zero open the detail screen.
				if(position>0){
	        		Flag=position;
	        		Intent i= new Intent(ChartPlancheck.this,ChartPlancheckDetail.class);
	        		String taskid = listmap.get(position-1).get("TaskId");
					// Only the TaskId is handed on. The detail screen fetches its own data using
					// it.
					i.putExtra("TaskId", taskid);
					startActivity(i);
	        	}
				//刷新列表显示
				tableAdapter.notifyDataSetInvalidated();
			}
	    }
		
		

		/**
		 * 对按钮的标题按钮事件进行处理（返回按钮）
		 *
		 */
		private class BackOnclick implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChartPlancheck.this, ChartList.class);
				ChartPlancheck.this.startActivity(intent);
			}
		}
}
