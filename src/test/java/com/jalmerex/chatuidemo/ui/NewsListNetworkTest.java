/*
 * Drives the paged project list and the Volley request queue against the school server. Four
 * things are checked: every layout inflates, catalog 11 pages in steps of ten rows, load errors
 * show only in the footer, and a 500 or a refused connection maps to VolleyErrorHelper's messages.
 * Paging is driven by scrollToEnd, which selects the last row, runs the main looper and then
 * reports an idle scroll to the activity, just as the ListView would. footer reads the text of the
 * last adapter row, which the list keeps as its footer. Two tests call server.stop() partway
 * through so that the next request cannot connect.
 */
package com.jalmerex.chatuidemo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmerex.chatuidemo.AppContext;
import com.jalmerex.chatuidemo.AppTest;
import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.RequestManager;
import com.jalmerex.chatuidemo.utils.VolleyErrorHelper;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NewsListNetworkTest extends AppTest {

	/**
	 * Builds a fresh view for the last position (count − 1) rather than reading an on-screen
	 * child, so it works whether or not the footer is laid out. It relies on the last row being
	 * the footer that holds listview_foot_more.
	 */
	private static String footer(ListView lv) {
		return ((TextView) lv.getAdapter().getView(lv.getCount() - 1, null, lv).findViewById(R.id.listview_foot_more))
				.getText().toString();
	}

	/** Scrolls the footer into view and reports the scroll's end, as the ListView does. */
	private static void scrollToEnd(CommonListActivity list, ListView lv) {
		lv.setSelection(lv.getCount() - 1);
		// Runs queued main-thread work so the selection has taken effect before the idle scroll
		// state is reported.
		shadowOf(Looper.getMainLooper()).idle();
		list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void everyLayoutInflates() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> failed = new ArrayList<>();
		// Each public field of R.layout is an int resource id. Failures are collected instead of
		// thrown, so one run names every layout that breaks.
		for (Field f : R.layout.class.getFields())
			try {
				a.getLayoutInflater().inflate(f.getInt(null), new FrameLayout(a), false);
			} catch (Exception e) {
				failed.add(f.getName() + ": " + e);
			}
		// Comparing the list's text with "[]" puts every failing layout and its exception into the
		// assertion message.
		assertEquals("[]", failed.toString());
	}

	@Test
	public void liveFirstGridItemPagesCatalog11TenAtATime() throws Exception {
		Activity main = login("13800000002", "123456");
		main.findViewById(R.id.btn_live_paradise).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup container = (ViewGroup) main.findViewById(R.id.fragment_container);
		GridView grid = (GridView) container.getChildAt(container.getChildCount() - 1).findViewById(R.id.sch2home_gridview);
		grid.performItemClick(null, 0, 0);
		ProjectListActivity list = (ProjectListActivity) next(main);
		ListView lv = (ListView) list.findViewById(R.id.fragment_listview);
		// Counts include the footer row. 11 is the first ten items plus the footer, 21 is twenty
		// plus the footer, and 24 is the last three of 23 items plus the footer, at which point
		// the footer switches from load_more to load_full.
		waitFor(() -> lv.getCount() == 11);
		assertTrue(texts(list), texts(list).contains("|名师课堂|名师课堂第23期|"));
		assertEquals(list.getString(R.string.load_more), footer(lv));
		scrollToEnd(list, lv);
		waitFor(() -> lv.getCount() == 21);
		assertEquals(list.getString(R.string.load_more), footer(lv));
		scrollToEnd(list, lv);
		waitFor(() -> lv.getCount() == 24);
		assertEquals(list.getString(R.string.load_full), footer(lv));
		assertTrue(texts(list), texts(list).contains("名师课堂第1期|"));
	}

	/** The list screen shows a failed load only in its footer (the message of VolleyErrorHelper is not shown). */
	@Test
	public void failedLoadsShowLoadErrorInFooter() throws Exception {
		Bundle extras = new Bundle();
		extras.putString("title", "名师课堂");
		extras.putString("id", "x"); // the stub answers 500 to a catalogId that is no number
		ProjectListActivity bad = start(ProjectListActivity.class, extras);
		ListView badList = (ListView) bad.findViewById(R.id.fragment_listview);
		waitFor(() -> footer(badList).equals(bad.getString(R.string.load_error)));
		assertEquals(View.GONE, bad.findViewById(R.id.fragment_swiperefresh_loading).getVisibility());
		// A count of 1 means the footer is the only row and no item was added.
		assertEquals(1, badList.getCount());
		// No toast at all shows the error reaches the user only through the footer.
		assertNull(ShadowToast.getTextOfLatestToast());

		extras.putString("id", "11");
		ProjectListActivity list = start(ProjectListActivity.class, extras);
		ListView lv = (ListView) list.findViewById(R.id.fragment_listview);
		waitFor(() -> lv.getCount() == 11);
		// Stopping the server after the first page makes the next-page request fail. The count
		// staying at 11 shows the rows already loaded are kept.
		server.stop();
		scrollToEnd(list, lv);
		waitFor(() -> footer(lv).equals(list.getString(R.string.load_error)));
		assertEquals(11, lv.getCount());
	}

	@Test
	public void queueMaps500AndRefusedConnectionToTheirMessages() throws Exception {
		List<String> got = new ArrayList<>();
		// Records the error's class name next to VolleyErrorHelper's text, so the assertion checks
		// both the mapping and which Volley error arrived.
		Response.ErrorListener error = e -> got.add(e.getClass().getSimpleName() + " " + VolleyErrorHelper.getMessage(e));
		// The first request reaches the running server with a non-numeric catalogId. The second is
		// sent only after the server is stopped, so it cannot connect.
		RequestManager.addRequest(new StringRequest(AppContext.LIST_URL + "?catalogId=x", got::add, error), this);
		waitFor(() -> got.size() == 1);
		server.stop();
		RequestManager.addRequest(new StringRequest(AppContext.LIST_URL, got::add, error), this);
		waitFor(() -> got.size() == 2);
		assertEquals(Arrays.asList("ServerError 服务器异常，请稍后重试", "NoConnectionError 无法连接服务器，请检查网络"), got);
	}
}
