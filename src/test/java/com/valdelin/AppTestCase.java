package com.valdelin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valdelin.ui.LoginActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import apiserver.ApiServer;

/**
 * Base of the app's tests: the API replacement runs in-process and `api.server` points the app at it;
 * each test starts with a fresh AppConfig, as a fresh process would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class AppTestCase {
	/** The seed's phone user and member card (of the first cinema), both with this password. */
	public static final String PHONE = "13800000000", CARD = "8800001", PWD = "123456";
	protected static ApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ApiServer.start(0);
		System.setProperty("api.server", server.url());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		System.clearProperty("api.server");
	}

	/** The activities of this test that are not destroyed yet. */
	private final List<Activity> alive = new ArrayList<Activity>();

	@Before
	public void freshConfig() throws Exception {
		Field f = AppConfig.class.getDeclaredField("appConfig");
		f.setAccessible(true);
		f.set(null, null);
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) { alive.add(a); }
			public void onActivityDestroyed(Activity a) { alive.remove(a); }
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
		});
	}

	/**
	 * Lets the requests still on their way answer, then destroys what the test left open, as the
	 * system would, so that no answer or polling thread of this test reaches the next one.
	 */
	@After
	public void destroyActivities() throws Exception {
		quiet();
		for (Activity a : new ArrayList<Activity>(alive)) {
			try {
				ReflectionHelpers.callInstanceMethod(a, "performDestroy");
			} catch (Throwable e) {
				// a screen that fails on its way down leaves nothing running that matters here
			}
		}
	}

	/** Runs the main looper until the condition holds (requests answer on a background thread). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call()))
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until no request is on its way and the answers are handled. */
	public static void quiet() throws Exception {
		for (int still = 0, n = 0; still < 5 && n < 1500; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet())
				busy |= t.getName().equals("HttpUtils") && t.getState() != Thread.State.WAITING;
			still = busy ? 0 : still + 1;
			Thread.sleep(20);
		}
	}

	/** Lets pending requests answer and the main looper run for about that long. */
	public static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through LoginActivity, by phone, or by member card at the first cinema of the list. */
	public static void login(String account, String pwd) throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		if (account.length() != 11) {
			((RadioGroup) a.findViewById(R.id.rg_login)).check(R.id.rb2_login);
			final ListView shops = (ListView) a.findViewById(R.id.lv_shop);
			waitUntil(() -> shops.getAdapter() != null && shops.getAdapter().getCount() > 0);
			shops.performItemClick(null, 0, 0);
		}
		((EditText) a.findViewById(R.id.etvipuser)).setText(account);
		((EditText) a.findViewById(R.id.etvippwd)).setText(pwd);
		a.findViewById(R.id.btlogin).performClick();
		waitUntil(a::isFinishing);
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next activity that a started from, set up; null if it started none. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity a) throws Exception {
		Intent next = shadowOf(a).getNextStartedActivity();
		if (next == null)
			return null;
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** The visible texts under v, one per line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
