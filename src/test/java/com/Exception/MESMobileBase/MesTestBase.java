package com.Exception.MESMobileBase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.Lorvetro.DAO.UserInfo;
import com.menu.Login;

import media.MediaProvider;
import mes.MesServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.net.ServerSocket;

/** Each test gets its own MES stand-in server, which ConnectServer is pointed at. */
@RunWith(RobolectricTestRunner.class)
public abstract class MesTestBase {
	protected MesServer server;
	private ServerSocket silent;
	private int wait;

	@Before
	public void startServer() throws Exception {
		server = new MesServer().start(0);
		System.setProperty("mes.server.url", server.url());
		setUpDevice();
	}

	/** What a device has and Robolectric lacks: mounted external storage and the media provider. */
	static void setUpDevice() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaProvider.class, "media");
	}

	@After
	public void stopServer() throws IOException {
		server.stop();
		System.clearProperty("mes.server.url");
		if (silent != null) {
			silent.close();
			UserInfo.time = wait;
		}
	}

	/** From here on each request reaches a server that never answers; the app waits 300 ms for it. */
	protected void serverStopsAnswering() throws IOException {
		silent = new ServerSocket(0);
		System.setProperty("mes.server.url", "http://127.0.0.1:" + silent.getLocalPort() + "/MesMobilePhone.asmx");
		wait = UserInfo.time;
		UserInfo.time = 300;
	}

	/** Logs in through the launcher screen, as a user does. */
	protected Login login(String user, String password) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.login_userName)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btnLogin).performClick();
		return login;
	}

	protected void loginAsReporter() {
		login("zhangsan", "123456");
	}

	protected void loginAsHandler() {
		login("lisi", "123456");
	}

	protected <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen,
				intent == null ? null : intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen));
		return controller.setup().get();
	}

	/** The screen the activity started last, or null. */
	protected static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String nextScreen(Activity activity) {
		Intent intent = next(activity);
		return intent == null || intent.getComponent() == null ? null : intent.getComponent().getShortClassName();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The Enter key pressed and released on a field. */
	protected static void enter(View field) {
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Every text the view tree shows, one after another. */
	protected static String screenText(View view) {
		StringBuilder b = new StringBuilder();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			b.append(((TextView) view).getText()).append(' ');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				b.append(screenText(((ViewGroup) view).getChildAt(i)));
			}
		}
		return b.toString();
	}

	/** The texts of a list's rows, as its adapter draws them. */
	protected static String rowsText(android.widget.AdapterView<?> list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			b.append(screenText(list.getAdapter().getView(i, null, list))).append('\n');
		}
		return b.toString();
	}

	protected static String screenText(Activity activity) {
		return screenText(activity.getWindow().getDecorView());
	}

	protected static void resetUser() {
		UserInfo.UserUUID = "";
		UserInfo.companyid = "";
	}
}
