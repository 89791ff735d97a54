/*
 * Follows start-up and sign-in. The first launch goes from Splash to Guide to Login to Main, with
 * the child picker, push tags and banner checked along the way. Later tests check that a second
 * start goes straight to Main, that login refuses bad input, that tabs switch and reshow, and that
 * pressing back twice exits. fromSplash waits until the splash has started something and then
 * launches it. withText searches the view tree depth-first for a TextView whose text matches
 * exactly, returning the first match or null.
 */
package com.jalmerex.chatuidemo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.jalmerex.chatuidemo.AppContext;
import com.jalmerex.chatuidemo.AppTest;
import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.ui.account.LoginActivity;

import java.util.Arrays;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StartAndSignInTest extends AppTest {

	private Activity fromSplash() throws Exception {
		SplashActivity splash = start(SplashActivity.class, null);
		// The splash starts its next screen later, so the test waits before taking the started
		// intent.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return next(splash);
	}

	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void firstStartGuideLoginPickChildAndBanner() throws Exception {
		Activity guide = fromSplash();
		assertTrue(guide instanceof GuideActivity);
		ViewPager vp = (ViewPager) guide.findViewById(R.id.viewpager);
		// The fourth guide page holds the start button. The idle lets the pager lay out that page
		// before withText searches it.
		vp.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		withText(vp, "立即体验").performClick();
		Activity login = next(guide);
		assertTrue(login instanceof LoginActivity);
		type(login, R.id.login_cellphone, "13800000001");
		type(login, R.id.login_password, "123456");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Activity main = next(login);
		assertTrue(main instanceof MainActivity);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// This account has two children, so the picker lists two rows.
		assertEquals(2, picker.getListView().getCount());
		shadowOf(picker).clickOnItem(1);
		// Picking item 1 makes the second child, with id 2, the current child.
		assertEquals(2, AppContext.currentChild.getId());
		assertFalse(picker.isShowing());
		// Tags come in child order, class tag then card tag for each: c101 and A0001, then c201
		// and A0002.
		assertEquals(Arrays.asList("c101", "A0001", "c201", "A0002"), new ArrayList<>(JPushInterface.getTags()));
		ViewPager banner = (ViewPager) main.findViewById(R.id.viewpager);
		assertEquals(3, banner.getAdapter().getCount());
		String[] newestFirst = { "亲子运动会", "暑期安全提示", "阳光小学招生简章" };
		// The expected title is indexed by the banner's current page, so the check holds whichever
		// page is showing.
		assertEquals(newestFirst[banner.getCurrentItem()], ((TextView) main.findViewById(R.id.top_title)).getText().toString());
	}

	@Test
	public void secondStartGoesToMainAndSingleChildIsChosenSilently() throws Exception {
		assertTrue(login("13800000002", "123456") instanceof MainActivity);
		// With a single child no picker appears, and that child, id 3, is chosen directly.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(3, AppContext.currentChild.getId());
		assertEquals(Arrays.asList("c301", "A0003"), new ArrayList<>(JPushInterface.getTags()));
		AppContext.childList = null; // a new process: the stored children come back from AppConfig
		AppContext.currentChild = null;
		// Re-running onCreate reloads the stored login and children, as a fresh process start
		// would.
		AppContext.getInstance().onCreate();
		assertTrue(fromSplash() instanceof MainActivity);
		assertEquals(3, AppContext.currentChild.getId());
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		TextView btn = (TextView) login.findViewById(R.id.login_btn);
		btn.performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_cellphone, "13800000001");
		btn.performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_password, "654321");
		btn.performClick();
		// While the request is in flight the button shows a loading text. After the refusal it
		// gets its label back and stays enabled.
		assertEquals("登录中...", btn.getText().toString());
		waitForToast("手机号或密码错误");
		assertEquals("登录", btn.getText().toString());
		assertTrue(btn.isEnabled());
		assertNull(shadowOf(login).peekNextStartedActivity());
		// A refused login leaves no login user stored.
		assertNull(AppContext.getInstance().getLoginUser());
	}

	@Test
	public void tabsSwitchAndReshow() throws Exception {
		Activity main = login("13800000002", "123456");
		int[] tabs = { R.id.btn_sch2home, R.id.btn_parents_paradise, R.id.btn_live_paradise, R.id.btn_love,
				R.id.btn_setting, R.id.btn_parents_paradise, R.id.btn_sch2home };
		// shown[i] is the tab index expected to be selected after the i-th click. The last two
		// clicks revisit tabs 1 and 0.
		int[] shown = { 0, 1, 2, 3, 4, 1, 0 };
		ViewGroup container = (ViewGroup) main.findViewById(R.id.fragment_container);
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Each tab's fragment is added on its first visit only. For example, at i = 5 the
			// count is min(6, 5) = 5, because tab 1 is reshown rather than added again.
			assertEquals(Math.min(i + 1, 5), container.getChildCount());
			for (int t = 0; t < 5; t++) {
				int tab = tabs[t];
				assertEquals(t == shown[i], main.findViewById(tab).isSelected());
				// The container's child t is expected to belong to tab t, since the tabs are first
				// opened in order 0 to 4.
				assertEquals(t == shown[i], container.getChildAt(t) != null
						&& container.getChildAt(t).getVisibility() == View.VISIBLE);
			}
		}
	}

	@Test
	public void backTwiceWithinASecondExits() throws Exception {
		Activity main = login("13800000002", "123456");
		// A second activity is opened so the double back can be shown to finish it too.
		Activity other = start(GuideActivity.class, null);
		main.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The second press comes right after the first, well inside the one-second window.
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertTrue(other.isFinishing());
	}
}
