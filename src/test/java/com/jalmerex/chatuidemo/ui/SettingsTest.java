/*
 * Exercises the settings tab and the screens it opens, checking what the server returns
 * afterwards. The tests cover adding a child through school search, editing a name, setting a
 * phone number, changing sex and password, refused inputs, the version check, clearing the cache,
 * logout and a row's location control. open builds the started activity and keeps its controller.
 * Tests can then pause a list, finish the screen opened from it and resume the list to see the
 * reloaded rows. pick waits for an alert dialog with the given title before clicking, so it never
 * clicks an earlier dialog. The version test swaps the server for one serving a copied directory,
 * so parent.json can be rewritten between clicks.
 */
package com.jalmerex.chatuidemo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.gotye.api.GotyeAPI;
import com.jalmerex.chatuidemo.AppConfig;
import com.jalmerex.chatuidemo.AppContext;
import com.jalmerex.chatuidemo.AppTest;
import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.ui.account.LoginActivity;
import com.jalmerex.chatuidemo.ui.gotyeapi.GotyeService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** Tab 4 (SettingFragment) and the screens it opens, against the stub server. */
public class SettingsTest extends AppTest {

	@Test
	public void childAddedThroughSchoolSearchShowsOnReturn() throws Exception {
		// This account starts with no bound child, which is why the list first shows its
		// empty-state text.
		ActivityController<? extends Activity> list = open(tab4("13800000003"), R.id.user_info_watched_ll);
		waitForText(list.get(), "还没有绑定孩子");
		// The list is paused before the add screen opens, so that list.resume() later mirrors
		// coming back to it.
		Activity add = open(list.pause().get(), R.id.back_actionbar_right).get();
		((View) add.findViewById(R.id.watched_add_school).getParent()).performClick();
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) search.findViewById(R.id.watch_add_school_text)).setText("阳光");
		// The keyword has two characters, the shortest that
		// wrongOldPasswordEmptyNameAndShortSchoolKeyAreRefused shows is accepted.
		search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pick("选择学校", 0);
		((View) add.findViewById(R.id.watched_add_class).getParent()).performClick();
		// The second class in the list is the one the final assertion expects as 二年级(2)班.
		pick("选择班级", 1);
		type(add, R.id.watched_add_name, "赵小刚");
		type(add, R.id.watched_add_sn, "B0001");
		add.findViewById(R.id.back_actionbar_right).performClick();
		// Save brings up a confirmation dialog, and the child is only added once it is accepted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The test waits for the add screen to finish before resuming the list, so that resuming
		// sees the saved child.
		waitFor(add::isFinishing);
		list.resume();
		waitForText(list.get(), "赵小刚");
		assertTrue(texts(list.get()).contains("二年级(2)班"));
	}

	@Test
	public void editedNameShowsInList() throws Exception {
		ActivityController<? extends Activity> list = open(tab4("13800000002"), R.id.user_info_watched_ll);
		waitForText(list.get(), "李华");
		ListView rows = list.get().findViewById(R.id.watched_list_listview);
		// Row 0 is this account's only child, 李华.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// The list is paused as the detail screen takes the foreground, which makes the later
		// resume reload it.
		Activity detail = next(list.pause().get());
		type(detail, R.id.watched_add_name, "李小华");
		detail.findViewById(R.id.back_actionbar_right).performClick();
		waitFor(detail::isFinishing);
		list.resume();
		waitForText(list.get(), "李小华");
	}

	@Test
	public void phoneNumberSetShowsInChildsRow() throws Exception {
		Activity main = tab4("13800000002");
		Activity tel = open(main, R.id.user_info_tel_ll).get();
		type(tel, R.id.tel_add_tel, "13712345678");
		tel.findViewById(R.id.tel_add_save).performClick();
		waitFor(tel::isFinishing);
		// The number saved on the phone screen is expected in the child's row of a freshly opened
		// list.
		waitForText(open(main, R.id.user_info_watched_ll).get(), "13712345678");
	}

	/** The sex and the password saved from tab 4 are what the server answers at the next login. */
	@Test
	public void changedSexAndPasswordHoldAtNextLogin() throws Exception {
		Activity main = tab4("13800000002");
		Activity sex = open(main, R.id.user_info_followers_ll).get();
		// One click toggles the sex slip. The assertion below expects sex 0 afterwards.
		sex.findViewById(R.id.modify_sex_slip).performClick();
		sex.findViewById(R.id.modify_sex_save).performClick();
		waitForToast("修改成功");
		assertEquals(0, AppContext.getInstance().getLoginUser().getSex());
		Activity pw = open(main, R.id.user_info_starred_ll).get();
		type(pw, R.id.modify_passwd_old, "123456");
		type(pw, R.id.modify_passwd_new, "654321");
		type(pw, R.id.modify_passwd_repeat, "654321");
		pw.findViewById(R.id.modify_passwd_save).performClick();
		waitFor(pw::isFinishing);
		// A new login screen tries the old password and must be refused. A login with the new one
		// must then succeed, with the sex still 0 as the server returned it.
		LoginActivity old = start(LoginActivity.class, null);
		type(old, R.id.login_cellphone, "13800000002");
		type(old, R.id.login_password, "123456");
		old.findViewById(R.id.login_btn).performClick();
		waitForToast("手机号或密码错误");
		assertTrue(login("13800000002", "654321") instanceof MainActivity);
		assertEquals(0, AppContext.getInstance().getLoginUser().getSex());
	}

	@Test
	public void wrongOldPasswordEmptyNameAndShortSchoolKeyAreRefused() throws Exception {
		Activity main = tab4("13800000002");
		Activity pw = open(main, R.id.user_info_starred_ll).get();
		type(pw, R.id.modify_passwd_old, "000000");
		type(pw, R.id.modify_passwd_new, "654321");
		type(pw, R.id.modify_passwd_repeat, "654321");
		pw.findViewById(R.id.modify_passwd_save).performClick();
		waitForToast("原密码错误");
		assertFalse(pw.isFinishing());
		// The stored password stays at its old value when the old password is wrong.
		assertEquals("123456", AppConfig.getAppConfig(pw).get("pass"));

		Activity list = open(main, R.id.user_info_watched_ll).get();
		waitForText(list, "李华");
		ListView rows = list.findViewById(R.id.watched_list_listview);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Activity detail = next(list);
		type(detail, R.id.watched_add_name, "");
		detail.findViewById(R.id.back_actionbar_right).performClick();
		waitForToast("请输入姓名");
		assertFalse(detail.isFinishing());

		Activity add = open(list, R.id.back_actionbar_right).get();
		((View) add.findViewById(R.id.watched_add_school).getParent()).performClick();
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) search.findViewById(R.id.watch_add_school_text)).setText("阳");
		search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("学校名称关键字最少为2为字符，请重新输入");
		assertTrue(search.isShowing());
	}

	@Test
	public void newerVersionOpensUpdateEqualOneIsLatestErrorIsToasted() throws Exception {
		Activity main = tab4("13800000002");
		main.findViewById(R.id.user_info_version_ll).performClick();
		// The version check answers later, so the test waits until an activity has been started.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Activity update = next(main);
		assertTrue(update instanceof UpdateActivity);
		ShadowDialog.getLatestDialog().findViewById(R.id.file_download_btn_ok).performClick();
		Intent view = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The download button hands the apk URL to an ACTION_VIEW intent instead of downloading
		// inside the app.
		assertEquals("http://www.school-portal.example/apk/parent-1.1.apk", view.getDataString());

		// Only plain files of the seed directory are copied. The apk folder is then created and
		// given a parent.json whose version, 1.0, is the one the test name treats as equal to the
		// installed version.
		File dir = Files.createTempDirectory("seed").toFile();
		for (File f : new File("stubs/seed").listFiles())
			if (f.isFile())
				Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
		new File(dir, "apk").mkdir();
		Files.write(new File(dir, "apk/parent.json").toPath(), "{\"version\":\"1.0\",\"url\":\"u\"}".getBytes("UTF-8"));
		server.stop();
		// The new server is started on port 0, and its actual port is then read back and written
		// to the http.proxyPort system property.
		server = SchoolServer.start(0, dir);
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		main.findViewById(R.id.user_info_version_ll).performClick();
		waitForText(main, "当前版本为最新版本");
		// With an equal version, the screen shows the latest-version text and starts nothing.
		assertNull(shadowOf(main).peekNextStartedActivity());
		// a server error reaches the screen as VolleyErrorHelper's message
		new File(dir, "apk/parent.json").delete();
		main.findViewById(R.id.user_info_version_ll).performClick();
		waitForToast("服务器异常，请稍后重试");
	}

	@Test
	public void clearingCacheLowersShownSize() throws Exception {
		// 3 << 20 is 3 × 1,048,576 = 3,145,728 bytes, written to the cache directory before the
		// tab opens, so the shown size is in MB.
		Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk").toPath(), new byte[3 << 20]);
		Activity main = tab4("13800000002");
		TextView size = main.findViewById(R.id.user_info_followers_cache);
		assertTrue(size.getText().toString(), size.getText().toString().endsWith("MB"));
		main.findViewById(R.id.user_info_followers_remove).performClick();
		// Only the unit is checked: after clearing, the size text no longer ends with MB.
		waitFor(() -> !size.getText().toString().endsWith("MB"));
	}

	@Test
	public void logoutLeavesNothingStored() throws Exception {
		Activity main = tab4("13800000001");
		// Builds GotyeService from the service intent that login started and runs its start
		// command. The idle then delivers GotyeAPI's callbacks, which it posts to the main looper.
		Robolectric.buildService(GotyeService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// This precondition shows the chat is online and push tags are set, so the checks after
		// logout prove that both were cleared.
		assertTrue(GotyeAPI.getInstance().isOnline() == 1 && !JPushInterface.getTags().isEmpty());
		main.findViewById(R.id.btn_logout).performClick();
		AppConfig config = AppConfig.getAppConfig(main);
		assertNull(config.get("user"));
		assertNull(config.get("childs"));
		assertNull(AppContext.childList);
		assertTrue(JPushInterface.getTags().isEmpty());
		assertNull(GotyeAPI.getInstance().getLoginUser());
		assertTrue(main.isFinishing());
	}

	/** A row's location control shows where a child with a locating card is; another card's only toasts. */
	@Test
	public void rowLocationShowsChildsPositionForLocatingCards() throws Exception {
		Activity list = open(tab4("13800000001"), R.id.user_info_watched_ll).get();
		waitForText(list, "张小红");
		ListView rows = list.findViewById(R.id.watched_list_listview);
		// Row 1 is the second child, 张小红, whose card supports location.
		rows.getChildAt(1).findViewById(R.id.watched_item_location).performClick();
		Activity where = next(list);
		assertTrue(texts(where), texts(where).contains("张小红") && texts(where).contains("39.9156,116.3971"));

		// The second account's only child has a card without location, so the control just toasts
		// and starts nothing.
		Activity other = open(tab4("13800000002"), R.id.user_info_watched_ll).get();
		waitForText(other, "李华");
		((ListView) other.findViewById(R.id.watched_list_listview)).getChildAt(0).findViewById(R.id.watched_item_location).performClick();
		assertEquals("该学生智能卡不支持定位功能", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(other).getNextStartedActivity());
	}

	/** Logs in and opens tab 4. */
	private static Activity tab4(String cellphone) throws Exception {
		Activity main = login(cellphone, "123456");
		main.findViewById(R.id.btn_setting).performClick();
		// Runs the pending tab switch so that tab 4's views exist before the caller looks them up.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Clicks the view and starts what it started, keeping the controller for a later onResume. */
	private static ActivityController<? extends Activity> open(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		// Takes the started intent off the queue. setup() then runs the activity through create,
		// start and resume.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup();
	}

	private static void pick(String title, int item) throws Exception {
		// String.valueOf turns the dialog's CharSequence title into a String so equals can compare
		// it with title.
		waitFor(() -> title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}
}
