package com.valdelin.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valdelin.AppConfig;
import com.valdelin.AppTestCase;
import com.valdelin.R;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** What the account screens' tests share: typing, toasts, pulling a list, the account tab, calls made outside the app. */
abstract class AccountTestCase extends AppTestCase {

	/** Lets answers and pictures still on their way arrive while this test's screens are alive. */
	@After
	public void letArrive() throws Exception {
		settle(300);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Waits until the latest toast reads text. */
	static void toasted(String text) throws Exception {
		waitUntil(() -> text.equals(toast()));
	}

	/** Taps the button and waits for the toast that answers it. */
	static void says(Activity a, int button, String text) throws Exception {
		ShadowToast.reset();
		click(a, button);
		toasted(text);
	}

	/** Taps the button and waits until the screen closes. */
	static void done(Activity a, int button) throws Exception {
		click(a, button);
		waitUntil(a::isFinishing);
	}

	/** Asks for a validation code: the button counts down. */
	static void codeAsked(Activity a) throws Exception {
		click(a, R.id.btcode);
		Button code = a.findViewById(R.id.btcode);
		waitUntil(() -> code.getText().toString().endsWith("秒") && !code.isEnabled());
		// a countdown left running would touch this screen during the next test
		Field task = a.getClass().getDeclaredField("remainTask");
		task.setAccessible(true);
		((TimerTask) task.get(a)).cancel();
	}

	/** A code other than the one sent to the phone. */
	static String wrongCode(String phone) {
		return "000000".equals(server.lastValidateCode(phone)) ? "111111" : "000000";
	}

	/** Opens the cinema list of the login or bind screen and picks the first cinema. */
	static void pickCinema(Activity a) throws Exception {
		click(a, R.id.ll_shop);
		ListView shops = a.findViewById(R.id.lv_shop);
		waitUntil(() -> shops.getAdapter() != null && shops.getAdapter().getCount() == 2);
		shops.performItemClick(null, 0, 0);
		assertEquals("星河影城（中山路店）", text(a, R.id.tv_shop));
	}

	/** An empty cinema list for the server, counting the requests that read it. */
	static class NoCinemas extends ArrayList<Object> {
		private static final long serialVersionUID = 1L;
		volatile int reads;

		@Override
		public Iterator<Object> iterator() {
			reads++;
			return super.iterator();
		}
	}

	/** Opens the screen while the server has no cinemas; true if it still sends requests a second later. */
	static boolean asksOnWithNoCinemas(Class<? extends Activity> screen) throws Exception {
		Object seed = ReflectionHelpers.getField(server, "s");
		List<?> cinemas = ReflectionHelpers.getField(seed, "cinemas");
		NoCinemas none = new NoCinemas();
		ReflectionHelpers.setField(seed, "cinemas", none);
		try {
			start(screen, null);
			settle(1000);
			int reads = none.reads;
			settle(1000);
			return none.reads > reads;
		} finally {
			ReflectionHelpers.setField(seed, "cinemas", cinemas);
		}
	}

	/** Opens the main screen's account tab (tab 4); returns the tab's view. */
	static View accountTab(NewMainActivity main) throws Exception {
		main.mTabHost.setCurrentTabByTag("tab_4");
		waitUntil(() -> {
			Fragment f = main.getSupportFragmentManager().findFragmentByTag("tab_4");
			return f != null && f.getView() != null;
		});
		return main.getSupportFragmentManager().findFragmentByTag("tab_4").getView();
	}

	/** A finger pulls the view down from its top (or up at the end of its list) and lets go. */
	static void pull(PullToRefreshBase<?> v, boolean fromEnd) {
		if (fromEnd && v.getRefreshableView() instanceof ListView) {
			ListView list = (ListView) v.getRefreshableView();
			list.setSelection(list.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		long t = SystemClock.uptimeMillis();
		int sign = fromEnd ? -1 : 1;
		float[] ys = { 0, 30, 120, 200, 200 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 20, v.getHeight() / 2f + sign * ys[i], 0));
	}

	/**
	 * A call to the API replacement from outside the app (another device, or the server itself), with the app's
	 * token or, before the app has one, a token of its own; returns the reply.
	 */
	static String api(String path, String... params) throws Exception {
		String token = AppConfig.getAppConfig(RuntimeEnvironment.getApplication()).getTokenId();
		if (token.isEmpty())
			token = post("service/getToken", "tokenId=").replaceAll(".*\"tokenId\":\"([^\"]+)\".*", "$1");
		StringBuilder form = new StringBuilder("tokenId=" + token);
		for (int i = 0; i < params.length; i += 2)
			form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		return post(path, form.toString());
	}

	private static String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/Api/" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
