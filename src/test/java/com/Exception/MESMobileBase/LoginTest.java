/*
 * Checks the login screen. The launcher intent must resolve to Login, a known user must fill
 * UserInfo's static fields and move on to the main menu, and a wrong password, an unknown user, an
 * empty field and a stopped server must each show their own toast.
 */
package com.Exception.MESMobileBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.Lorvetro.DAO.UserInfo;
import com.menu.Login;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends MesTestBase {

	@Test
	public void launcherIsTheLoginScreen() {
		// setPackage limits the lookup to this app's own launcher entry.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.Exception.MESMobileBase");
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		assertEquals("com.menu.Login", launcher.activityInfo.name);
		String shown = screenText(Robolectric.buildActivity(Login.class).setup().get());
		assertTrue(shown, shown.contains("用户登录") && shown.contains("登录"));
	}

	@Test
	public void goodUserOpensTheMainMenu() {
		Login screen = login("zhangsan", "123456");
		assertEquals("com.menu.MenuShow", nextScreen(screen));
		assertEquals("U001", UserInfo.UserUUID);
		assertEquals("张三", UserInfo.UserName);
		assertEquals("C1001", UserInfo.UserCard);
		assertEquals("C01", UserInfo.companyid);
		assertEquals("zhangsan", UserInfo.userid);
	}

	@Test
	public void wrongPasswordAndUnknownUserAreRefused() {
		// The user is reset first, so the empty UserUUID at the end shows that neither failed
		// login set it.
		resetUser();
		Login screen = login("zhangsan", "bad");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(next(screen));
		login("nobody", "123456");
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		assertEquals("", UserInfo.UserUUID);
	}

	@Test
	public void emptyFieldIsRefusedWithoutAsking() {
		// The server is stopped first: if the empty-field check sent a request anyway, the toast
		// would be the connection failure instead.
		server.stop();
		Login screen = login("zhangsan", "");
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		assertNull(next(screen));
	}

	@Test
	public void noReplyIsAConnectionFailure() {
		server.stop();
		login("zhangsan", "123456");
		assertEquals("服务器连接失败", ShadowToast.getTextOfLatestToast());
	}
}
