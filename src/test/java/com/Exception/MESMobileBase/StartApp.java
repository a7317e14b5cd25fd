package com.Exception.MESMobileBase;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import mes.MesServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app on this machine: the MES stand-in server (unless -Dmes.server.url names one) and the
 * manifest's launcher activity under Robolectric, then prints what the screen shows. With
 * -Duser=... -Dpassword=... it also logs in and prints the screen that opens.
 * Run: mvn -q test -Dtest=StartApp [-Duser=zhangsan -Dpassword=123456]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		MesServer server = null;
		if (System.getProperty("mes.server.url") == null) {
			server = new MesServer().start(0);
			System.setProperty("mes.server.url", server.url());
		}
		System.out.println("MES server: " + System.getProperty("mes.server.url"));
		MesTestBase.setUpDevice();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
		Activity login = Robolectric.buildActivity(screen, launch).setup().get();
		System.out.println(screen.getName() + ": " + MesTestBase.screenText(login));
		String user = System.getProperty("user"), password = System.getProperty("password");
		if (user != null && password != null) {
			((EditText) login.findViewById(R.id.login_userName)).setText(user);
			((EditText) login.findViewById(R.id.login_password)).setText(password);
			login.findViewById(R.id.login_btnLogin).performClick();
			Intent next = org.robolectric.Shadows.shadowOf(login).getNextStartedActivity();
			if (next == null) {
				System.out.println("login refused: " + ShadowToast.getTextOfLatestToast());
			} else {
				Activity opened = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				System.out.println(opened.getClass().getName() + ": " + MesTestBase.screenText(opened));
			}
		}
		if (server != null) {
			server.stop();
		}
	}
}
