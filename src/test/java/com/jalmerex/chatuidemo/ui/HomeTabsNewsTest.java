/*
 * Robolectric tests of the four home tabs' grids, the news lists they open, and the detail, atlas
 * and banner ad screens, with expected lists derived from the stub server's seed file. A test logs
 * in and picks a child with main, opens a grid item with open and a list row with tap. It then
 * reads row titles with rows, or the HTML the detail WebView loaded with page. follow reports
 * whether the WebViewClient keeps a link in the page or hands it to another activity.
 */
package com.jalmerex.chatuidemo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalmerex.chatuidemo.AppConfig;
import com.jalmerex.chatuidemo.AppTest;
import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.bean.Ads;
import com.jalmerex.chatuidemo.utils.WebViewUtils;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import uk.co.senab.photoview.PhotoView;

public class HomeTabsNewsTest extends AppTest {
	/**
	 * Bottom tab buttons, indexed by the tab numbers that open and the tests use.
	 */
	private static final int[] TABS = { R.id.btn_sch2home, R.id.btn_parents_paradise, R.id.btn_live_paradise, R.id.btn_love };

	@Test
	public void everyGridListShowsItsCatalogsNews() throws Exception {
		Activity main = main(0);
		// tab, grid position, catalog
		int[][] items = { { 0, 0, 1 }, { 0, 2, 4 }, { 0, 6, 5 }, { 0, 7, 3 }, { 1, 0, 6 }, { 1, 1, 7 }, { 1, 2, 8 },
				{ 1, 3, 10 }, { 2, 0, 11 }, { 2, 1, 12 }, { 2, 2, 13 }, { 2, 3, 14 }, { 3, 0, 15 }, { 3, 1, 16 },
				{ 3, 2, 17 }, { 3, 3, 9 } };
		// Each tuple's screen must list the first page of its catalog across all schools.
		for (int[] it : items)
			assertRows(open(main, it[0], it[1]), seed(it[2], 0));
	}

	@Test
	public void newsItemOpensDetailWithTitleAndContent() throws Exception {
		Activity list = open(main(0), 0, 0);
		assertRows(list, seed(1, 0));
		// Row 1 is the second newest item in catalog 1.
		Activity detail = tap(list, 1);
		String html = page(detail);
		// The page keeps each image address's own scheme, http or https.
		assertTrue(html, html.contains(">校园资讯第5期</h2>") && html.contains("来源:家校平台&nbsp;&nbsp;刘老师")
				&& html.contains("<p>正文第5期。</p>") && html.contains("src=\"http://www.school-portal.example/upload/blue.png\"")
				&& html.contains("src=\"https://www.school-portal.example/upload/red.png\""));
		// a tapped link: the site's own page opens in the page, another site's in the browser
		assertEquals("page http://www.school-portal.example/site/a.html", follow(detail, "/site/a.html"));
		assertEquals("browser https://www.example.org/b.html", follow(detail, "https://www.example.org/b.html"));
	}

	@Test
	public void atlasItemOpensAtFirstPictureAndTurnsPages() throws Exception {
		// Tab 1's first grid item is catalog 6, whose rows open an atlas.
		Activity list = open(main(0), 1, 0);
		assertRows(list, seed(6, 0));
		Activity atlas = tap(list, 1);
		// The four texts are the action bar title, page counter, picture title and caption, joined
		// by bars.
		assertEquals("育儿知识|1/2|图1|说明1", pictureTexts(atlas));
		((ViewPager) atlas.findViewById(R.id.image_pager)).setCurrentItem(1);
		// Turning to the second page updates the counter, title and caption.
		assertEquals("育儿知识|2/2|图2|说明2", pictureTexts(atlas));
	}

	@Test
	public void jxzxSchoolTabShowsOnlyTheCurrentChildsSchool() throws Exception {
		// main(1) picks the second child; the list starts on catalog 1 across all schools.
		Activity jxzx = open(main(1), 0, 0);
		assertRows(jxzx, seed(1, 0));
		// The first top tab narrows the list to school id 2, and the last one returns to all
		// schools.
		jxzx.findViewById(R.id.jxtz_top_first).performClick();
		assertRows(jxzx, seed(1, 2));
		jxzx.findViewById(R.id.jxtz_top_last).performClick();
		assertRows(jxzx, seed(1, 0));
	}

	/** Without a child the screen hides its tabs and the school list asks for no school's news. */
	@Test
	public void jxzxWithoutChildShowsAnEmptySchoolList() throws Exception {
		// Account 13800000003 logs in without a child.
		Activity jxzx = open(login("13800000003", "123456"), 0, 0);
		waitForText(jxzx, "暂无数据");
		assertEquals(View.GONE, jxzx.findViewById(R.id.jxtz_top).getVisibility());
		// rows also gives an empty list when no list view is shown.
		assertEquals(new ArrayList<String>(), rows(jxzx));
	}

