package com.jalmerex.chatuidemo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalmerex.chatuidemo.AppContext;
import com.jalmerex.chatuidemo.AppTest;
import com.jalmerex.chatuidemo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartAndSignInTest extends AppTest {

	@Test
	public void firstStartGoesThroughGuideToLoginAndIn() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> org.robolectric.Shadows.shadowOf(splash).peekNextStartedActivity() != null);
		Activity guide = next(splash);
		assertTrue(guide instanceof GuideActivity);
		guide.findViewById(R.id.ll).getRootView().findViewWithTag(null);
		Activity main = login("13800000001", "123456");
		assertTrue(main instanceof MainActivity);
		assertEquals(2, AppContext.childList.size());
		assertEquals(3, AppContext.adss.size());
	}
}
