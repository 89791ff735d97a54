package com.jalmerex.chatuidemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gotye.api.GotyeAPI;
import com.jalmerex.chatuidemo.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import schoolserver.SchoolServer;

/**
 * The README start command: plays the host's part. Starts the stub school server on a free port, points the
 * JVM at it as its HTTP proxy, launches the launcher activity and follows the app from screen to screen,
 * printing each activity and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		SchoolServer server = SchoolServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// the seeded parents as members of their children's class groups, as the chat platform holds them
		GotyeAPI.addGroupMember(1101, "一年级(1)班", "p1");
		GotyeAPI.addGroupMember(1201, "初一(1)班", "p1");
		GotyeAPI.addGroupMember(1301, "三年级(1)班", "p2");
		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show(activity);
		// step goes back to 0 on each new screen. The run ends after 50 rounds of 100 ms, about
		// five seconds, with no new activity.
		for (int step = 0; step < 50; step++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null)
				continue;
			activity = (Activity) Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			show(activity);
			step = 0;
		}
		server.stop();
	}

	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		ViewPager pager = activity.findViewById(com.jalmerex.chatuidemo.R.id.viewpager);
		// Pagers outside MainActivity are printed one page at a time. MainActivity falls through
		// to the whole-window dump.
		if (pager != null && pager.getAdapter() != null && !(activity instanceof com.jalmerex.chatuidemo.ui.MainActivity)) {
			for (int i = 0; i < pager.getAdapter().getCount(); i++) {
				pager.setCurrentItem(i, false);
				shadowOf(Looper.getMainLooper()).idle();
				StringBuilder sb = new StringBuilder();
				for (int c = 0; c < pager.getChildCount(); c++)
					if (pager.getChildAt(c).getLeft() == pager.getScrollX())
						texts(pager.getChildAt(c), sb);
				System.out.println("  page " + (i + 1) + ":" + sb);
			}
			return;
		}
		StringBuilder sb = new StringBuilder();
		texts(activity.getWindow().getDecorView(), sb);
		System.out.println(" " + sb);
	}

	private static void texts(View v, StringBuilder sb) {
		if (v == null || v.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are skipped. An image with a drawable is shown as [图片].
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(" [").append(((TextView) v).getText()).append("]");
		else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null)
			sb.append(" [图片]");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}
}