	@Test
	public void bannerAdOpensHtmlInAdDetailAndWebAddressInBrowser() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash screen must start the next screen before main logs in.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		next(splash);
		Activity main = main(0);
		assertTrue(texts(main).contains("暑期安全提示"));
		ViewPager pager = (ViewPager) shown(main.getWindow().getDecorView(), R.id.viewpager);
		String web = null;
		Activity ad = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each banner page is clicked in turn; peek returns this click's intent, the latest
			// one, without consuming it, and only the wanted ad's detail is opened.
			pager.getChildAt(i).performClick();
			Intent in = shadowOf(main).peekNextStartedActivity();
			// A view intent carries a web address; the others carry the Ads item under the news
			// extra.
			if (Intent.ACTION_VIEW.equals(in.getAction()))
				web = in.getDataString();
			else if (((Ads) in.getSerializableExtra("news")).getTitle().equals("暑期安全提示"))
				ad = next(main);
		}
		assertEquals("http://www.schoolsite.example/ad1.html", web);
		for (int tab : new int[] { 1, 0 }) {
			main.findViewById(TABS[tab]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// After switching to tab 1 and back, the window must also show 亲子运动会.
		assertTrue(texts(main).contains("亲子运动会"));
		String html = page(ad);
		assertTrue(html, html.contains(">暑期安全提示</h2>") && html.contains("<p>暑期注意安全。</p>")
				&& html.contains("src=\"http://www.schoolsite.example/upload/red.png\""));
		// the embedded video shows a cover that opens it through the page's script object
		String video = "http://www.schoolsite.example/upload/v1.mp4";
		// The video is replaced by a base64 cover whose click calls onVideoClick with the address;
		// the next statement makes that call on the page's script object.
		assertTrue(html, html.contains("base64,") && html.contains("onVideoClick('" + video + "')"));
		((WebViewUtils.AnnexoListener) shadowOf((WebView) ad.findViewById(R.id.detail_wv))
				.getJavascriptInterface("mWebViewAnnexoListener")).onVideoClick(video);
		Intent play = shadowOf(ad).getNextStartedActivity();
		assertEquals(video + " video/*", play.getDataString() + " " + play.getType());
		// secure addresses are used as they are
		assertTrue(html, html.contains("src=\"https://www.schoolsite.example/upload/blue.png\"")
				&& html.contains("onVideoClick('https://www.schoolsite.example/upload/v2.mp4')")
				&& html.contains("onAudioClick('https://www.schoolsite.example/upload/a1.mp3')"));
		assertEquals("page https://www.schoolsite.example/b.html", follow(ad, "https://www.schoolsite.example/b.html"));
		assertEquals("browser https://www.example.org/c.html", follow(ad, "https://www.example.org/c.html"));
		WebView wv = (WebView) ad.findViewById(R.id.detail_wv);
		// A download hands the file address to another activity.
		shadowOf(wv).getDownloadListener().onDownloadStart("https://www.schoolsite.example/f.pdf", "", "", "application/pdf", 1);
		assertEquals("https://www.schoolsite.example/f.pdf", shadowOf(ad).getNextStartedActivity().getDataString());
	}

	/** With the image switch off the pictures are placeholders that load on a tap. */
	@Test
	public void imageSwitchOffShowsReloadPlaceholders() throws Exception {
		Activity main = main(0);
		// the user turns image loading off with tab 4's switch
		main.findViewById(R.id.btn_setting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.wifi_img).performClick();
		// The switch stores its state in AppConfig as the string false.
		assertEquals("false", AppConfig.getAppConfig(main).get("isLoadImg"));
		Activity list = open(main, 0, 0);
		assertRows(list, seed(1, 0));
		// Row 4 of catalog 1 opens an atlas.
		Activity atlas = tap(list, 4);
		PhotoView photo = (PhotoView) shown(atlas.getWindow().getDecorView(), R.id.full_image);
		waitFor(photo::hasOnClickListeners);
		// Before the tap the picture is a placeholder that cannot zoom; the tap loads it, after
		// which zooming is on.
		assertFalse(photo.canZoom());
		photo.performClick();
		waitFor(photo::canZoom);
		String html = page(tap(list, 1));
		// Images point at the placeholder asset and swap in the real address on tap, and no http
		// src remains.
		assertTrue(html, html.contains("src=\"file:///android_asset/big_reload_img.png\"")
				&& html.contains("this.src='http://www.school-portal.example/upload/blue.png'")
				&& !html.contains("src=\"http://"));
	}

	/** Signs in the parent of two children and picks one in the dialog. */
	private static Activity main(int child) throws Exception {
		Activity main = login("13800000001", "123456");
		// Picks by index in the child dialog shown after login.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(child);
		return main;
	}

	/** Shows the tab and taps its grid item; returns the opened screen. */
	private static Activity open(Activity main, int tab, int position) throws Exception {
		main.findViewById(TABS[tab]).performClick();
		// Idling lets the tab show its grid before the item click, which passes no row view and
		// uses the position as id.
		shadowOf(Looper.getMainLooper()).idle();
		((GridView) shown(main.getWindow().getDecorView(), R.id.sch2home_gridview)).performItemClick(null, position, position);
		return next(main);
	}

	/** Taps a row of the shown list; returns the opened screen. */
	private static Activity tap(Activity list, int row) throws Exception {
		ListView lv = (ListView) shown(list.getWindow().getDecorView(), R.id.fragment_listview);
		// getView builds the row for the position, since the list may not have laid it out.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		return next(list);
	}

	private static String page(Activity detail) throws Exception {
		WebView wv = (WebView) detail.findViewById(R.id.detail_wv);
		// The detail loads its HTML through loadDataWithBaseURL, which the shadow records; this
		// polls until that call is made.
		waitFor(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null);
		return shadowOf(wv).getLastLoadDataWithBaseURL().data;
	}

	/** Taps a link in the detail page: "page" and the address the page loaded, or "browser" and the one handed on. */
	private static String follow(Activity detail, String url) {
		WebView wv = (WebView) detail.findViewById(R.id.detail_wv);
		// Cleared first, so a started activity afterwards can only come from this link.
		shadowOf(detail).clearNextStartedActivities();
		// Calls the client as a tapped link would.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
		Intent browser = shadowOf(detail).getNextStartedActivity();
		// No activity means the page kept the link, so the address it last loaded is reported.
		return browser == null ? "page " + shadowOf(wv).getLastLoadedUrl() : "browser " + browser.getDataString();
	}

	private static String pictureTexts(Activity a) {
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { R.id.back_actionbar_title, R.id.page_number, R.id.atlas_detail_title, R.id.atlas_detail_introduce })
			sb.append(sb.length() > 0 ? "|" : "").append(((TextView) a.findViewById(id)).getText());
		return sb.toString();
	}

	private static void assertRows(Activity a, List<String> expected) throws Exception {
		try {
			waitFor(() -> expected.equals(rows(a)));
		} catch (AssertionError e) {
			// On timeout the comparison runs once more, so the failure shows expected against
			// actual rows.
			assertEquals(expected, rows(a));
		}
	}

	/** The title (first shown text) of each row of the shown list. */
	private static List<String> rows(Activity a) {
		ListView lv = (ListView) shown(a.getWindow().getDecorView(), R.id.fragment_listview);
		List<String> titles = new ArrayList<String>();
		// Footer views are left out, and a missing list gives no rows; a fresh row view is built
		// for each position and its first shown TextView taken as the title.
		for (int i = 0; lv != null && i < lv.getCount() - lv.getFooterViewsCount(); i++)
			titles.add(((TextView) shown(lv.getAdapter().getView(i, null, lv), 0)).getText().toString());
		return titles;
	}

	/** The first shown view with the id under v (id 0: the first shown TextView). */
	private static View shown(View v, int id) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		// id 0 means any TextView, otherwise an exact id match; invisible subtrees were cut off
		// above.
		if (id == 0 ? v instanceof TextView : v.getId() == id)
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = shown(((ViewGroup) v).getChildAt(i), id);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Gson fills only the fields named like the seed file's keys; other keys are ignored.
	 */
	static class News {
		int catalogId, auditState;
		long schoolId, ctime;
		String title;
	}

	/** Titles of the first page the server holds for the catalog (school 0: every school), newest first. */
	private static List<String> seed(int catalog, long school) throws Exception {
		// Read relative to the working directory, in UTF-8.
		List<News> all = new Gson().fromJson(new InputStreamReader(new FileInputStream("stubs/seed/news.json"), StandardCharsets.UTF_8), new TypeToken<List<News>>() {
		}.getType());
		// Keeps items of the catalog with auditState 3, from any school when school is 0, newest
		// ctime first, at most 10; e.g. 12 matches give the 10 newest.
		return all.stream().filter(n -> n.catalogId == catalog && n.auditState == 3 && (school == 0 || n.schoolId == school))
				.sorted((a, b) -> Long.compare(b.ctime, a.ctime)).limit(10).map(n -> n.title).collect(Collectors.toList());
	}
}
