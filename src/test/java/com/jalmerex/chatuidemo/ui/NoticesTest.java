/*
 * Covers the notice screens reached from tab 0's grid and from notification-opened pushes: the
 * child's map, homework, entry notices, the no-child toast and push routing. main logs in and, for
 * an account with several children, picks the first one in the picker. click fires an item click
 * on a grid position using the adapter's view for it. push hands an intent straight to
 * JPushReceiver and launches whichever activity the receiver started. The push test keeps the
 * earlier screens open on purpose, because later pushes are asserted to refresh them.
 */
package com.jalmerex.chatuidemo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;

import cn.jpush.android.api.JPushInterface;

import com.jalmerex.chatuidemo.AppTest;
import com.jalmerex.chatuidemo.JPushReceiver;
import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.ui.Sch2home.MapActivity;
import com.jalmerex.chatuidemo.ui.Sch2home.ZYTZListActivity;
import com.jalmerex.chatuidemo.ui.parents.JXTZListActivity;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class NoticesTest extends AppTest {

	/** Logs in, waits for tab 0 and, with several children, picks the first one in the dialog. */
	private static Activity main(String cellphone, boolean pick) throws Exception {
		Activity main = login(cellphone, "123456");
		waitFor(() -> main.findViewById(R.id.sch2home_gridview) != null);
		// pick must be true only when login shows the child picker, since the latest alert dialog
		// is what gets clicked.
		if (pick)
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 张小明
		return main;
	}

	private static void click(Activity main, int position) {
		GridView grid = (GridView) main.findViewById(R.id.sch2home_gridview);
		// Passes the adapter's view for that position and uses the position as the id too, as the
		// click handler receives them.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/** Delivers a notification-opened push as Android would and starts what the receiver started. */
	private static Activity push(String json) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		new JPushReceiver().onReceive(app, new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, json));
		// getNextStartedActivity takes the intent off the queue. Loading its class by name lets
		// the test follow whatever screen the receiver chose.
		Intent i = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
				.setup().get();
	}

	private static int count(String s, String part) {
		// The limit of −1 keeps trailing empty pieces, so pieces − 1 equals the number of
		// occurrences even when part ends the string. For example, splitting "a|b|" on "|" gives
		// ["a", "b", ""], so the count is 2. Pattern.quote makes "|" and "(" literal.
		return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void whereIsMyChildShowsCurrentChildsPosition() throws Exception {
		Activity main = main("13800000001", true);
		click(main, 3);
		Activity map = next(main);
		assertTrue(map instanceof MapActivity);
		String t = texts(map);
		// The map screen shows the child picked at login together with that child's coordinates.
		assertTrue(t, t.contains("孩子在哪儿|张小明\n位置：39.9042,116.4074"));
	}

	@Test
	public void homeworkShowsTheClassOfCurrentChild() throws Exception {
		Activity main = main("13800000001", true);
		click(main, 4);
		Activity list = next(main);
		assertTrue(list instanceof ZYTZListActivity);
		waitForText(list, "一年级(1)班");
		String t = texts(list);
		assertTrue(t, t.contains("作业通知|") && t.contains("练习册第9页") && t.contains("练习册第3页"));
		// Exactly three rows carry the picked child's class, and no row from the other child's
		// class appears.
		assertEquals(t, 3, count(t, "一年级(1)班|"));
		assertFalse(t, t.contains("初一"));
	}

	@Test
	public void entryNoticesShowCurrentChildsRecordsAndBackGoesHome() throws Exception {
		Activity main = main("13800000001", true);
		click(main, 5);
		Activity list = next(main);
		assertTrue(list instanceof JXTZListActivity);
		waitForText(list, "张小明");
		String t = texts(list);
		assertEquals(t, 4, count(t, "张小明|"));
		assertEquals(t, 2, count(t, "|进校|"));
		assertTrue(t, t.contains("进校通知|")
				&& t.contains("张小明|离校|" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(1717347600000L)));
		// Back from this list is expected to start MainActivity rather than only close the list.
		list.onBackPressed();
		assertTrue(next(list) instanceof MainActivity);
	}

	@Test
	public void withoutChildNoticeItemsOnlyToast() throws Exception {
		Activity main = main("13800000003", false);
		// Grid positions 4, 5 and 7 are notice items, and this account has no bound child. The
		// toast is reset on each pass so a toast from an earlier item cannot satisfy the check.
		for (int position : new int[] { 4, 5, 7 }) {
			ShadowToast.reset();
			click(main, position);
			assertEquals("item " + position, "亲，保护孩子安全从绑定智能平安学生卡开始！", ShadowToast.getTextOfLatestToast());
			// A null next activity shows the click only toasted and opened nothing.
			assertNull("item " + position, shadowOf(main).getNextStartedActivity());
		}
	}

	@Test
	public void pushOfEachTypeOpensItsScreenAndRefreshesAnOpenList() throws Exception {
		// No child is picked here; each push names its record through rid instead.
		main("13800000001", false);
		Activity zytz = push("{\"type\":1,\"rid\":\"101\"}");
		assertTrue(zytz instanceof ZYTZListActivity);
		waitForText(zytz, "一年级(1)班");
		assertEquals(3, count(texts(zytz), "一年级(1)班|"));
		// a push for a class with no homework empties the open list
		push("{\"type\":1,\"rid\":\"202\"}");
		waitFor(() -> !texts(zytz).contains("一年级(1)班"));

		Activity jxtz = push("{\"type\":2,\"rid\":\"1\"}");
		assertTrue(jxtz instanceof JXTZListActivity);
		waitForText(jxtz, "张小明");
		assertEquals(4, count(texts(jxtz), "张小明|"));
		// a second entry push for the other child: the open list reloads, the new screen shows her
		Activity jxtz2 = push("{\"type\":2,\"rid\":\"2\"}");
		waitFor(() -> texts(jxtz).contains("张小红") && texts(jxtz2).contains("张小红"));
		assertEquals(2, count(texts(jxtz), "张小红|"));
		assertFalse(texts(jxtz).contains("张小明"));

		Activity map = push("{\"type\":3,\"rid\":\"2\",\"lat\":31.5,\"lng\":121.25}");
		assertTrue(map instanceof MapActivity);
		assertTrue(texts(map), texts(map).contains("孩子在哪儿|张小红\n位置：31.5,121.25"));
		// the open map follows the next location push
		push("{\"type\":3,\"rid\":\"1\",\"lat\":39.9,\"lng\":116.4}");
		waitFor(() -> texts(map).contains("张小明\n位置：39.9,116.4"));
		// the child's position goes to this app alone
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.jalmerex.chatuidemo", sent.get(sent.size() - 1).getPackage());
	}

	@Test
	public void pushWithNobodyLoggedInOpensSplash() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		new JPushReceiver().onReceive(app, new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":1,\"rid\":\"101\"}"));
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}
}
