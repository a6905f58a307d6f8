/*
 * Checks a film's plan screen and the schedule tab against the clock: today's lists must hold only
 * times later than now, tomorrow's must hold every showing, and changing cinema must carry the new
 * cinema's name through to the seat screen. The static helpers are shared steps: chooseCinema sets
 * the cinema a first run asks for, changeCinema uses the dialog behind the bar, and layout gives
 * the lists a real size so their rows exist as child views. Both tests call chooseCinema first,
 * since the plan and schedule screens read the chosen cinema.
 */
package com.valdelin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdelin.AppTestCase;
import com.valdelin.R;
import com.valdelin.ui.fragment.PaiQiFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A film's plans and the schedule tab: dates, showings still to come, cinema change, the seat map. */
public class PlanTest extends AppTestCase {

	/** Picks the cinema at pos on the first run's cinema list, as a new user does. */
	static void chooseCinema(int pos) throws Exception {
		// A full setup runs the list screen's own start, which is what loads the cinemas.
		CinemaListActivity a = Robolectric.buildActivity(CinemaListActivity.class).setup().get();
		final ListView list = a.findViewById(R.id.lv_cinema);
		// The tap needs a row at pos to exist, so the wait covers both the adapter being set and
		// enough rows loaded.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > pos);
		// pos is passed as both position and id; no row view is given, so only the click handling
		// runs.
		list.performItemClick(null, pos, pos);
	}

