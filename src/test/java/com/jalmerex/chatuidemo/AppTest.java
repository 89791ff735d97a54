/*
 * Base for the Robolectric app tests: before each test it starts the stub school server and routes
 * the JVM's plain HTTP through it as a proxy, and after each test it stops the server and clears
 * the app's statics by reflection. Helpers start an activity or the one another activity started,
 * idle the main looper until a condition holds, collect visible texts, and log in through
 * LoginActivity.
 */
package com.jalmerex.chatuidemo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gotye.api.GotyeAPI;
import com.jalmerex.chatuidemo.ui.account.LoginActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** Runs each test against a fresh stub school server, reached as the JVM's HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected SchoolServer server;

	@Before
	public void startServer() {
		server = SchoolServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		// The port is read back from the server because it was started with 0; these properties
		// cover only http: connections.
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	/** The app keeps its state in statics, which outlive one test's application. */
	@After
	public void reset() throws Exception {
		server.stop();
		ImageLoader.getInstance().destroy();
		GotyeAPI.reset();
		// Each name is a class path under com.jalmerex.chatuidemo plus a static field, cleared to
		// null; the primitive statics after the loop get boxed defaults that Field.set unboxes.
		for (String f : new String[] { "AppConfig.appConfig", "AppContext.childList", "AppContext.currentChild",
				"AppContext.adss", "AppContext.mGroupList", "db.DBUtil.instance", "AppManager.instance",
				"AppManager.activityStack" })
			set(f, null);
		set("AppContext.adPosition", 0);
		set("ui.MainActivity.isGroup", false);
		set("ui.account.WatchedListActivity.isRefresh", false);
	}

	private static void set(String name, Object value) throws Exception {
		int dot = name.lastIndexOf('.');
		// Splits at the last dot, e.g. db.DBUtil.instance gives class
		// com.jalmerex.chatuidemo.db.DBUtil and field instance; an unknown name throws and fails
		// the teardown.
		Field f = Class.forName("com.jalmerex.chatuidemo." + name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
		f.setAccessible(true);
		f.set(null, value);
	}

	protected static <T extends Activity> T start(Class<T> type, Bundle extras) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), type);
		if (extras != null)
			intent.putExtras(extras);
		// setup drives the activity through creation up to resumed and visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity that the given one started last, as Android would. */
	protected static Activity next(Activity from) throws Exception {
		// Consumes the most recent started intent, so a second call does not return it again.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			fail(from.getClass().getSimpleName() + " started nothing");
		// The class comes from the intent's component, so only explicit intents can be followed.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// 200 rounds of idle, check and a 50 ms sleep give the ten seconds; the idle runs tasks
		// posted to the main thread, such as callbacks from background work.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(50);
		}
		fail("timed out");
	}

	protected static void waitForText(final Activity activity, final String text) throws Exception {
		waitFor(() -> texts(activity).contains(text));
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Every visible text of the activity's window, in order. */
	protected static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		texts(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		// The bar after each text marks where one view ends, so callers can match a whole text
		// such as "p1: 老师好|".
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Logs the parent in through LoginActivity and returns the screen it opens. */
	protected static Activity login(String cellphone, String password) throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.login_cellphone, cellphone);
		type(login, R.id.login_password, password);
		login.findViewById(R.id.login_btn).performClick();
		// peek leaves the intent in place for next to take.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login);
	}
}
