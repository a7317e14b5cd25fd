/*
 * Drives the exception screens end to end under Robolectric. Each test logs in as a reporter or a
 * handler, opens a screen with an intent, acts on its views, and follows the intent that screen
 * starts into the next one. Results are checked in two ways: by the latest toast, and by asking
 * the server's ExceptionCheck lists again through the app's own ConnectServer, so an event id
 * moving from one type list to another shows the server state changed. Scanner and UHF reader
 * input is set through system properties and function keys. Because that input arrives from other
 * threads, it is awaited by polling the main looper.
 */
package com.Exception.MESMobileBase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.Lorvetro.DAO.ConnectServer;
import com.Lorvetro.DAO.UserInfo;
import com.exception.ExceptionCheckCr;
import com.exception.ExceptionCheckCrDetail;
import com.exception.ExceptionCheckDetail;
import com.exception.ExceptionGetPlanTask;
import com.exception.ExceptionNoclose;
import com.exception.ExceptionReport;
import com.exception.ExceptionSignInDetail;
import com.exception.ExceptionSignInTask;
import com.exception.ExceptionStaff;
import com.exception.ExceptionSubreport;
import com.menu.ExceptionList;
import com.util.JsonUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExceptionFlowTest extends MesTestBase {

	/** The event ids of one ExceptionCheck list, asked through the app's ConnectServer. */
	private List<String> list(String typeNum) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("userId", UserInfo.UserUUID);
		p.put("type", typeNum);
		// The 60-day window is the same one listScreen types into its start-date field, so the
		// order of ids here matches the rows that screen shows.
		p.put("SDate", LocalDate.now().minusDays(60).toString());
		p.put("EDate", LocalDate.now().toString());
		List<String> ids = new ArrayList<String>();
		// ValueList holds JSON text inside the reply, so it is parsed a second time into rows; the
		// ids keep the server's row order.
		for (Map<String, String> row : JsonUtil.json2ListMap(
				JsonUtil.json2Map(new ConnectServer().Returnvalue("ExceptionCheck", p)).get("ValueList"))) {
			ids.add(row.get("ID"));
		}
		return ids;
	}

	/**
	 * Passes no row view and uses the position as the id, so it only suits item listeners that
	 * read the position or the id.
	 */
	private static void click(ListView list, int position) {
		list.performItemClick(null, position, position);
	}

	/**
	 * Presses the positive button of the newest dialog, then calls idle so the work the button
	 * posts, such as its toast, is done before the caller asserts.
	 */
	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void hubOpensEachExceptionScreen() {
		loginAsReporter();
		ExceptionList hub = open(ExceptionList.class, null);
		ListView rows = (ListView) hub.findViewById(R.id.task_list);
		// Row i of the hub must start screens[i]; the assertion compares the started activity's
		// class name.
		String[] screens = { "com.exception.ExceptionReport", "com.exception.ExceptionStaff",
				"com.exception.ExceptionSignInTask", "com.exception.ExceptionMaintain", "com.exception.ExceptionAccept" };
		for (int i = 0; i < screens.length; i++) {
			click(rows, i);
			assertEquals(screens[i], nextScreen(hub));
		}
		// The title bar's back button goes to the main menu rather than just finishing.
		hub.findViewById(R.id.title_TitleBackBtn).performClick();
		assertEquals("com.menu.MenuShow", nextScreen(hub));
	}

	@Test
	public void reportAnExceptionFromTypeToTaskToSubType() throws Exception {
		loginAsReporter();
		ExceptionReport types = open(ExceptionReport.class, null);
		// Row 3 is the fourth type, which reaches the task screen with the number 4.
		click((ListView) types.findViewById(R.id.task_list), 3);
		Intent toTasks = next(types);
		assertEquals("过程质量", toTasks.getStringExtra("ExceptionName"));
		assertEquals("4", toTasks.getStringExtra("ExceptionNUM"));

		ExceptionGetPlanTask tasks = open(ExceptionGetPlanTask.class, toTasks);
		ListView taskRows = (ListView) tasks.findViewById(R.id.sub_exception_getplan_listView);
		// There is one extra row ahead of the nine tasks, so task rows count from 1; row 2 is the
		// second task, T1001 at work centre WC02.
		assertEquals(1 + 9, taskRows.getAdapter().getCount());
		click(taskRows, 2);
		Intent toReport = next(tasks);
		assertEquals("T1001", toReport.getStringExtra("TaskId"));
		assertEquals("WC02", toReport.getStringExtra("ProcCode"));

		ExceptionSubreport report = open(ExceptionSubreport.class, toReport);
		Spinner subTypes = (Spinner) report.findViewById(R.id.exception_childSub_Type);
		assertEquals("首检不合格", subTypes.getItemAtPosition(1));
		report.findViewById(R.id.exception_subreport_btnReport).performClick();
		// Item 0 of the sub-type spinner is not a real sub-type, so reporting with the initial
		// selection is refused.
		assertEquals("请选择一个异常子类型", ShadowToast.getTextOfLatestToast());

		// 拍照: the camera writes its picture through the URI it is handed, then the crop hands it back
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// With the camera permission granted, the take-photo button starts a capture intent whose
		// EXTRA_OUTPUT is a content URI the screen chose.
		report.findViewById(R.id.exception_subreport_taking_button).performClick();
		Intent camera = next(report);
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", output.getScheme());
		// Writes an 8x6 JPEG through that URI, as the camera app would, so the crop step has a
		// real image to read.
		try (OutputStream out = report.getContentResolver().openOutputStream(output)) {
			Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The camera result carries no data intent, so the screen has to use the URI it handed
		// out; it answers by starting a crop.
		shadowOf(report).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = next(report);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(report).receiveResult(crop, Activity.RESULT_OK, null);
		ImageView picture = (ImageView) report.findViewById(R.id.exception_subreport_picture);
		// A width of 8 shows the preview holds the picture written through the camera URI.
		assertEquals(8, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

		// Position 2 is a real sub-type; together with the content text, the report passes its
		// checks and asks for confirmation.
		subTypes.setSelection(2);
		((EditText) report.findViewById(R.id.exception_subreport_contEdit)).setText("巡检发现毛刺");
		report.findViewById(R.id.exception_subreport_btnReport).performClick();
		confirm();
		assertEquals("异常申报成功", ShadowToast.getTextOfLatestToast());
		// The new event E1008 now shows up in type list 1.
		assertTrue(list("1").contains("E1008"));

		// a second report of the same type, from the task list the first one returns to
		ExceptionGetPlanTask again = open(ExceptionGetPlanTask.class, next(report));
		click((ListView) again.findViewById(R.id.sub_exception_getplan_listView), 1);
		ExceptionSubreport second = open(ExceptionSubreport.class, next(again));
		// The title still carries the type name handed down from the first screen.
		assertEquals("过程质量", text(second, R.id.title_Titletext));
		// 相册: the picked photo is cropped into the app's own file, and the original stays as it was
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/own.jpg");
		photo.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(5, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The original bytes are kept to prove that the crop writes to its own output URI and not
		// over the picked file.
		byte[] original = Files.readAllBytes(photo.toPath());
		second.findViewById(R.id.exception_subreport_album_button).performClick();
		// The album result hands back the file URI as data; the screen answers with a crop of that
		// same URI.
		shadowOf(second).receiveResult(next(second), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent cropPicked = next(second);
		assertEquals(Uri.fromFile(photo), cropPicked.getData());
		// A 3x3 picture written to the crop's output tells it apart from the 5x4 original, so a
		// width of 3 proves the preview shows the cropped copy.
		try (OutputStream out = second.getContentResolver()
				.openOutputStream((Uri) cropPicked.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(second).receiveResult(cropPicked, Activity.RESULT_OK, null);
		ImageView picked = (ImageView) second.findViewById(R.id.exception_subreport_picture);
		assertEquals(3, ((BitmapDrawable) picked.getDrawable()).getBitmap().getWidth());
		assertArrayEquals(original, Files.readAllBytes(photo.toPath()));
		((Spinner) second.findViewById(R.id.exception_childSub_Type)).setSelection(1);
		// This second report sets no content text and still succeeds.
		second.findViewById(R.id.exception_subreport_btnReport).performClick();
		confirm();
		assertEquals("异常申报成功", ShadowToast.getTextOfLatestToast());
		// The second report gets the next id, E1009.
		assertTrue(list("1").contains("E1009"));
	}

	@Test
	public void unknownTaskIsRefused() {
		loginAsReporter();
		Intent intent = new Intent().putExtra("ExceptionName", "质量").putExtra("ExceptionNUM", "1");
		ExceptionGetPlanTask tasks = open(ExceptionGetPlanTask.class, intent);
		EditText taskId = (EditText) tasks.findViewById(R.id.sub_exception_getplan_stafftaskid);
		taskId.setText("T9999");
		// Enter on the task-id field asks the server for that task; an unknown id is refused with
		// a toast that names it.
		enter(taskId);
		assertEquals("任务不存在: T9999", ShadowToast.getTextOfLatestToast());
		// the soft keyboard's action key hands the listener no key event
		taskId.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	/** An exception list as ExceptionCheck / ExceptionCheckCr open it, queried over the last 60 days. */
	private ExceptionNoclose listScreen(String title, String typeNum) {
		// Opens the list with the title and type number that ExceptionCheck's intent would carry.
		ExceptionNoclose screen = open(ExceptionNoclose.class,
				new Intent().putExtra("type", title).putExtra("typeNum", typeNum));
		((EditText) screen.findViewById(R.id.exceptionnoclose_SDate)).setText(LocalDate.now().minusDays(60).toString());
		// The query button is pressed only after the start date is set, so the rows cover the same
		// 60 days that list() asks for.
		screen.findViewById(R.id.exceptionnoclose_btnsure).performClick();
		return screen;
	}

	/** Taps the list row of an event and returns the detail screen that opens. */
	private Intent tapEvent(ExceptionNoclose screen, String typeNum, String id) {
		// list() gives the server order, and +1 skips the list view's extra first row; if the id
		// is absent, indexOf gives -1 and the click lands on row 0.
		click((ListView) screen.findViewById(R.id.exceptionnoclose_listView), list(typeNum).indexOf(id) + 1);
		return next(screen);
	}

	@Test
	public void maintainHandlesThenWritesTheDealReport() {
		loginAsHandler();
		com.exception.ExceptionMaintain maintain = open(com.exception.ExceptionMaintain.class, null);
		((android.widget.GridView) maintain.findViewById(R.id.exceptionmaintain_gridview)).performItemClick(null, 0, 0);
		// The first grid item of the maintain screen opens the ExceptionCheck menu of lists.
		com.exception.ExceptionCheck lists = open(com.exception.ExceptionCheck.class, next(maintain));
		// Row 0 of that menu is the handler's pending list; its type number is taken from the
		// intent and not written in the test.
		click((ListView) lists.findViewById(R.id.exceptioncheck_list), 0);
		Intent toList = next(lists);
		assertEquals("我的待处理", toList.getStringExtra("type"));

		ExceptionNoclose pending = listScreen("我的待处理", toList.getStringExtra("typeNum"));
		assertTrue(rowsText((ListView) pending.findViewById(R.id.exceptionnoclose_listView)).contains("T1001"));
		// E1002 is looked up in type list 3 to find its row.
		ExceptionCheckDetail detail = open(ExceptionCheckDetail.class, tapEvent(pending, "3", "E1002"));
		detail.findViewById(R.id.exception_detail_btnclose).performClick();
		confirm();
		assertEquals("异常处理成功", ShadowToast.getTextOfLatestToast());
		// Handling moves E1002 into type list 8, which the report steps below rely on.
		assertTrue(list("8").contains("E1002"));

		// 所有待报备 shows the deal report read-only
		click((ListView) lists.findViewById(R.id.exceptioncheck_list), 6);
		// Row 6 is the list of all events awaiting a report, type 12; from there the detail is
		// read-only, with the text field disabled and the report button gone.
		Intent toAll = next(lists);
		ExceptionCheckCrDetail all = open(ExceptionCheckCrDetail.class,
				tapEvent(listScreen("所有待报备", toAll.getStringExtra("typeNum")), "12", "E1002"));
		assertFalse(all.findViewById(R.id.exceptioncr_detail_maintain).isEnabled());
		assertEquals(View.GONE, all.findViewById(R.id.exceptioncr_detail_btndealreport).getVisibility());

		// Only the handler's own awaiting-report list, type 8, lets the report be written; an
		// empty text is refused before any request.
		ExceptionNoclose toReport = listScreen("我的待报备", "8");
		ExceptionCheckCrDetail report = open(ExceptionCheckCrDetail.class, tapEvent(toReport, "8", "E1002"));
		report.findViewById(R.id.exceptioncr_detail_btndealreport).performClick();
		assertEquals("请输入报备内容!", ShadowToast.getTextOfLatestToast());
		((EditText) report.findViewById(R.id.exceptioncr_detail_maintain)).setText("更换夹具后恢复");
		report.findViewById(R.id.exceptioncr_detail_btndealreport).performClick();
		confirm();
		assertEquals("报备成功", ShadowToast.getTextOfLatestToast());
		// Once reported, E1002 appears in type list 2.
		assertTrue(list("2").contains("E1002"));
		// the list comes back with its title
		ExceptionNoclose back = open(ExceptionNoclose.class, next(report));
		assertEquals("我的待报备", text(back, R.id.title_Titletext));
	}

	@Test
	public void acceptEvaluatesAndCloses() {
		loginAsReporter();
		com.exception.ExceptionAccept accept = open(com.exception.ExceptionAccept.class, null);
		((android.widget.GridView) accept.findViewById(R.id.exceptionaccept_gridview)).performItemClick(null, 0, 0);
		// The first grid item of the accept screen opens the ExceptionCheckCr menu of lists.
		ExceptionCheckCr lists = open(ExceptionCheckCr.class, next(accept));
		// Row 2 is the reporter's awaiting-evaluation list; its intent is kept for use after the
		// menu screen finishes.
		click((ListView) lists.findViewById(R.id.exceptioncheckCr_list), 2);
		Intent toList = next(lists);
		assertEquals("我的待评价", toList.getStringExtra("type"));
		// The back key on this menu starts ExceptionAccept and finishes the menu itself.
		lists.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("com.exception.ExceptionAccept", nextScreen(lists));
		assertTrue(lists.isFinishing());
		ExceptionNoclose toEvaluate = listScreen("我的待评价", toList.getStringExtra("typeNum"));
		// E1004 is looked up in type list 9, the awaiting-evaluation list.
		ExceptionCheckCrDetail evaluate = open(ExceptionCheckCrDetail.class, tapEvent(toEvaluate, "9", "E1004"));
		evaluate.findViewById(R.id.exceptioncr_detail_satisfaction).performClick();
		confirm();
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		assertEquals("我的待评价", text(open(ExceptionNoclose.class, next(evaluate)), R.id.title_Titletext));

		// The local name open does not hide the open method, because Java keeps variable and
		// method names apart.
		ExceptionNoclose open = listScreen("我的未关闭异常", "1");
		ExceptionCheckDetail detail = open(ExceptionCheckDetail.class, tapEvent(open, "1", "E1004"));
		detail.findViewById(R.id.exception_detail_btnclose).performClick();
		confirm();
		assertEquals("异常关闭成功", ShadowToast.getTextOfLatestToast());
		// Closing moves E1004 from type list 1 to type list 0.
		assertTrue(list("0").contains("E1004"));
		assertFalse(list("1").contains("E1004"));
	}

	@Test
	public void dissatisfiedSendsBackAndUnevaluatedCannotClose() {
		loginAsReporter();
		ExceptionCheckCrDetail evaluate = open(ExceptionCheckCrDetail.class,
				tapEvent(listScreen("我的待评价", "9"), "9", "E1004"));
		// A dissatisfied evaluation needs a reason; with the field empty it is refused before any
		// request.
		evaluate.findViewById(R.id.exceptioncr_detail_dissatisfied).performClick();
		assertEquals("请输入不满意原因!", ShadowToast.getTextOfLatestToast());
		((EditText) evaluate.findViewById(R.id.exceptioncr_detail_evaluate)).setText("仍有毛刺");
		evaluate.findViewById(R.id.exceptioncr_detail_dissatisfied).performClick();
		confirm();
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		assertEquals("我的待评价", text(open(ExceptionNoclose.class, next(evaluate)), R.id.title_Titletext));
		// After a dissatisfied evaluation, E1004 leaves the awaiting-evaluation list.
		assertFalse(list("9").contains("E1004"));

		// E1001 is not evaluated yet: the server refuses to close it
		ExceptionCheckDetail detail = open(ExceptionCheckDetail.class,
				tapEvent(listScreen("我的未关闭异常", "1"), "1", "E1001"));
		// The close request still goes out after confirming, and the toast shows the server's
		// refusal.
		detail.findViewById(R.id.exception_detail_btnclose).performClick();
		confirm();
		assertEquals("只有申报人能关闭已评价的异常", ShadowToast.getTextOfLatestToast());

		// list() queries by the current user, so E1004's return to the handler's type-8 list shows
		// only after logging in as the handler.
		loginAsHandler();
		assertTrue(list("8").contains("E1004"));
	}

	@Test
	public void handlerSignsInOnceWithTheirCard() throws Exception {
		loginAsHandler();
		ExceptionSignInTask awaiting = open(ExceptionSignInTask.class, null);
		ListView rows = (ListView) awaiting.findViewById(R.id.exceptionSignInTask_listView);
		// One extra row plus one awaiting event, so row 1 is E1001.
		assertEquals(1 + 1, rows.getAdapter().getCount());
		click(rows, 1);
		Intent toDetail = next(awaiting);
		assertEquals("E1001", toDetail.getStringExtra("EventId"));

		ExceptionSignInDetail detail = open(ExceptionSignInDetail.class, toDetail);
		detail.findViewById(R.id.ExceptionSignInDetaildetail_btnSignIn).performClick();
		assertEquals("签到成功！", ShadowToast.getTextOfLatestToast());
		// Signing in moves E1001 into type list 3; a second press on the same screen is refused.
		assertTrue(list("3").contains("E1001"));
		detail.findViewById(R.id.ExceptionSignInDetaildetail_btnSignIn).performClick();
		assertEquals("该异常已签到", ShadowToast.getTextOfLatestToast());

		// the scanner (F2) and the UHF reader (F4/F5) fill the field that has focus
		EditText card = (EditText) detail.findViewById(R.id.ExceptionSignInDetaildetail_cardCordTextView);
		EditText event = (EditText) detail.findViewById(R.id.ExceptionSignInDetaildetail_cardCordTextView2);
		// System properties set what the stub devices return; F4 and F5 each read a tag into
		// whichever field has focus.
		System.setProperty("stubs.uhf.tid", "E20034120000000000000007");
		card.requestFocus();
		press(detail, KeyEvent.KEYCODE_F4);
		awaitText(card, "E20034120000000000000007");
		event.requestFocus();
		press(detail, KeyEvent.KEYCODE_F5);
		awaitText(event, "E20034120000000000000007");
		System.setProperty("stubs.scanner.code", "U002");
		card.requestFocus();
		press(detail, KeyEvent.KEYCODE_F2);
		awaitText(card, "U002");
		System.setProperty("stubs.scanner.code", "E1001");
		event.requestFocus();
		// F2 is pressed again until the field reads E1001, at most 100 tries 20 ms apart; if none
		// takes, awaitText after the loop fails the test.
		for (int i = 0; i < 100 && !event.getText().toString().equals("E1001"); i++) {
			press(detail, KeyEvent.KEYCODE_F2); // refused while the last scan is still ending
			Thread.sleep(20);
			idle();
		}
		awaitText(event, "E1001");
		// With both properties cleared, the F5 and F4 reads that follow are expected to fail,
		// which awaitReaderFailure checks.
		System.clearProperty("stubs.scanner.code");
		System.clearProperty("stubs.uhf.tid");
		press(detail, KeyEvent.KEYCODE_F5);
		card.requestFocus();
		press(detail, KeyEvent.KEYCODE_F4);
		awaitReaderFailure();
	}

	/**
	 * Sends only a key-down event, straight to the activity's onKeyDown; no key-up follows.
	 */
	private static void press(Activity screen, int key) {
		screen.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
	}

	/** A failed tag read is told on screen, and the reader's callback thread is given back. */
	private static void awaitReaderFailure() throws InterruptedException {
		// Polls up to 100 times, 20 ms apart, until the failure toast is shown and no thread is
		// inside onFailed; both conditions are then asserted, so a timeout fails the test.
		for (int i = 0; i < 100 && (readerCallbackRunning()
				|| !"读取RFID失败，请重新读取".equals(ShadowToast.getTextOfLatestToast())); i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals("读取RFID失败，请重新读取", ShadowToast.getTextOfLatestToast());
		assertFalse(readerCallbackRunning());
	}

	private static boolean readerCallbackRunning() {
		// Looks through every live thread's stack for a frame of any method named onFailed,
		// whatever its class.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getMethodName().equals("onFailed")) {
					return true;
				}
			}
		}
		return false;
	}

	/** The work-centre field, filled by hand, by the scanner or by the UHF reader; Enter lists its tasks. */
	@Test
	public void staffFindsTheTasksOfAWorkCentre() throws Exception {
		loginAsHandler();
		ExceptionStaff staff = open(ExceptionStaff.class, null);
		EditText field = (EditText) staff.findViewById(R.id.exceptionStaff_cardCordTextView);
		ListView rows = (ListView) staff.findViewById(R.id.exceptionStaff_listView);
		field.setText("WC03");
		enter(field);
		// WC03 has three tasks, shown after one extra row.
		assertEquals(1 + 3, rows.getAdapter().getCount());

		System.setProperty("stubs.scanner.code", "WC01");
		field.requestFocus();
		// On this screen the wake-up key starts the scanner, and F1 starts the UHF reader.
		press(staff, KeyEvent.KEYCODE_WAKEUP);
		awaitText(field, "WC01");
		enter(field);
		assertTrue(rowsText(rows).contains("下料"));

		System.setProperty("stubs.uhf.tid", "E20034120000000000000002");
		// F1 reads a tag into the field; the work centre is then found by that tag id.
		press(staff, KeyEvent.KEYCODE_F1);
		awaitText(field, "E20034120000000000000002");
		enter(field);
		assertTrue(rowsText(rows).contains("车削"));

		System.clearProperty("stubs.uhf.tid");
		// The tag property is cleared before the F2 read below, so that read fails.
		field.setText("WC99");
		enter(field);
		assertEquals("目前您名下暂时查找不到相关任务", ShadowToast.getTextOfLatestToast());
		// Drains every intent started so far, so the null check after the click is not fooled by
		// an earlier intent.
		while (next(staff) != null) {
		}
		click(rows, 1); // the empty placeholder row holds no task
		assertNull(next(staff));
		// On this screen F2 drives the UHF reader; with no tag property set, it ends in the
		// read-failure toast.
		press(staff, KeyEvent.KEYCODE_F2);
		awaitReaderFailure();
		System.clearProperty("stubs.scanner.code");
	}

	/** No reply, or one later than the app waits for, is a connection failure: no crash, no earlier answer. */
	@Test
	public void noOrLateReplyIsAConnectionFailure() throws Exception {
		// Every screen is opened while the server still answers, so each one is ready before the
		// server stops.
		loginAsHandler();
		ExceptionNoclose toReport = listScreen("我的待报备", "8");
		ExceptionCheckCrDetail report = open(ExceptionCheckCrDetail.class, tapEvent(toReport, "8", "E1003"));
		ExceptionStaff staff = open(ExceptionStaff.class, null);
		EditText centre = (EditText) staff.findViewById(R.id.exceptionStaff_cardCordTextView);
		centre.setText("WC03");
		enter(centre);
		ExceptionGetPlanTask tasks = open(ExceptionGetPlanTask.class,
				new Intent().putExtra("ExceptionName", "质量").putExtra("ExceptionNUM", "1"));
		ExceptionSignInDetail signIn = open(ExceptionSignInDetail.class, new Intent().putExtra("EventId", "E1001"));

		// From here on, each action must show its own failure toast; newToast clears the toasts
		// between actions, so each assert sees only that action's toast.
		serverStopsAnswering();
		ShadowToast.reset();
		toReport.findViewById(R.id.exceptionnoclose_btnsure).performClick();
		assertEquals("连接服务器失败", newToast());
		((EditText) report.findViewById(R.id.exceptioncr_detail_maintain)).setText("更换夹具后恢复");
		report.findViewById(R.id.exceptioncr_detail_btndealreport).performClick();
		confirm();
		assertEquals("服务器连接失败", newToast());
		enter(centre);
		assertEquals("服务器连接失败", newToast());
		enter(tasks.findViewById(R.id.sub_exception_getplan_stafftaskid));
		assertEquals("服务器连接失败,请检查网络", newToast());
		signIn.findViewById(R.id.ExceptionSignInDetaildetail_btnSignIn).performClick();
		assertEquals("服务器连接失败！", newToast());
		// Opening this detail is enough to send its query, so its failure toast appears with no
		// click.
		open(ExceptionCheckCrDetail.class,
				new Intent().putExtra("type", "我的已评价").putExtra("typeNum", "1").putExtra("ID", "E1005"));
		assertEquals("服务器连接失败,请检查网络", newToast());
	}

	/** The toast shown since the last call, or null. */
	private static String newToast() {
		// Because reset sets the shown count back to zero, a null result means no toast was shown
		// since the last call.
		String text = ShadowToast.shownToastCount() == 0 ? null : ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	/** The device's result reaches the field through the main looper. */
	private static void awaitText(EditText field, String text) throws InterruptedException {
		// Sleeps between idles so the device thread can post its result; 100 rounds of 20 ms bound
		// the wait, then the assert reports the field's last text.
		for (int i = 0; i < 100 && !field.getText().toString().equals(text); i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(text, field.getText().toString());
	}
}
