/*
 * Robolectric tests that drive the cinema list and the main screen from a first launch through the
 * tab bar, the launch popup, background registrations and the two film lists, against the test
 * server reached through AppTestCase. Most tests begin with main(), which returns only once tab 1
 * shows film rows and quiet() has returned, so later assertions see a settled screen. list(),
 * pull() and popup() reach into the views the tests act on, and comingSoon() carries main() on to
 * the second list. The @After hook restores the server's normal answers, since two tests swap them
 * through SaleTest.
 */
package com.valdelin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdelin.AppConfig;
import com.valdelin.AppTestCase;
import com.valdelin.R;
import com.valdelin.bean.MovieSoon;
import com.valdelin.ui.fragment.MovieListFragment;
import com.valdelin.widget.CinemaDialog;
import com.valdelin.widget.RemindDialog;
import com.valdelin.widget.RemindDialogWebView;

import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class HomeTest extends AppTestCase {

	/** Points the app back at the API replacement, should a test have pointed it elsewhere. */
	@After
	public void realServer() throws Exception {
		SaleTest.answer(null);
	}

	/** The main screen, once tab 1 lists the films now showing. */
	static NewMainActivity main() throws Exception {
		NewMainActivity a = start(NewMainActivity.class, null);
		// The fragment view is checked first because it is null until tab 1's fragment is created;
		// the list's count includes its header row, so a count above 1 means at least one film row
		// has arrived.
		waitUntil(() -> tab1(a).pFragment.getView() != null && list(tab1(a).pFragment.getView()).getRefreshableView().getCount() > 1);
		// a first banner request that is refused for its token also asks for the list: the banner's
		// second answer may come after the list's
		quiet();
		return a;
	}

	static MovieListFragment tab1(NewMainActivity a) {
		// Tab fragments are found by tags such as "tab_1" and "tab_2"; the cast holds for tab 1,
		// which hosts the film lists.
		return (MovieListFragment) a.getSupportFragmentManager().findFragmentByTag("tab_1");
	}

	private static PullToRefreshListView list(View v) {
		return (PullToRefreshListView) v.findViewById(R.id.lv_movie_list);
	}

	/** A finger drawn down the list from its top, as to refresh it. */
	private static void pull(PullToRefreshListView v) {
		// All events share the down time t and are spaced 20 ms apart, moving the finger from y 10
		// to y 220 (210 px down) before lifting it at t + 100 ms.
		long t = SystemClock.uptimeMillis();
		float[] ys = { 10, 60, 120, 220 };
		for (int i = 0; i < ys.length; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
	}

	/** The popup shown over a (not one a late answer of an earlier test brought up). */
	private static RemindDialog popup(NewMainActivity a) {
		// A dialog's context wraps the activity that showed it, so comparing the base context with
		// a ties the popup to this screen.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof RemindDialog && d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == a)
				return (RemindDialog) d;
		// Null until this screen's popup has appeared; callers poll it.
		return null;
	}

	@Test
	public void firstCinemaChoiceOpensMainAtThatCinema() throws Exception {
		CinemaListActivity c = start(CinemaListActivity.class, null);
		ListView lv = (ListView) c.findViewById(R.id.lv_cinema);
		// a fresh install has no token: the list comes once the request is sent again with one
		waitUntil(() -> lv.getAdapter() != null && lv.getCount() == 2);
		assertTrue(texts(lv).contains("星河影城（江滨店）"));
		// Position 1 is the second of the two cinemas, the one whose short name the main screen
		// must then show.
		lv.performItemClick(null, 1, 1);
		// Choosing a cinema ends the list screen at once, before any answer is waited for.
		assertTrue(c.isFinishing());
		assertEquals("true", AppConfig.getAppConfig(c).getIsFirst());
		// The cast holds only if the activity the list screen started is the main screen.
		NewMainActivity a = (NewMainActivity) follow(c);
		assertEquals("星河江滨店", tab1(a).tvright.getText().toString());
	}

	@Test
	public void tabsWithLoginGateAndBackTwiceToLeave() throws Exception {
		NewMainActivity a = main();
		TabWidget tabs = a.mTabHost.getTabWidget();
		// Tab labels come out one per line in tab order, so this checks both the four labels and
		// their order.
		assertEquals("电影\n排期\n商城\n我的\n", texts(tabs));
		tabs.getChildTabViewAt(1).performClick();
		assertEquals("tab_2", a.mTabHost.getCurrentTabTag());
		// Fragment transactions commit later on the main looper, so the test waits for tab 2's
		// fragment to show and tab 1's to hide.
		waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag("tab_2") != null
				&& a.getSupportFragmentManager().findFragmentByTag("tab_2").isVisible() && !tab1(a).isVisible());
		// Tab 3 needs a signed-in user: with none, the click leaves tab 1 current and starts the
		// login screen for a result with request code 1.
		tabs.getChildTabViewAt(3).performClick();
		assertEquals("tab_1", a.mTabHost.getCurrentTabTag());
		ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(1, login.requestCode);

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		int pressed = 0;
		SecurityManager none = System.getSecurityManager();
		// The replacement manager allows everything except exit, so the System.exit reached by the
		// third press throws a SecurityException carrying the status instead of ending the test
		// JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			a.dispatchKeyEvent(back);
			assertEquals("再按一次退出梦露", ShadowToast.getTextOfLatestToast());
			// Waiting 2.1 s of wall-clock time lets the first press lapse, so the second press
			// only repeats the toast; the third, sent at once, is the repeat that exits.
			Thread.sleep(2100);
			// Cleared so the next assertion can only pass on a toast from the second press.
			ShadowToast.reset();
			a.dispatchKeyEvent(back);
			assertEquals("再按一次退出梦露", ShadowToast.getTextOfLatestToast());
			assertFalse(a.isFinishing());
			// Set just before the third press, so the catch can tell an exit there from one on an
			// earlier press.
			pressed = 2;
			a.dispatchKeyEvent(back);
			fail("stayed");
		} catch (SecurityException e) {
			assertEquals(2, pressed);
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally so later tests run without the exit trap.
			System.setSecurityManager(none);
		}
		assertTrue(a.isFinishing());
	}

	@Test
	public void launchPopupOpensItsLink() throws Exception {
		NewMainActivity a = main();
		waitUntil(() -> popup(a) != null);
		RemindDialog d = popup(a);
		// Tapping the image closes the popup and opens the detail screen for film "102".
		d.findViewById(R.id.iv_url).performClick();
		assertFalse(d.isShowing());
		Intent film = shadowOf(a).getNextStartedActivity();
		assertEquals(MovieDetailActivity.class.getName(), film.getComponent().getClassName());
		assertEquals("102", film.getStringExtra("filmId"));
	}

	@Test
	public void defaultCinemaRegisteredOnTheFirstLaunchOnline() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the app sees no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		NewMainActivity offline = start(NewMainActivity.class, null);
		// Offline, the first start must not mark the default cinema registered within half a
		// second.
		settle(500);
		assertNotEquals("true", AppConfig.getAppConfig(offline).getIsFirstCinema());
		offline.finish();
		// Restored before the second start, which then registers the cinema in the background.
		shadowOf(cm).setActiveNetworkInfo(online);
		NewMainActivity a = start(NewMainActivity.class, null);
		waitUntil(() -> "true".equals(AppConfig.getAppConfig(a).getIsFirstCinema()));
	}

	@Test
	public void pushTokenRegisteredWithTheServer() throws Exception {
		NewMainActivity a = main();
		AppConfig ac = AppConfig.getAppConfig(a);
		// The push flag turns "true" only after registration, so it is awaited before the stored
		// id is compared.
		waitUntil(() -> "true".equals(ac.getIspush()));
		assertFalse(ac.getPushUserId().isEmpty());
		// The server's record for the user's token id must hold the push id the app stored.
		assertEquals(ac.getPushUserId(), server.pushToken(ac.getTokenId()));
	}

	@Test
	public void firstFixLocatesAndStopsTheClient() throws Exception {
		NewMainActivity a = main();
		AppConfig ac = AppConfig.getAppConfig(a);
		assertEquals(39.9042, ac.latitude, 1e-6);
		assertEquals(116.4074, ac.longitude, 1e-6);
		// Zeroed so that any further fix reaching the config would show.
		ac.latitude = 0;
		a.mLocationClient.requestLocation();
		settle(100);
		// Still zero: after the first fix the client no longer hands fixes to the config.
		assertEquals(0, ac.latitude, 0);
		// a main screen gone (as on rotation) leaves no listener on the app's client
		ReflectionHelpers.callInstanceMethod(a, "performDestroy");
		// Started again after the screen's destroy, the client must still leave the config
		// untouched.
		a.mLocationClient.start();
		settle(100);
		assertEquals(0, ac.latitude, 0);
	}

	@Test
	public void versionCheckSilentWithNoNewerVersion() throws Exception {
		main();
		settle(500);
		assertNull(ShadowToast.getLatestToast());
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof RemindDialogWebView);
	}

	@Test
	public void nowPlayingBannerListRefreshAndRowToPlans() throws Exception {
		NewMainActivity a = main();
		View v = tab1(a).pFragment.getView();
		assertTrue(((ViewPager) v.findViewById(R.id.adv_pager)).getAdapter().getCount() >= 4);
		PullToRefreshListView lv = list(v);
		// Five list items, the header row included.
		assertEquals(5, lv.getRefreshableView().getCount());
		assertTrue(texts(lv).contains("星际归途"));
		pull(lv);
		// The header shows as soon as the drag is let go; the wait passes only once the refresh's
		// answer closes it.
		assertTrue(lv.isHeaderShown());
		waitUntil(() -> !lv.isHeaderShown());
		// Position 2 counts the header, so it is the second film, whose number and id the plan
		// screen receives.
		lv.getRefreshableView().performItemClick(null, 2, 2);
		Intent plan = shadowOf(a).getNextStartedActivity();
		assertEquals(MoviePlanActivity.class.getName(), plan.getComponent().getClassName());
		assertEquals("001102", plan.getStringExtra("filmNo"));
		assertEquals("102", plan.getStringExtra("filmId"));
	}

	/** Film answers that come after the main screen is gone ask for nothing more. */
	@Test
	public void lateFilmAnswersAfterTheScreenIsGone() throws Exception {
		synchronized (server) { // the API replacement answers nothing while this is held
			// Built directly rather than through start() so it can be destroyed while its requests
			// wait on the server lock.
			ActivityController<NewMainActivity> c = Robolectric.buildActivity(NewMainActivity.class).setup();
			MovieListFragment m = tab1(c.get());
			m.rbt_upcoming.performClick();
			// Idling commits the switch, so both list fragments are added and have sent their
			// requests.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(m.pFragment.isAdded() && m.uFragment.isAdded());
			// Destroyed while the lock is held, so every film answer reaches a screen already
			// gone.
			c.destroy();
		}
		// Leaving the block lets the held answers through; quiet() then lets their handling run
		// out.
		quiet();
	}

	@Test
	public void comingSoonReminderNeedsLoginThenFlips() throws Exception {
		NewMainActivity a = main();
		MovieListFragment m = tab1(a);
		m.rbt_upcoming.performClick();
		// getChildCount counts laid-out views, so above 1 means the header and at least one film
		// row are on screen.
		waitUntil(() -> m.uFragment.getView() != null && list(m.uFragment.getView()).getRefreshableView().getChildCount() > 1);
		PullToRefreshListView lv = list(m.uFragment.getView());
		assertTrue(texts(lv).contains("深海之门"));
		CheckBox remind = (CheckBox) lv.getRefreshableView().getChildAt(1).findViewById(R.id.remind_icon_cb);
		TextView count = (TextView) lv.getRefreshableView().getChildAt(1).findViewById(R.id.movie_like_count);
		String before = count.getText().toString();
		// Without login the tap starts the login screen with request code 999 and leaves the box's
		// label unchanged.
		remind.performClick();
		waitUntil(() -> {
			ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
			return next != null && next.requestCode == 999 && next.intent.getComponent().getClassName().equals(LoginActivity.class.getName());
		});
		assertEquals("上映提醒", remind.getText().toString());

		login(PHONE, PWD);
		// After login the same tap flips the label and adds one to the row's count.
		remind.performClick();
		waitUntil(() -> remind.getText().toString().equals("取消提醒"));
		// For a count of 12 before, the row must show 13.
		String after = String.valueOf(Integer.parseInt(before) + 1);
		assertEquals(after, count.getText().toString());
		// A refresh rebuilds rows from the server, which must now report the reminder set and the
		// raised count.
		pull(lv);
		waitUntil(() -> !lv.isHeaderShown());
		settle(200);
		assertEquals("取消提醒", remind.getText().toString());
		assertEquals(after, count.getText().toString());
		remind.performClick();
		waitUntil(() -> remind.getText().toString().equals("上映提醒"));
		assertEquals(before, count.getText().toString());

		// The wrapped adapter skips the header, so its position 0 is the film in child 1 and
		// position 1 the next film.
		ListView rows = lv.getRefreshableView();
		ListAdapter films = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		View row = rows.getChildAt(1);
		// The reminder is asked for film 0, then the same row view is rebound to film 1 before the
		// answer comes.
		remind.performClick();
		films.getView(1, row, rows); // the row is scrolled away to the next film before the answer
		quiet();
		// The late answer must neither flip the row now showing film 1 nor add film 1's id to the
		// user's comma-delimited film list.
		assertEquals("上映提醒", remind.getText().toString());
		assertFalse(AppConfig.getAppConfig(a).getUserinfo().getMovieId().contains("," + ((MovieSoon) films.getItem(1)).getId() + ","));
		films.getView(0, row, rows); // and back
		// Rebound to film 0, the row shows the reminder the answer did set.
		assertEquals("取消提醒", remind.getText().toString());
	}

	/** Tab 1 switched to the films coming soon, once they are listed and every answer is in. */
	private static MovieListFragment comingSoon(NewMainActivity a) throws Exception {
		MovieListFragment m = tab1(a);
		m.rbt_upcoming.performClick();
		waitUntil(() -> m.uFragment.getView() != null && texts(list(m.uFragment.getView())).contains("深海之门"));
		// Every answer the switch asked for is in before the caller acts.
		quiet();
		return m;
	}

	@Test
	public void comingSoonTakesAnEmptyAnswerAndARebuiltView() throws Exception {
		NewMainActivity a = main();
		MovieListFragment m = comingSoon(a);
		ListView soon = list(m.uFragment.getView()).getRefreshableView();
		int shown = soon.getCount();
		// From here answers come back empty, so the refresh must clear the film rows without
		// breaking the list.
		SaleTest.answer("\"\"");
		pull(list(m.uFragment.getView()));
		waitUntil(() -> soon.getCount() < shown);
		// Normal answers are back before the view is rebuilt, so the rebuilt view must load films
		// again.
		SaleTest.answer(null);
		SaleTest.rebuild(a, m.uFragment);
		waitUntil(() -> texts(list(m.uFragment.getView())).contains("深海之门"));
	}

	@Test
	public void failedBannerStillEndsTheRefreshOfBothLists() throws Exception {
		NewMainActivity a = main();
		MovieListFragment m = comingSoon(a);
		// From here every request fails, the banner's included, yet each pull must still close its
		// header.
		System.setProperty("api.server", "http://127.0.0.1:1"); // nothing answers there
		PullToRefreshListView soon = list(m.uFragment.getView());
		pull(soon);
		assertTrue(soon.isHeaderShown());
		waitUntil(() -> !soon.isHeaderShown());
		// Both lists are pulled, as each one's refresh must end though the banner request fails.
		m.rbt_playing.performClick();
		waitUntil(m.pFragment::isVisible);
		SaleTest.later(); // laid out again
		PullToRefreshListView playing = list(m.pFragment.getView());
		pull(playing);
		assertTrue(playing.isHeaderShown());
		waitUntil(() -> !playing.isHeaderShown());
	}

	@Test
	public void changeCinemaFromTheBarReloadsTheLists() throws Exception {
		NewMainActivity a = main();
		MovieListFragment m = tab1(a);
		assertEquals("星河中山路店", m.tvright.getText().toString());
		ListView films = list(m.pFragment.getView()).getRefreshableView();
		// Kept by reference so the wait below can tell a reloaded row object from the old one.
		Object shown = films.getItemAtPosition(1);
		m.thisView.findViewById(R.id.ll_more).performClick();
		CinemaDialog d = (CinemaDialog) ShadowDialog.getLatestDialog();
		ListView lv = (ListView) d.findViewById(R.id.listview);
		// The dialog's list fills only after its answer arrives.
		waitUntil(() -> lv.getAdapter() != null && lv.getCount() == 2);
		assertTrue(texts(lv).contains("星河影城（江滨店）"));
		// Choosing closes the dialog, toasts the change and sets the bar's name and the buying
		// cinema's code.
		lv.performItemClick(null, 1, 1);
		assertFalse(d.isShowing());
		assertEquals("默认影院已更换成星河江滨店", ShadowToast.getTextOfLatestToast());
		assertEquals("星河江滨店", m.tvright.getText().toString());
		assertEquals("10002", AppConfig.getAppConfig(a).getBuyCinema().getCinemaCode());
		// Compared by reference: the first row reloaded for the new cinema is a new object.
		waitUntil(() -> films.getItemAtPosition(1) != shown);
	}
}