	/** Picks the cinema at pos in the change-cinema dialog that the bar's right end opens. */
	static void changeCinema(View bar, int pos) throws Exception {
		// The dialog is read right after the tap, so getLatestDialog returns the one this tap
		// opened.
		bar.findViewById(R.id.ll_more).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ListView list = d.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > pos);
		list.performItemClick(null, pos, pos);
	}

	/** Lays the screen out as a frame would. */
	static void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		// 480x800 is an arbitrary phone-sized frame; without a measure and layout a ListView has
		// no child views and getChildAt returns null.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static String now() {
		// HH:mm is zero padded, so comparing these strings orders times correctly, for example
		// "09:30" sorts before "14:05".
		return new SimpleDateFormat("HH:mm").format(new Date());
	}

	@Test
	public void filmPlansShowUpcomingShowingsAndOpenTheTappedOne() throws Exception {
		chooseCinema(0);
		Intent i = new Intent();
		i.putExtra("filmNo", "001101");
		i.putExtra("filmId", "101");
		MoviePlanActivity a = start(MoviePlanActivity.class, i);
		RadioGroup dates = a.findViewById(R.id.groupon_radio_gp);
		ListView plans = a.findViewById(R.id.groupon_plan_list);
		waitUntil(() -> dates.getChildCount() >= 2 && plans.getAdapter().getCount() > 0);
		assertTrue(((RadioButton) dates.getChildAt(0)).getText().toString().startsWith("今天"));
		// The bar shows the cinema picked at position 0 by chooseCinema.
		assertEquals("星河中山路店", text(a, R.id.tvright));
		// today's list leaves out the showing that began earlier today: a tap opens the row's own showing
		layout(a);
		// The first visible row is captured before the tap so it can be matched to the seat
		// screen's info.
		String first = texts(plans.getChildAt(0));
		for (int n = 0; n < plans.getAdapter().getCount(); n++)
			assertTrue(texts(plans.getAdapter().getView(n, null, plans)).split("\n")[0].compareTo(now()) > 0);
		plans.performItemClick(plans.getChildAt(0), 0, 0);
		SeatChooseActivity seats = (SeatChooseActivity) follow(a);
		waitUntil(() -> text(seats, R.id.tvinfo).length() > 0);
		// The second space-separated token of the seat screen's info must begin the tapped row's
		// text, tying the opened showing to that row.
		assertTrue(first + " / " + text(seats, R.id.tvinfo), first.startsWith(text(seats, R.id.tvinfo).split(" +")[1]));
		assertTrue(text(seats, R.id.tvroom).startsWith("星河中山路店"));

		// tomorrow, then at the other cinema
		dates.check(1);
		// dates.check(1) works by view id, so this relies on the date buttons carrying ids 0, 1
		// and so on; tomorrow has four showings.
		waitUntil(() -> plans.getAdapter().getCount() == 4);
		changeCinema(a.getWindow().getDecorView(), 1);
		// A cinema change resets the date to the button with id 0 as well as renaming the bar.
		waitUntil(() -> text(a, R.id.tvright).equals("星河江滨店") && dates.getCheckedRadioButtonId() == 0);
		quiet(); // the new cinema's plans are in
		assertTrue(plans.getAdapter().getCount() > 0);
		plans.performItemClick(null, 0, 0);
		SeatChooseActivity other = (SeatChooseActivity) follow(a);
		waitUntil(() -> text(other, R.id.tvroom).startsWith("星河江滨店"));

		// a film with no showings says so
		i.putExtra("filmNo", "001201");
		MoviePlanActivity none = start(MoviePlanActivity.class, i);
		// With no showings there is nothing to wait on, so a fixed pause lets the empty load
		// finish before the no-showings view is checked.
		settle(1500);
		assertEquals(View.VISIBLE, none.findViewById(R.id.ll_no).getVisibility());
		assertEquals(0, ((ListView) none.findViewById(R.id.groupon_plan_list)).getAdapter().getCount());
	}

	@Test
	public void scheduleTabListsFilmsWithTheirShowingsToCome() throws Exception {
		chooseCinema(0);
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		main.mTabHost.setCurrentTabByTag("tab_2");
		// Idling the main looper lets the tab switch attach its fragment before findFragmentByTag
		// reads it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		PaiQiFragment f = (PaiQiFragment) main.getSupportFragmentManager().findFragmentByTag("tab_2");
		// The pull-to-refresh wrapper holds the real ListView, whose adapter and children the
		// checks use.
		ListView films = f.lv_paiqi.getRefreshableView();
		RadioGroup dates = f.v.findViewById(R.id.groupon_radio_gp);
		waitUntil(() -> dates.getChildCount() >= 2 && films.getAdapter().getCount() > 1);
		layout(main);
		String shown = texts(films);
		assertTrue(shown, shown.contains("星际归途") && shown.contains("片长:128分钟"));
		for (String line : shown.split("\n"))
			if (line.matches("\\d\\d:\\d\\d"))
				assertTrue(line, line.compareTo(now()) > 0);

		// tomorrow each film has four showings: all of them show in its grid
		dates.check(1);
		waitUntil(() -> texts(films).contains("片长") && f.date.equals(
				new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L))));
		settle(300);
		layout(main);
		// getHeaderViewsCount skips the list's header rows to reach the first film.
		GridView times = films.getChildAt(films.getHeaderViewsCount()).findViewById(R.id.gv_time);
		assertEquals(4, times.getAdapter().getCount());
		assertEquals(4, times.getChildCount());
		String time = texts(times.getChildAt(3)).split("\n")[0];
		// Draining the started intents leaves the seat screen as the next one, so follow picks it
		// and not something the main screen opened on start.
		while (shadowOf(main).getNextStartedActivity() != null)
			; // what the main screen opened on its own
		times.performItemClick(times.getChildAt(3), 3, 3);
		SeatChooseActivity seats = (SeatChooseActivity) follow(main);
		waitUntil(() -> text(seats, R.id.tvinfo).endsWith(time));

		// the film row opens its detail
		films.getChildAt(films.getHeaderViewsCount()).findViewById(R.id.movie_descrip_layout).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(MovieDetailActivity.class.getName(), detail.getComponent().getClassName());

		// pull to refresh loads the date again
		Object before = films.getAdapter().getItem(films.getHeaderViewsCount());
		PullToRefreshListView ptr = f.lv_paiqi;
		long t = SystemClock.uptimeMillis();
		// The touch sequence starts at y 50 and drags down 350 pixels before lifting, a pull from
		// the top that triggers the refresh.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
		waitUntil(() -> films.getAdapter().getItem(films.getHeaderViewsCount()) != before);
		assertNotSame(before, films.getAdapter().getItem(films.getHeaderViewsCount()));

		// another cinema: its showings open with its name
		changeCinema(f.v, 1);
		waitUntil(() -> f.tvright.getText().toString().equals("星河江滨店"));
		// The fixed pause lets the new cinema's schedule replace the old rows before the grid is
		// read.
		settle(1500);
		layout(main);
		GridView other = films.getChildAt(films.getHeaderViewsCount()).findViewById(R.id.gv_time);
		other.performItemClick(other.getChildAt(0), 0, 0);
		SeatChooseActivity there = (SeatChooseActivity) follow(main);
		waitUntil(() -> text(there, R.id.tvroom).startsWith("星河江滨店"));
	}
}
