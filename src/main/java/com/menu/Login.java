/*
 * Login screen. It first checks that both fields are filled, then sends the user name and password
 * to the server's UserLogin call on a worker thread and waits up to UserInfo.time for the reply.
 * If the JSON reply has a Flag of "true", the static UserInfo fields are filled and MenuShow
 * replaces this screen. Any other reply shows its Describe text, and an empty reply shows a
 * connection failure.
 */
package com.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Exception.MESMobileBase.R;
import com.Lorvetro.DAO.ConnectServer;
import com.Lorvetro.DAO.MenuManage;
import com.Lorvetro.DAO.ShowToastUtils;
import com.Lorvetro.DAO.SysApplication;
import com.Lorvetro.DAO.TimerTasker;
import com.Lorvetro.DAO.UserInfo;
import com.util.ActivityCollector;
import com.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class Login extends Activity {
	private EditText userNameText, passwordText;
	/**
	 * The worker thread writes this field and the UI thread reads it after the join. It is cleared
	 * before each attempt so that an earlier reply is not taken for the current one.
	 */
	private String getValue = "";
	private Thread newThread = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//更改主题
		setTheme(R.style.CustomTheme);
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);//集合activity
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//添加自定义标题
		setContentView(R.layout.activity_login);//登录页面
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		SysApplication.getInstance().addActivity(this);
		((TextView) findViewById(R.id.title_Titletext)).setText("用户登录");
		// The login screen is the first one, so there is nothing to go back to.
		findViewById(R.id.title_TitleBackBtn).setVisibility(View.GONE);
		userNameText = (EditText) findViewById(R.id.login_userName);
		passwordText = (EditText) findViewById(R.id.login_password);
		Button btnLogin = (Button) findViewById(R.id.login_btnLogin);
		btnLogin.setOnClickListener(new LoginOnclick());
	}

	//登录
	private class LoginOnclick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// The user name is trimmed, but the password is taken exactly as typed, including any
			// spaces.
			final String userName = userNameText.getText().toString().trim();
			final String password = passwordText.getText().toString();
			if (userName.equals("") || password.equals("")) {
				ShowToastUtils.showToast(Login.this, "请输入用户名和密码", Toast.LENGTH_SHORT);
				return;
			}
			getValue = "";
			newThread = new Thread() {
				public void run() {
					ConnectServer cs = new ConnectServer();
					Map<String, String> map = new HashMap<String, String>();
					map.put("userName", userName);
					map.put("password", password);
					getValue = cs.Returnvalue("UserLogin", map);
				}
			};
			newThread.start();
			try {
				// The join blocks the UI thread for at most UserInfo.time. The interrupt
				// afterwards is sent to a request that may still be running. If getValue is still
				// empty at that point, the attempt counts as no reply.
				newThread.join(UserInfo.time);
			} catch (InterruptedException e) {
			}
			newThread.interrupt();
			if (getValue.length() < 1) {
				ShowToastUtils.showToast(Login.this, "服务器连接失败", Toast.LENGTH_SHORT);
				return;
			}
			// A reply that cannot be parsed becomes an empty map. Flag is then missing, so the
			// reply is handled as a refusal.
			Map<String, String> map = JsonUtil.json2Map(getValue);
			if ("true".equals(map.get("Flag"))) {
				// Both userid and userName take the name as typed, while the display name from the
				// server goes to UserName, with a capital U.
				UserInfo.userid = userName;
				UserInfo.userName = userName;
				UserInfo.userPass = password;
				UserInfo.UserUUID = map.get("UserUUID");
				UserInfo.UserName = map.get("UserName");
				UserInfo.UserCard = map.get("UserCard");
				UserInfo.companyid = map.get("CompanyId");
				// finish removes the login screen from the back stack after the menu has been
				// started.
				startActivity(new Intent(Login.this, MenuShow.class));
				finish();
			} else {
				ShowToastUtils.showToast(Login.this, map.get("Describe"), Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Refreshes the idle timestamp on every touch, in the same way as the other screens.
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
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		new MenuManage().login(item, this);
		return true;
	}
}
