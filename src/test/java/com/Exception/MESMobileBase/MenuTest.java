/*
 * Covers the main menu, its server-built sub-menus, the update download and install path, the
 * account and power screens, the idle-exit timer and the package-change receiver. Code that calls
 * System.exit runs inside exits, which installs a SecurityManager that turns the exit into an
 * exception. Downloads and other work done on worker threads are awaited by sleeping and idling
 * until the expected toast or intent appears.
 */
package com.Exception.MESMobileBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.Lorvetro.DAO.TimerTasker;
import com.menu.MenuShow;
import com.menu.TaskList;
import com.menu.setting;
import com.menu.set.Message;
import com.menu.set.Power;
import com.menu.set.Update;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;

public class MenuTest extends MesTestBase {

	/** Runs app code that ends the process; true when it called System.exit. */
	private static boolean exits(Runnable code) {
		SecurityManager before = System.getSecurityManager();
		// checkPermission allows everything, so only exit is stopped; any SecurityException thrown
		// by the code counts as an exit, and finally puts the previous manager back.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			code.run();
			return false;
		} catch (SecurityException e) {
			return true;
		} finally {
			System.setSecurityManager(before);
		}
	}

	/** Waits for a worker's toast, which reaches the screen through the main looper. */
	private static void awaitToast(String text) throws InterruptedException {
		// Up to 400 rounds of 20 ms, since a download runs on a worker thread before its toast is
		// posted.
		for (int i = 0; i < 400 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mainMenuOffersTheNewVersionStartsPushAndOpensTheHub() throws Exception {
		loginAsReporter();
		MenuShow menu = open(MenuShow.class, null);
		// Opening the menu shows the new-version offer at once.
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本！请及时更新", shadowOf(offer).getMessage());
		// the server's package is not this app's: the download fails and its progress dialog closes
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// After the offer is accepted, the latest dialog is the download's progress dialog.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		awaitToast("下载新版本失败");
		assertFalse(progress.isShowing());
		// The menu has also started the push service, checked by its class name.
		assertEquals("com.jiedian.app.push.XMPPService",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		((GridView) menu.findViewById(R.id.menushow_gridview)).performItemClick(null, 0, 0);
		assertEquals("com.menu.ExceptionList", nextScreen(menu));
		// The menu finishes itself after opening the hub.
		assertTrue(menu.isFinishing());
	}

	@Test
	public void switchAccountAndExit() {
		loginAsReporter();
		final MenuShow menu = open(MenuShow.class, null);
		// Switching account goes to Login; exiting first asks for confirmation.
		shadowOf(menu).clickMenuItem(R.id.action_menu_change);
		assertEquals("com.menu.Login", nextScreen(menu));
		shadowOf(menu).clickMenuItem(R.id.action_menu_out);
		final AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出系统？", shadowOf(ask).getTitle().toString());
		// The positive button ends the process, which exits catches.
		assertTrue(exits(new Runnable() {
			public void run() {
				ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				idle();
			}
		}));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void updateDownloadsTheNewVersionAndRejectsAForeignPackage() throws Exception {
		loginAsReporter();
		Update update = open(Update.class, null);
		update.findViewById(R.id.btnupdate).performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本升级", shadowOf(offer).getTitle().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// the whole file came from the server, then the signature check threw it away
		awaitToast("下载新版本失败");
		// Progress counts bytes, and the server's body is the text "MES update package", so the
		// bar ends at that text's length.
		assertEquals("MES update package".length(), progress.getProgress());
		assertFalse(progress.isShowing());
		// The rejected download is deleted; its name is built from Update.time.
		assertFalse(new File(Environment.getExternalStorageDirectory(), Update.time + "updata.apk").exists());
	}

	@Test
	public void updateInstallsAVerifiedPackageAndKeepsItForTheInstaller() throws Exception {
		loginAsReporter();
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		String own = RuntimeEnvironment.getApplication().getPackageName();
		// The app's own package is given a known signature, so the downloaded archive can later be
		// made to match it.
		Signature key = new Signature("0102");
		shadowOf(pm).getInternalMutablePackageInfo(own).signatures = new Signature[] { key };
		// Update.time changes once the download names its file; the loop below waits up to 5 s for
		// that.
		long before = Update.time;
		Update update = open(Update.class, null);
		update.findViewById(R.id.btnupdate).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// the app waits 3 s after the download before its check: by then the downloaded file reads
		// as this app's package, signed with the same key
		for (int i = 0; i < 250 && Update.time == before; i++) {
			Thread.sleep(20);
		}
		File download = new File(Environment.getExternalStorageDirectory(), Update.time + "updata.apk");
		PackageInfo archive = new PackageInfo();
		archive.packageName = own;
		archive.signatures = new Signature[] { key };
		shadowOf(pm).setPackageArchiveInfo(download.getPath(), archive);
		Intent install = new Intent();
		// Polls up to 8 s for an ACTION_VIEW intent, keeping the last non-null intent started and
		// skipping any others.
		for (int i = 0; i < 400 && !Intent.ACTION_VIEW.equals(install.getAction()); i++) {
			Thread.sleep(20);
			Intent started = next(update);
			install = started == null ? install : started;
		}
		assertEquals(Uri.fromFile(download), install.getData());
		// The verified file is kept so the installer can read it.
		assertTrue(download.exists());
	}

	@Test
	public void serverMenuOpensTheScreensTheManifestDeclares() {
		// The order of the settings grid items.
		String[] screens = { "com.menu.TaskList", "com.menu.ChartList", "com.menu.set.Update", "com.menu.set.Power",
				"com.menu.set.Message", "com.exception.ExceptionSignList" };
		// Both users get the same menus from the server.
		for (String user : new String[] { "zhangsan", "lisi" }) {
			MenuShow menu = open(MenuShow.class, next(login(user, "123456")));
			GridView items = (GridView) menu.findViewById(R.id.menushow_gridview);
			assertEquals(2, items.getAdapter().getCount()); // 快速反应 and the server's top-level item
			items.performItemClick(null, 1, 1);
			// The sub-menu intent is resolved through the manifest, not by a class name set in the
			// intent.
			setting screen = (setting) opened(next(menu));
			GridView grid = (GridView) screen.findViewById(R.id.setting_gridview);
			assertEquals(screens.length, grid.getAdapter().getCount());
			for (int i = 0; i < screens.length; i++) {
				grid.performItemClick(null, i, i);
				assertEquals(screens[i], opened(next(screen)).getClass().getName());
			}
		}
	}

	/** The screen the manifest resolves an intent to, started with it. */
	private android.app.Activity opened(Intent intent) {
		// resolveActivity matches the manifest's intent filters, so an intent with only an action
		// still maps to a class; an unknown class becomes a test failure.
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		try {
			return open(Class.forName(target.activityInfo.name).asSubclass(android.app.Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void mainMenuWithoutAServerStillOffersTheHub() {
		loginAsReporter();
		// The server stops after login: the menu still shows its one built-in item, and a settings
		// screen shows the connection toast.
		server.stop();
		MenuShow menu = open(MenuShow.class, null);
		assertEquals(1, ((GridView) menu.findViewById(R.id.menushow_gridview)).getAdapter().getCount());
		open(setting.class, new Intent().putExtra("Menu_Id", "M1"));
		assertEquals("服务器连接失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void accountInfoShowsTheLoggedInUser() {
		loginAsHandler();
		Message message = open(Message.class, null);
		assertEquals("lisi", text(message, R.id.idshow));
		assertEquals("李四", text(message, R.id.nameshow));
		assertEquals("U002", text(message, R.id.codeshow));
	}

	@Test
	public void powerIsKeptAcrossStarts() {
		Power power = open(Power.class, null);
		SeekBar bar = (SeekBar) power.findViewById(R.id.power_seekBar);
		bar.setProgress(7);
		// setProgress alone does not save; the test calls onStopTrackingTouch, as the end of a
		// drag would.
		power.onStopTrackingTouch(bar);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		power.finish();
		Power again = open(Power.class, null);
		assertEquals(7, ((SeekBar) again.findViewById(R.id.power_seekBar)).getProgress());
		// The saved value is shown as two digits, 7 as "07".
		assertEquals("07", text(again, R.id.power_text));
	}

	@Test
	public void taskListGoesBackToTheMainMenu() {
		TaskList tasks = open(TaskList.class, null);
		// The task list has two rows.
		assertEquals(2, ((ListView) tasks.findViewById(R.id.task_list)).getAdapter().getCount());
		tasks.findViewById(R.id.title_TitleBackBtn).performClick();
		assertEquals("com.menu.MenuShow", nextScreen(tasks));
	}

	@Test
	public void idleOrLockedAppExits() {
		// The timer task is run directly on the test thread, not scheduled.
		final TimerTasker.MyTimerTask check = new TimerTasker.MyTimerTask();
		Runnable tick = new Runnable() {
			public void run() {
				check.run();
			}
		};
		// A fresh action time means no exit; setting it 1 s past IDLE_LIMIT does exit.
		TimerTasker.mLastActionTime = System.currentTimeMillis();
		assertFalse(exits(tick));
		TimerTasker.mLastActionTime = System.currentTimeMillis() - TimerTasker.IDLE_LIMIT - 1000;
		assertTrue(exits(tick));
		TimerTasker.mLastActionTime = System.currentTimeMillis();
		// A keyguard in restricted input mode also exits, even with a fresh action time.
		TimerTasker.keyguardManager = (android.app.KeyguardManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.KEYGUARD_SERVICE);
		shadowOf(TimerTasker.keyguardManager).setinRestrictedInputMode(true);
		assertTrue(exits(tick));
	}

	@Test
	public void packageChangeDeletesTheDownloadedUpdate() throws Exception {
		// The same file name Update builds from its static time.
		File download = new File(Environment.getExternalStorageDirectory(), Update.time + "updata.apk");
		download.getParentFile().mkdirs();
		assertTrue(download.createNewFile());
		// Robolectric registers the manifest's receiver by its actions alone, so the intent carries no package: data
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED));
		idle();
		assertFalse(download.exists());
	}
}
