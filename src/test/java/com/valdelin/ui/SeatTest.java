/*
 * Tests the seat choosing screen against the seeded server. It covers taps on the drawn seat map,
 * limits on count and section, couple seats, sold seats and showings that have begun. It also
 * covers the order check that locks seats, the reminder for an unpaid order and changing the
 * showing. seats opens a showing's map and waits for it to load, and tap turns a grid row and
 * column into view pixels and sends a touch there. chosen reads the four seat buttons and the
 * submit label as one string, and lock chains these into an order that reaches the pay screen.
 * Native graphics mode lets pixel read back the colours SeatView actually draws.
 */
package com.valdelin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.valdelin.AppTestCase;
import com.valdelin.R;
import com.valdelin.bean.Seat;
import com.valdelin.widget.MoviePlanDialog;
import com.valdelin.widget.RemindDialog;
import com.valdelin.widget.SeatView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The seat map, the unpaid-order reminder, the change of showing and the order check. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SeatTest extends AppTestCase {
	/** The seed's first showing of the first film at the first cinema, and one that began earlier today. */
	static final String SHOWING = "200001", BEGUN = "200089";
	/**
	 * Shared event time; each tap moves it one second on, so every gesture carries a later time
	 * than the one before.
	 */
	static long clock = SystemClock.uptimeMillis();

	/**
	 * The showing id goes in the id extra; the wait needs both the seat list and the info line.
	 */
	static SeatChooseActivity seats(String featureAppNo) throws Exception {
		Intent i = new Intent();
		i.putExtra("id", featureAppNo);
		SeatChooseActivity a = start(SeatChooseActivity.class, i);
		SeatView map = a.findViewById(R.id.seatview);
		waitUntil(() -> map.GetSeatList().size() > 0 && PlanTest.text(a, R.id.tvinfo).length() > 0);
		quiet(); // the unpaid-order check answers too: its reminder shows before any tap
		// Laid out before returning, since tap needs the map's pixel geometry and pixel cannot
		// create a bitmap of zero size.
		PlanTest.layout(a);
		return a;
	}

	/** Taps the seat at grid row r, column c (from 0), as a finger would; returns its centre. */
	static int[] tap(Activity a, int r, int c) {
		SeatView map = a.findViewById(R.id.seatview);
		int x = 0, y = 0;
		// Scans pixels from the left until the map's column index reaches c, giving that column's
		// first pixel; rows are found the same way from the top.
		while (map.getColumnIndex(x) < c)
			x++;
		while (map.getRowIndex(y) < r)
			y++;
		// Ten pixels in lands inside the seat rather than on its edge, and the same point is
		// returned for pixel checks.
		x += 10;
		y += 10;
		clock += 1000;
		map.dispatchTouchEvent(MotionEvent.obtain(clock, clock, MotionEvent.ACTION_DOWN, x, y, 0));
		// A 50 ms press makes a plain tap, and the 400 ms idle lets whatever the map posts after
		// it run.
		map.dispatchTouchEvent(MotionEvent.obtain(clock, clock + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		return new int[] { x, y };
	}

	static int pixel(Activity a, int[] at) {
		SeatView map = a.findViewById(R.id.seatview);
		// Renders the map into a fresh bitmap, so the colour is the one SeatView draws; the test
		// compares it with the chosen and the free colour.
		Bitmap b = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(b));
		return b.getPixel(at[0], at[1]);
	}

	/**
	 * Joins the four seat buttons with spaces, then the submit label after a bar, e.g. one seat
	 * chosen gives its label followed by three placeholders.
	 */
	static String chosen(Activity a) {
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4 })
			sb.append(PlanTest.text(a, id)).append(' ');
		return sb.toString().trim() + " | " + PlanTest.text(a, R.id.btsubmit);
	}

	/** The title and text of the reminder on show. */
	static String dialog() {
		Dialog d = remind();
		// Yields an empty string when no reminder shows, so contains checks fail instead of
		// throwing.
		return d != null ? PlanTest.text(d, R.id.tvtitle) + "\n" + PlanTest.text(d, R.id.tvcontent) : "";
	}

	static RemindDialog remind() {
		// Looks only at the most recently shown RemindDialog and returns null if that one is
		// closed, even when an older one is still open.
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--)
			if (ShadowDialog.getShownDialogs().get(i) instanceof RemindDialog)
				return ShadowDialog.getShownDialogs().get(i).isShowing() ? (RemindDialog) ShadowDialog.getShownDialogs().get(i) : null;
		return null;
	}

	/** Chooses the seats of row 2, columns 1 and 2, and confirms them on the order check: the pay screen. */
	static OrderPayActivity lock(String phone) throws Exception {
		SeatChooseActivity a = seats(SHOWING);
		tap(a, 1, 0);
		tap(a, 1, 1);
		a.findViewById(R.id.btsubmit).performClick();
		OrderCheckActivity check = (OrderCheckActivity) follow(a);
		((EditText) check.findViewById(R.id.et_phoneno)).setText(phone);
		check.findViewById(R.id.btn_sure_check).performClick();
		// The check finishes once the seats are locked, and the pay screen it started is opened
		// next.
		waitUntil(check::isFinishing);
		return (OrderPayActivity) follow(check);
	}

	@Test
	public void seatMapChoosesUpToFourSeatsOfOneSection() throws Exception {
		PlanTest.chooseCinema(0);
		SeatChooseActivity out = seats(SHOWING);
		// Before login a tap asks the user to log in instead of choosing, and the reminder's
		// second button opens login for a result.
		tap(out, 0, 0);
		assertTrue(dialog().contains("请先登录后选座"));
		remind().bt2.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivityForResult().intent.getComponent().getClassName());

		login(CARD, PWD);
		SeatChooseActivity a = seats(SHOWING);
		assertTrue(PlanTest.text(a, R.id.tvroom).startsWith("星河中山路店"));
		assertFalse(texts(a.getWindow().getDecorView()).contains("银幕")); // SeatView draws it, once
		assertEquals("星际归途", PlanTest.text(a, R.id.tv_name));
		int[] seat = tap(a, 0, 0);
		// One ordinary seat costs 32.
		assertEquals("1排1座 待选座位 待选座位 待选座位 | 确定 ￥32.0", chosen(a));
		assertEquals(0xFF2BB24C, pixel(a, seat));
		tap(a, 0, 0);
		assertEquals("待选座位 待选座位 待选座位 待选座位 | 确定 ￥0.0", chosen(a));
		assertEquals(0xFFFFFFFF, pixel(a, seat));

		// Five taps, the last jumping to column 5; the fifth is refused, leaving four seats at 4 x
		// 32 = 128.
		for (int c = 0; c < 5; c++)
			tap(a, 0, c == 4 ? 5 : c);
		assertEquals("最多只能选择四个座位", ShadowToast.getTextOfLatestToast());
		assertEquals("1排1座 1排2座 1排3座 1排4座 | 确定 ￥128.0", chosen(a));
		a.findViewById(R.id.bt4).performClick(); // a chosen seat's button gives it back
		tap(a, 7, 0); // the couple seats are another section
		assertTrue(dialog().contains("请选择同一区座位"));
		remind().dismiss();
		// Tapping the three seats still chosen frees them, so all four buttons are clear.
		for (int c = 0; c < 3; c++)
			tap(a, 0, c);
		assertEquals("待选座位 待选座位 待选座位 待选座位 | 确定 ￥0.0", chosen(a));
		tap(a, 7, 0); // a couple seat comes with its partner, at the couple section's price
		// Two couple seats cost 84, that is 42 each.
		assertEquals("8排1座 8排2座 待选座位 待选座位 | 确定 ￥84.0", chosen(a));
		// Tapping the partner frees both seats.
		tap(a, 7, 1);
		assertEquals("待选座位 待选座位 待选座位 待选座位 | 确定 ￥0.0", chosen(a));

		SeatView map = a.findViewById(R.id.seatview);
		// Taps the first seat that has a number and a state other than 0 and checks nothing is
		// chosen; setting r past the end together with the break ends both loops.
		for (int r = 0; r < map.GetSeatList().size(); r++)
			for (int c = 0; c < map.GetSeatList().get(r).size(); c++) {
				Seat s = map.GetSeatList().get(r).get(c);
				if (!s.getSeatState().equals("0") && !s.getSeatNo().isEmpty()) {
					tap(a, r, c); // sold
					assertEquals("待选座位 待选座位 待选座位 待选座位 | 确定 ￥0.0", chosen(a));
					r = 99;
					break;
				}
			}
		Field group = Seat.class.getDeclaredField("groupCode"); // a couple row's seat sent with no group code
		group.setAccessible(true);
		group.set(map.GetSeatList().get(7).get(2), null);
		tap(a, 7, 2);
		// With its group code cleared the seat is chosen alone, at one couple seat's 42.
		assertEquals("8排3座 待选座位 待选座位 待选座位 | 确定 ￥42.0", chosen(a));
		tap(a, 7, 2);
		assertEquals("待选座位 待选座位 待选座位 待选座位 | 确定 ￥0.0", chosen(a));

		// A showing that has already begun answers any tap with a reminder and chooses nothing.
		SeatChooseActivity closed = seats(BEGUN);
		tap(closed, 0, 0);
		assertTrue(dialog().contains("该场次已暂停线上售票"));
		assertEquals("待选座位 待选座位 待选座位 待选座位 | 确定 ￥0.0", chosen(closed));
	}

	@Test
	public void orderCheckShowsTheSeatsAndLocksThem() throws Exception {
		PlanTest.chooseCinema(0);
		login(CARD, PWD);
		SeatChooseActivity a = seats(SHOWING);
		// Two neighbouring seats in row 2, columns 7 and 8 counted from 1 but shown as 6 and 7
		// from the grid, priced 2 x 32 = 64.
		tap(a, 1, 6);
		tap(a, 1, 7);
		a.findViewById(R.id.btsubmit).performClick();
		OrderCheckActivity check = (OrderCheckActivity) follow(a);
		// The check screen opens with a no-refund reminder.
		assertTrue(dialog().contains("支付成功后不支持退换票"));
		String shown = texts(check.getWindow().getDecorView());
		// The film, the cinema, the hall (the second word of the room line), the time, the seats
		// and the total must all appear.
		for (String s : new String[] { "星际归途", "星河影城（中山路店）", PlanTest.text(a, R.id.tvroom).split(" ")[1],
				PlanTest.text(a, R.id.tvinfo), "2排6座   2排7座", "￥64.0" })
			assertTrue(s + " in " + shown, shown.contains(s));
		EditText phone = check.findViewById(R.id.et_phoneno);
		check.findViewById(R.id.btn_sure_check).performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		phone.setText("1390000000");
		// Sleeps past the guard between clicks so that the next click is handled.
		SystemClock.sleep(1100);
		check.findViewById(R.id.btn_sure_check).performClick();
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		phone.setText("13900000000");
		SystemClock.sleep(1100);
		check.findViewById(R.id.btn_sure_check).performClick();
		waitUntil(check::isFinishing);
		OrderPayActivity pay = (OrderPayActivity) follow(check);
		String orderNo = pay.getIntent().getExtras().getString("orderNo");
		// The order number passed to the pay screen is all digits.
		assertTrue(orderNo, orderNo.matches("\\d+"));
		// the seats are now taken for everyone
		SeatChooseActivity again = seats(SHOWING);
		SeatView map = again.findViewById(R.id.seatview);
		// State 2 on both seats in a freshly loaded map shows the lock reached the server.
		assertEquals("2", map.GetSeatList().get(1).get(6).getSeatState());
		assertEquals("2", map.GetSeatList().get(1).get(7).getSeatState());
	}

	@Test
	public void unpaidOrderOffersToPayOrCancelIt() throws Exception {
		PlanTest.chooseCinema(0);
		login(PHONE, PWD);
		// Locking seats leaves an unpaid order for this user.
		String orderNo = lock("13900000000").getIntent().getExtras().getString("orderNo");

		SeatChooseActivity a = seats(SHOWING);
		waitUntil(() -> dialog().contains("您有一笔订单尚未支付"));
		remind().bt2.performClick(); // 继续支付
		OrderPayActivity pay = (OrderPayActivity) follow(a);
		assertEquals(orderNo, pay.getIntent().getExtras().getString("orderNo"));

		SeatChooseActivity b = seats(SHOWING);
		waitUntil(() -> dialog().contains("您有一笔订单尚未支付"));
		remind().bt1.performClick(); // 取消订单
		// Lets the cancel request finish before the next map loads.
		settle(1000);
		SeatChooseActivity c = seats(SHOWING);
		settle(1000);
		assertFalse(dialog().contains("您有一笔订单尚未支付"));
		// The first locked seat, grid row 1 column 0, is back to state 0, so the cancel freed it.
		assertEquals("0", ((SeatView) c.findViewById(R.id.seatview)).GetSeatList().get(1).get(0).getSeatState());
	}

	@Test
	public void changeShowingWaitsForTheMap() throws Exception {
		Intent i = new Intent();
		i.putExtra("id", "0"); // a showing the server does not have: its map never loads
		SeatChooseActivity a = start(SeatChooseActivity.class, i);
		quiet();
		a.findViewById(R.id.tvchange).performClick();
		// With no map loaded the change button opens no showing dialog.
		assertFalse(ShadowDialog.getLatestDialog() instanceof MoviePlanDialog);
	}

	@Test
	public void anotherShowingReloadsTheMap() throws Exception {
		PlanTest.chooseCinema(0);
		login(CARD, PWD);
		SeatChooseActivity a = seats(SHOWING);
		String before = PlanTest.text(a, R.id.tvinfo);
		// Two seats chosen on the first showing must not carry over to the next one.
		tap(a, 0, 0);
		tap(a, 0, 1);
		a.findViewById(R.id.tvchange).performClick();
		ListView others = ShadowDialog.getLatestDialog().findViewById(R.id.lvplan);
		assertTrue(others.getAdapter().getCount() > 1);
		// The second entry's first line is its time, with which the info line ends once the new
		// showing has loaded.
		String time = texts(others.getAdapter().getView(1, null, others)).split("\n")[0];
		others.performItemClick(null, 1, 1);
		waitUntil(() -> PlanTest.text(a, R.id.tvinfo).endsWith(time) && !PlanTest.text(a, R.id.tvinfo).equals(before));
		settle(500);
		// Laid out again so that tap finds seat positions on the new map.
		PlanTest.layout(a);
		assertEquals("待选座位 待选座位 待选座位 待选座位 | 确定 ￥0.0", chosen(a));
		for (int c = 0; c < 4; c++)
			tap(a, 0, c);
		assertEquals("1排1座 1排2座 1排3座 1排4座 | 确定 ￥128.0", chosen(a));
	}
}
