/*
 * Shows one exception record that the launching screen passes in as a comma-separated "value"
 * extra, with a "type" extra that decides which action button, if any, is offered. onCreate splits
 * the value into the screen's text views and keeps the record ID. The action button opens a
 * confirmation dialog that echoes those views; on confirm, a background thread sends the user UUID
 * and ID to a server method chosen by type. The UI thread then joins that thread for a bounded
 * time, reads the shared volatile reply string, parses it as JSON, and either opens
 * ExceptionNoclose or shows the returned description.
 */
package com.exception;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.Exception.MESMobileBase.R;
import com.Lorvetro.DAO.ConnectServer;
import com.Lorvetro.DAO.MenuManage;
import com.Lorvetro.DAO.SysApplication;
import com.Lorvetro.DAO.TimerTasker;
import com.Lorvetro.DAO.UserInfo;
import com.menu.Login;
import com.menu.MenuShow;
import com.util.ActivityCollector;
import com.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class ExceptionCheckDetail extends Activity {
	private TextView taskid,procseq,eventdesc,state,mapNO,meno,crdate,Proccode,ProcName,user,tvTitle,closedate;
	private Button btnBack,close;
	private Thread newThread;
	/**
	 * Reply text written by the request thread and read by the UI thread after the join. It is
	 * volatile so the UI thread sees the worker's write, and it is reset to empty before each
	 * request so that an unanswered request reads as length zero.
	 */
	private volatile String getvalueString="";
	private ScrollView hzscrol=null;
	private LinearLayout linear=null;
	private int width=0;
	/**
	 * ID comes from the eleventh comma-separated field of the value extra and is sent as "id".
	 * typeNum and returnvalues are only passed on to ExceptionNoclose.
	 */
	private String ID,userID="",type="",typeNum,value="",CloseDate="";
	private boolean returnvalues=true;
	private Map<String, String> exceptionInfoMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.CustomTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		ActivityCollector.addActivity(this);
		setContentView(R.layout.activity_exception_check_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		SysApplication.getInstance().addActivity(this);
		tvTitle = (TextView) findViewById(R.id.title_Titletext);
		tvTitle.setText("异常详细");
		btnBack = (Button) findViewById(R.id.title_TitleBackBtn);
		btnBack.setOnClickListener(new BackOnclick());
		Intent intent=getIntent();
		userID=UserInfo.UserUUID;
		type=intent.getStringExtra("type");
		typeNum=intent.getStringExtra("typeNum");
		value=intent.getStringExtra("value");
		CloseDate=intent.getStringExtra("CloseDate");
		hzscrol=(ScrollView) findViewById(R.id.exception_detail_Scroll);
		close=(Button) findViewById(R.id.exception_detail_btnclose);
		linear=(LinearLayout) findViewById(R.id.exception_detail_linnear);
		closedate=(TextView) findViewById(R.id.exception_detail_closedate);
		WindowManager w = this.getWindowManager();
		width= this.getWindowManager().getDefaultDisplay().getWidth();
		int height= w.getDefaultDisplay().getHeight();
		// For the pending type, the scroll area takes 75% of the screen height (for example, 600
		// px of an 800 px display), the close button is made visible with the "完成处理" label, and
		// the linear layout is hidden. The unclosed type does the same with the "关闭" label. The
		// processed type only resizes and hides, leaving the button's visibility as the layout
		// sets it.
		if(type.equals("我的待处理")){
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) hzscrol.getLayoutParams(); 
			linearParams.height = (int)(height*0.75);
			hzscrol.setLayoutParams(linearParams);
			close.setVisibility(Button.VISIBLE);
			linear.setVisibility(LinearLayout.INVISIBLE);
			close.setText("完成处理");
		}
		if(type.equals("我的已处理")){
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) hzscrol.getLayoutParams(); 
			linearParams.height = (int)(height*0.75);
			hzscrol.setLayoutParams(linearParams);
			linear.setVisibility(LinearLayout.INVISIBLE);
		}
		if(type.equals("我的未关闭异常")){
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) hzscrol.getLayoutParams(); 
			linearParams.height = (int)(height*0.75);
			hzscrol.setLayoutParams(linearParams);
			close.setVisibility(Button.VISIBLE);
			linear.setVisibility(LinearLayout.INVISIBLE);
			close.setText("关闭");
		}
		taskid=(TextView) findViewById(R.id.exception_detail_Taskid);
		procseq=(TextView) findViewById(R.id.exception_detail_Procseq);
		eventdesc=(TextView) findViewById(R.id.exception_detail_EventDesc);
		state=(TextView) findViewById(R.id.exception_detail_state);
		mapNO=(TextView) findViewById(R.id.exception_detail_mapNO);
		meno=(TextView) findViewById(R.id.exception_detail_meno);
		crdate=(TextView) findViewById(R.id.exception_detail_crdate);
		Proccode=(TextView) findViewById(R.id.exception_detail_Proccode);
		ProcName=(TextView) findViewById(R.id.exception_detail_ProcName);
		user=(TextView) findViewById(R.id.exception_detail_user);
		// value must hold at least eleven fields after split. Indexes 0–2 and 4–9 fill the text
		// views, index 3 is not shown because the state view displays the type, and index 10
		// becomes ID. Because split drops trailing empty fields, "a,b,...,," can yield fewer than
		// eleven, and any shortfall throws ArrayIndexOutOfBoundsException here.
		String[] arrary=value.split(",");
		taskid.setText(arrary[0]);
		procseq.setText(arrary[1]);
		eventdesc.setText(arrary[2]);
		state.setText(type);
		mapNO.setText(arrary[4]);
		meno.setText(arrary[5]);
		crdate.setText(arrary[6]);
		Proccode.setText(arrary[7]);
		ProcName.setText(arrary[8]);
		user.setText(arrary[9]);
		ID=arrary[10];
		closedate.setText(CloseDate);
		close.setOnClickListener(new closed());
		// Stores the keyguard manager in TimerTasker's static field. If the device is currently in
		// restricted input mode (locked), the whole process exits at once instead of showing the
		// screen.
		TimerTasker.keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if (TimerTasker.keyguardManager.inKeyguardRestrictedInputMode()) {
			System.exit(0);
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each touch records the current time in TimerTasker.mLastActionTime before normal
		// dispatch, so touches on this screen count as user activity there.
		TimerTasker.mLastActionTime = System.currentTimeMillis();
		return super.dispatchTouchEvent(ev);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this screen from ActivityCollector, matching the addActivity call in onCreate.
		ActivityCollector.removeActivity(this);
	}
	private class BackOnclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			finish();
		}
	}
	private class closed implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			// The confirmation text is built from whatever the views currently show. The
			// close-time line is added only when the close-date view is non-empty.
			AlertDialog.Builder builder = new AlertDialog.Builder(ExceptionCheckDetail.this);
			builder.setTitle("请确认数据！");
			if(!closedate.getText().toString().equals("")&&closedate.getText().toString()!=null){
				builder.setMessage("处理人员:	"+UserInfo.UserName+"\n"+"事件ID:	"+ID+"\n"+"任务号:	"+taskid.getText().toString()+"\n"+
						"工序号:	"+procseq.getText().toString()+"\n"+"异常类型:	"+eventdesc.getText().toString()+"\n"+
						"异常状态:	"+state.getText().toString()+"\n"+"产品编号:	"+mapNO.getText().toString()+"\n"+
						"产品名称:	"+meno.getText().toString()+"\n"+"申报时间:	"+crdate.getText().toString()+"\n"+
						"工位编号:	"+Proccode.getText().toString()+"\n"+"工位名称:	"+ProcName.getText().toString()+"\n"+
						"关闭时间:	"+closedate.getText().toString());
			}else{
				builder.setMessage("处理人员:	"+UserInfo.UserName+"\n"+"事件ID:	"+ID+"\n"+"任务号:	"+taskid.getText().toString()+"\n"+
						"工序号:	"+procseq.getText().toString()+"\n"+"异常类型:	"+eventdesc.getText().toString()+"\n"+
						"异常状态:	"+state.getText().toString()+"\n"+"产品编号:	"+mapNO.getText().toString()+"\n"+
						"产品名称:	"+meno.getText().toString()+"\n"+"申报时间:	"+crdate.getText().toString()+"\n"+
						"工位编号:	"+Proccode.getText().toString()+"\n"+"工位名称:	"+ProcName.getText().toString());
			}
		
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The worker sends userId and id to "ExceptionManage" for the pending type or
					// "ExceptionClose" for the unclosed type; any other type leaves the method
					// name as an empty string. A thrown exception is shown as a toast posted back
					// to the UI thread and leaves getvalueString empty.
					newThread=new Thread(){
						@Override
						public void run() {
							ConnectServer cst = new ConnectServer();
							Map<String, String> exceptionMap = new HashMap<String, String>();
							exceptionMap.put("userId", UserInfo.UserUUID);
							exceptionMap.put("id", ID);
							try {
								String mThGetData = new String();
								mThGetData = type.equals("我的待处理")?"ExceptionManage":mThGetData;
								mThGetData = type.equals("我的未关闭异常")?"ExceptionClose":mThGetData;
								getvalueString=cst.Returnvalue(mThGetData,exceptionMap);
							} catch (final Exception e) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(ExceptionCheckDetail.this, e.getMessage(), 49).show();
									}
								});
							}
						};
					};
					// Cleared just before start so that a reply stored by an earlier confirmation
					// is not read as this one's.
					getvalueString="";
					newThread.start();
					try {
						// The UI thread waits at most UserInfo.time ms for the request; after
						// that, the thread is interrupted and whatever getvalueString holds is
						// used (empty when the reply is late).
						newThread.join(UserInfo.time);
					} catch (InterruptedException e) {
					}
					// Signals the worker once the wait ends. A reply that arrives later can still
					// be written to getvalueString, but it is not read here and is cleared by the
					// next confirmation.
					newThread.interrupt();
					if(getvalueString.length()>0){
						Map<String, String> mapRe =JsonUtil.json2Map(getvalueString);
						// A Flag of "true" shows the type's success text and opens
						// ExceptionNoclose with the userID, Type, TypeNum and returnvalues extras,
						// while this screen stays beneath it. Any other Flag shows the server's
						// Describe text.
						if(mapRe.get("Flag").equals("true")){
							String mStrtext = new String();
							mStrtext = type.equals("我的待处理")?"异常处理成功":mStrtext;
							mStrtext = type.equals("我的未关闭异常")?"异常关闭成功":mStrtext;
							Toast.makeText(ExceptionCheckDetail.this, mStrtext, 49).show();
							Intent intent=new Intent(ExceptionCheckDetail.this,ExceptionNoclose.class);
							intent.putExtra("userID", userID);
							intent.putExtra("Type", type);
							intent.putExtra("TypeNum", typeNum);
							intent.putExtra("returnvalues", returnvalues);
							startActivity(intent);
						}else{
							Toast.makeText(ExceptionCheckDetail.this, mapRe.get("Describe"), 49).show();
						}
					}else{
						// An empty reply covers a thrown request, no reply, or a reply that missed
						// the wait; all of these are reported as a connection failure.
						Toast.makeText(ExceptionCheckDetail.this, "服务器连接失败", 49).show();
					}
				}
			});
			builder.setNegativeButton("返回", null);
			builder.create();
			builder.show();
		}
		
	}
	//menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.task_list, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// MenuManage.tasklist sees every selected item first. The id checks below then open Login
		// or MenuShow with FLAG_ACTIVITY_CLEAR_TOP, finish this screen, or finish all collected
		// activities and exit through SysApplication.
		new MenuManage().tasklist(item, ExceptionCheckDetail.this);
		int id = item.getItemId();
		if(id == R.id.action_task_change){
			Intent intent=new Intent(ExceptionCheckDetail.this,Login .class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else if(id == R.id.action_task_menu){
			Intent intent=new Intent(ExceptionCheckDetail.this,MenuShow.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else if(id == R.id.action_task_back){
			finish();
		}else if(id == R.id.action_task_out){
			SysApplication temp=new SysApplication();
			ActivityCollector.finishAll();
			temp.exit();
		}
		return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {    
	    //按下的如果是BACK，同时没有重复
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	// Only an initial Back press (repeat count zero) finishes the screen. A held,
	    	// repeating Back falls through to the default handling.
	    	finish();
	    	return true;
	    }else if(keyCode == KeyEvent.KEYCODE_HOME){
	    	// Home is handled by starting the launcher's home intent in a new task; this screen is
	    	// not finished.
	    	Intent home=new Intent(Intent.ACTION_MAIN);
	    	home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
			return true;
	    }else {
	    	return super.onKeyDown(keyCode, event);
		}
	}
}
