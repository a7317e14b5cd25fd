/*
 * An activity that shows a titled list of labels and opens the matching screen class when a row is
 * clicked. Subclasses change its content by assigning the fields in their constructors, or change
 * its behaviour by overriding open and back. It registers itself with ActivityCollector and
 * SysApplication, and it refreshes the idle timer's timestamp on every touch. The title back
 * button and the hardware back key both go to back, which returns to MenuShow.
 */
package com.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.Exception.MESMobileBase.R;
import com.Lorvetro.DAO.MenuManage;
import com.Lorvetro.DAO.SysApplication;
import com.Lorvetro.DAO.TimerTasker;
import com.exception.ExceptionAccept;
import com.exception.ExceptionMaintain;
import com.exception.ExceptionReport;
import com.exception.ExceptionSignInTask;
import com.exception.ExceptionStaff;
import com.util.ActivityCollector;

/** 快速反应: the exception screens; ChartList and ExceptionReport are lists of the same kind. */
public class ExceptionList extends Activity {
	/**
	 * These fields are read in onCreate, so a subclass must assign them in its constructor for
	 * them to take effect.
	 */
	protected String title = "快速反应";
	/** Row i opens screens[i]. */
	protected String[] labels = { "异常申报", "异常处理", "处理人签到", "异常维护", "异常验收" };
	protected Class<?>[] screens = { ExceptionReport.class, ExceptionStaff.class, ExceptionSignInTask.class,
			ExceptionMaintain.class, ExceptionAccept.class };

	/**
	 * The theme must be set before super.onCreate, and the custom title feature must be requested
	 * before setContentView, or the window refuses it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		//更改主题
		setTheme(R.style.CustomTheme);
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);//集合activity
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//添加自定义标题
		setContentView(R.layout.activity_task_list);
		// The title text and the back button that are looked up below exist only after the custom
		// title layout is set here.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		SysApplication.getInstance().addActivity(this);
		((TextView) findViewById(R.id.title_Titletext)).setText(title);
		((Button) findViewById(R.id.title_TitleBackBtn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				back();
			}
		});
		ListView listView = (ListView) findViewById(R.id.task_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
				open(i);
			}
		});
	}

	protected void open(int i) {
		// The row position indexes screens directly.
		startActivity(new Intent(this, screens[i]));
	}

	protected void back() {
		startActivity(new Intent(this, MenuShow.class));
		finish();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each touch on this screen pushes back TimerTasker's idle exit, because it refreshes the
		// shared timestamp before the event is delivered.
		TimerTasker.mLastActionTime = System.currentTimeMillis();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.task_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// MenuManage handles the item first. After that, 切换账户 opens Login without finishing this
		// screen, while back and menu return to MenuShow and finish it. Every item is reported as
		// handled.
		new MenuManage().tasklist(item, this);
		int id = item.getItemId();
		if (id == R.id.action_task_change) {
			//切换账户
			startActivity(new Intent(this, Login.class));
		} else if (id == R.id.action_task_back || id == R.id.action_task_menu) {
			startActivity(new Intent(this, MenuShow.class));
			finish();
		}
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled here. The repeats of a held key fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
