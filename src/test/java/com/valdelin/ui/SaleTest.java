/*
 * Tests the shop tab's snack half through the app's screens: filling the cart, switching halves
 * and cinema, the order check, vouchers, points, balance, online payments and the pick-up code
 * screen. Most tests chain the static helpers in one order. shop opens the tab and waits for the
 * snack rows, and cart taps plus buttons and returns the intent that the buy button sent. submit
 * or confirm then places an order from that intent, and toggle changes an option on the pay screen
 * and waits for the new price. answer repoints the app's API base, held in the api.server system
 * property, at a local server with one fixed reply, and the @After method restores it after every
 * test. Other test classes reuse pull, cart, submit, confirm and toggle.
 */
package com.valdelin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;
import com.valdelin.AppTestCase;
import com.valdelin.R;
import com.valdelin.URLs;
import com.valdelin.ui.fragment.SaleFragment;
import com.valdelin.ui.fragment.ShopFragment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The shop tab's snack half: cart, order check, payment and pick-up code. */
public class SaleTest extends AppTestCase {
	/**
	 * Text colours of the selected and the unselected half's label in the shop tab header: the
	 * snack label starts selected.
	 */
	static final int BLUE = 0xFF1E88E5, GREY = 0xFF333333;

	/** NewMainActivity on the shop tab, the snack rows loaded. */
	static ShopFragment shop() throws Exception {
		NewMainActivity main = start(NewMainActivity.class, null);
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag("tab_3");
		// A one-element array lets the lambda store the fragment it finds, since a lambda cannot
		// assign a local variable.
		ShopFragment[] shop = new ShopFragment[1];
		// The fragment exists before its view and rows, so the wait ends only when one of the
		// seeded package names is on screen.
		waitUntil(() -> (shop[0] = (ShopFragment) main.getSupportFragmentManager().findFragmentByTag("tab_3")) != null
				&& shop[0].thisView != null && texts(shop[0].thisView).contains("双人套餐"));
		quiet(); // a later load would reset the cart
		return shop[0];
	}

	/** Points the app back at the API replacement, should a test have pointed it elsewhere. */
	@After
	public void realServer() throws Exception {
		// Runs after every test, failed ones included, so a fixed reply never carries into the
		// next test.
		answer(null);
	}

	/**
	 * The running fixed-reply server, or null while the app uses the API replacement; static, so
	 * at most one exists across tests.
	 */
	private static HttpServer fake;

	/** Points the app at a server that answers every call with status 0 and this data (JSON); null: back to the API replacement. */
	static void answer(String data) throws Exception {
		// Any earlier fake is stopped first, so each call replaces it instead of starting a second
		// server; stop(0) does not wait for open exchanges.
		if (fake != null)
			fake.stop(0);
		fake = null;
		// Reset before the null check, so answer(null) alone is enough to restore the API
		// replacement.
		System.setProperty("api.server", server.url());
		if (data == null)
			return;
		// The data is spliced in as raw JSON text, so "null" yields a data field of null and an
		// array string yields a list. The bytes are built once and sent unchanged for every
		// request.
		byte[] body = ("{\"status\":0,\"text\":\"\",\"data\":" + data + ",\"timeOut\":0}").getBytes(StandardCharsets.UTF_8);
		// Port 0 lets the system pick a free port, which is read back below to build the URL.
		fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The single context at the root matches every path, so whichever endpoint the app calls
		// receives this same body.
		fake.createContext("/", ex -> {
			// The length given is the byte count of the UTF-8 body rather than its character
			// count, so Chinese text in the data still fits.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		fake.start();
		System.setProperty("api.server", "http://127.0.0.1:" + fake.getAddress().getPort());
	}

	/** How many receivers the app has registered for that action. */
	static int receivers(String action) {
		// Matches on the action alone, through a bare intent of that action.
		return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action)).size();
	}

	/** Detaches the fragment and attaches it again, so that its view is built anew. */
	static void rebuild(NewMainActivity main, Fragment f) {
		FragmentManager fm = main.getSupportFragmentManager();
		// commitNow runs each transaction at once, so the detach has torn down the old view before
		// the attach builds a new one. The fragment instance and its fields are kept.
		fm.beginTransaction().detach(f).commitNow();
		fm.beginTransaction().attach(f).commitNow();
	}

	/** Clicks the view of that id in the list's row. */
	static void tap(View list, int row, int id) {
		((PullToRefreshListView) list).getRefreshableView().getChildAt(row).findViewById(id).performClick();
	}

	/**
	 * Throws if the id is missing or is not a TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Lets a second click through the app's double-click guard. */
	static void later() {
		// Advances the main looper's clock by one second and runs whatever was posted within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Drags the list down from its top (false) or up from its end (true) and lets go. */
	static void pull(View list, boolean more) {
		// All events share one time stamp; only the position changes.
		long t = SystemClock.uptimeMillis();
		// The drag covers 300 pixels: from y 300 up to 0 to load more, or down to 600 to refresh.
		float y = 300, dy = more ? -300 : 300;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		// Three moves of 100 pixels each, e.g. 200, 100 and 0 when more is true, so the list sees
		// a gradual drag rather than a jump.
		for (int i = 1; i <= 3; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y + dy * i / 3, 0));
		// Releasing at the drag's end lets the list fire its refresh or its load of more.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y + dy, 0));
	}

	/** The intent that the shop tab's buy button sends with these counts of its packages. */
	static Intent cart(int... counts) throws Exception {
		// Row i of the snack list gets counts[i] taps on its plus button, e.g. cart(2, 1) adds two
		// of the first package and one of the second. Rows past the array stay at zero.
		ShopFragment shop = shop();
		View sale = shop.sFragment.getView();
		for (int row = 0; row < counts.length; row++)
			for (int n = 0; n < counts[row]; n++)
				tap(sale.findViewById(R.id.lv_main_sellshop), row, R.id.bt_jia);
		sale.findViewById(R.id.bt_buy).performClick();
		// Null if the buy button started nothing, as with an empty cart.
		return shadowOf(shop.getActivity()).getNextStartedActivity();
	}

	/** Confirms the order on SaleShowCheckActivity with that phone; the screen, finished once the order is made. */
	static SaleShowCheckActivity submit(Intent check, String phone) throws Exception {
		// Each call starts a fresh check screen from the same intent, so one cart intent can place
		// many orders.
		SaleShowCheckActivity a = start(SaleShowCheckActivity.class, check);
		((EditText) a.findViewById(R.id.et_phoneno)).setText(phone);
		a.findViewById(R.id.bt_buy).performClick();
		// The screen finishes only once the server has made the order, so the returned activity
		// already has its next start queued.
		waitUntil(a::isFinishing);
		return a;
	}

	/** The pay screen that the confirmed order opens, loaded. */
	static SaleOrderPayActivity confirm(Intent check, String phone) throws Exception {
		// follow opens the screen that the finished check started; its price field stays empty
		// until the order has loaded.
		SaleOrderPayActivity pay = (SaleOrderPayActivity) follow(submit(check, phone));
		waitUntil(() -> text(pay, R.id.tv_newprice).length() > 0);
		return pay;
	}

	/** Clicks a view of the pay screen and waits for the price that the server computes then. */
	static void toggle(SaleOrderPayActivity pay, int id, String price) throws Exception {
		pay.findViewById(id).performClick();
		// An exact price proves both that the click took effect and that the server's answer
		// arrived; a second click on the same view toggles back, e.g. points on gives 81 and off
		// gives 93 again.
		waitUntil(() -> text(pay, R.id.tv_newprice).equals(price));
	}

	/**
	 * Runs the UnionPay plugin that the pay screen started and hands its answer back to the screen
	 * (Robolectric records the plain starts before it as starts for a result too: they are passed over).
	 */
	static void unionPay(Activity pay) throws Exception {
		String plugin = com.unionpay.uppay.PayActivity.class.getName();
		// Recorded starts for a result that are not the plugin are dropped, since they come before
		// it and would otherwise be taken.
		waitUntil(() -> {
			ShadowActivity.IntentForResult next = shadowOf(pay).peekNextStartedActivityForResult();
			if (next != null && !next.intent.getComponent().getClassName().equals(plugin))
				shadowOf(pay).getNextStartedActivityForResult();
			return next != null && next.intent.getComponent().getClassName().equals(plugin);
		});
		// The plugin's start is recorded both as a start for a result and as a plain start, so
		// both queues are drained up to it and later checks see only newer starts.
		Intent union = shadowOf(pay).getNextStartedActivityForResult().intent;
		Intent started;
		do
			started = shadowOf(pay).getNextStartedActivity();
		while (started != null && !started.getComponent().getClassName().equals(plugin));
		// Running the plugin screen produces its result code and data, which receiveResult hands
		// back to the pay screen together with the original intent.
		Activity answer = start(com.unionpay.uppay.PayActivity.class, union);
		shadowOf(pay).receiveResult(union, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
	}

	@Test
	public void shopTabSwitchesHalvesAndCinema() throws Exception {
		ShopFragment shop = shop();
		View v = shop.thisView;
		TextView mp = (TextView) v.findViewById(R.id.tv_mp), tg = (TextView) v.findViewById(R.id.tv_tg);
		assertEquals(BLUE, mp.getCurrentTextColor());
		assertEquals(GREY, tg.getCurrentTextColor());
		// One of the first package makes the total 28.
		tap(v.findViewById(R.id.lv_main_sellshop), 0, R.id.bt_jia);
		assertEquals("￥28.0", ((TextView) v.findViewById(R.id.tv_allprice)).getText().toString());

		v.findViewById(R.id.ll_tg).performClick();
		waitUntil(() -> texts(v).contains("双人观影套票"));
		assertFalse(texts(v).contains("双人套餐"));
		assertEquals(BLUE, tg.getCurrentTextColor());
		assertEquals(GREY, mp.getCurrentTextColor());

		// The cinema dialog lists two cinemas, and choosing the second retitles the tab.
		v.findViewById(R.id.ll_more).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ListView cinemas = (ListView) d.findViewById(R.id.listview);
		waitUntil(() -> cinemas.getAdapter() != null && cinemas.getAdapter().getCount() == 2);
		cinemas.performItemClick(null, 1, 1);
		assertEquals("星河江滨店", shop.tvright.getText().toString());
		// both halves load the new cinema's offer: its own deal, and the cart starts again
		waitUntil(() -> texts(v).contains("单人观影套票") && !texts(v).contains("双人观影套票"));
		v.findViewById(R.id.ll_mp).performClick();
		waitUntil(() -> texts(v).contains("双人套餐"));
		assertEquals("￥0.0", ((TextView) v.findViewById(R.id.tv_allprice)).getText().toString());
	}

	@Test
	public void snackCartCountsRefreshesAndNeedsItems() throws Exception {
		ShopFragment shop = shop();
		View sale = shop.sFragment.getView(), list = sale.findViewById(R.id.lv_main_sellshop);
		TextView total = (TextView) sale.findViewById(R.id.tv_allprice);
		ListView rows = ((PullToRefreshListView) list).getRefreshableView();
		// Two of the first package at 28 and one of the second, then one of the first taken back:
		// 28 + 45 = 73, with the first row's count at 1.
		tap(list, 0, R.id.bt_jia);
		tap(list, 0, R.id.bt_jia);
		tap(list, 1, R.id.bt_jia);
		tap(list, 0, R.id.bt_jian);
		assertEquals("￥73.0", total.getText().toString());
		assertEquals("1", ((EditText) rows.getChildAt(0).findViewById(R.id.et_num)).getText().toString());

		// A refresh reloads the rows with zero counts and resets the total.
		pull(list, false);
		waitUntil(() -> rows.getChildCount() > 1
				&& ((EditText) rows.getChildAt(1).findViewById(R.id.et_num)).getText().toString().equals("0"));
		assertEquals("￥0.0", total.getText().toString());

		// an emptied cart buys nothing
		tap(list, 1, R.id.bt_jia);
		tap(list, 1, R.id.bt_jian);
		sale.findViewById(R.id.bt_buy).performClick();
		assertNull(shadowOf(shop.getActivity()).getNextStartedActivity());

		// a reload empties the rows and tells the list so while its answer is on the way
		shop.sFragment.getData(true);
		// ListView's own count matches the adapter's at once, so the change was announced
		// synchronously; without that, the list throws on its next layout.
		assertEquals(rows.getAdapter().getCount(), rows.getCount());
	}

	@Test
	public void snacksAfterANullFirstLoadInARebuiltViewCountToTheCent() throws Exception {
		// Built through a controller instead of start so that the activity can be destroyed at the
		// end.
		ActivityController<NewMainActivity> c = Robolectric.buildActivity(NewMainActivity.class).setup();
		NewMainActivity main = c.get();
		quiet();
		// The first snack load receives a null data field, and the half must fall back to its
		// empty panel.
		answer("null");
		main.mTabHost.setCurrentTabByTag("tab_3");
		ShopFragment[] shop = new ShopFragment[1];
		waitUntil(() -> (shop[0] = (ShopFragment) main.getSupportFragmentManager().findFragmentByTag("tab_3")) != null
				&& shop[0].sFragment != null && shop[0].sFragment.getView() != null
				&& shop[0].sFragment.getView().findViewById(R.id.ll_no).getVisibility() == View.VISIBLE);
		quiet();
		SaleFragment sale = shop[0].sFragment;
		// One item at 0.1, so that three pluses and three minuses must come back to exactly zero;
		// plain double sums leave about 2.8e-17 after these six steps.
		answer("[{\"id\":\"9\",\"name\":\"小食\",\"oldPrice\":\"1\",\"price\":0.1}]");
		// The rebuilt view loads again and now receives the one item.
		rebuild(main, sale);
		View list = sale.getView().findViewById(R.id.lv_main_sellshop);
		waitUntil(() -> texts(list).contains("小食"));
		quiet();
		answer(null);
		for (int id : new int[] { R.id.bt_jia, R.id.bt_jia, R.id.bt_jia, R.id.bt_jian, R.id.bt_jian, R.id.bt_jian })
			tap(list, 0, id);
		assertEquals("￥0.0", ((TextView) sale.getView().findViewById(R.id.tv_allprice)).getText().toString());
		// With nothing in the cart the buy button is disabled.
		assertFalse(sale.getView().findViewById(R.id.bt_buy).isEnabled());

		// one reload receiver however often the view was built, none once the screen is gone
		assertEquals(1, receivers(URLs.MAINSELLRECEIVER));
		c.destroy();
		assertEquals(0, receivers(URLs.MAINSELLRECEIVER));
	}

	@Test
	public void snackOrderCheckNeedsPhoneAndCreatesOrder() throws Exception {
		login(CARD, PWD);
		// Two of the first package and one of the second: 2 x 28 + 45 = 101.
		Intent check = cart(2, 1);
		SaleShowCheckActivity a = start(SaleShowCheckActivity.class, check);
		String shown = texts(a.getWindow().getDecorView());
		assertTrue(shown, shown.contains("￥101.0") && shown.contains("兑换地点：星河中山路店"));
		assertTrue(shown, shown.contains("爆米花（大）+可乐\nx2") && shown.contains("双人套餐\nx1"));

		// An empty phone is refused with a toast before any order is made.
		a.findViewById(R.id.bt_buy).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		// Opens the double-click guard so that the next click is handled.
		later();
		((EditText) a.findViewById(R.id.et_phoneno)).setText("1390000000");
		a.findViewById(R.id.bt_buy).performClick();
		assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// A valid number places the order, and the pay screen shows 101 with no decimals.
		SaleOrderPayActivity pay = confirm(check, "13900000001");
		assertEquals("￥101", text(pay, R.id.tv_newprice));
	}

	@Test
	public void paySnackWithVoucherPointsAndBalance() throws Exception {
		login(CARD, PWD);
		Intent check = cart(2, 1);
		SaleOrderPayActivity pay = confirm(check, "13900000001");
		// The label begins with a currency sign, which is cut off before parsing so that the later
		// order can be compared with this figure.
		double balance = Double.parseDouble(text(pay, R.id.tv_ye).substring(1));
		assertEquals("1200", text(pay, R.id.tv_jf));
		String ways = texts(pay.findViewById(R.id.ll_order_pay_bottom));
		// Three online ways, one per line, in this order.
		assertEquals("支付宝\n银联支付\n微信支付\n", ways);

		// a voucher of the wrong class is refused with the server's text; the snack voucher takes 8
		((ViewGroup) pay.findViewById(R.id.ll_order_pay_top)).getChildAt(0).performClick();
		// The first top row opens a voucher dialog where a typed code is checked by the server.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_info)).setText("LJ20000001");
		d.findViewById(R.id.bt_use).performClick();
		waitUntil(() -> "该券只能用于购票".equals(ShadowToast.getTextOfLatestToast()));
		((ViewGroup) pay.findViewById(R.id.ll_order_pay_top)).getChildAt(0).performClick();
		// Opening the row again lists the user's own vouchers, of which only one is usable here.
		ListView cards = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_groupondialog);
		waitUntil(() -> cards.getChildCount() == 1);
		assertTrue(texts(cards).contains("MP30000001"));
		cards.getChildAt(0).findViewById(R.id.tv_use).performClick();
		// 101 less the voucher's 8 gives 93.
		waitUntil(() -> text(pay, R.id.tv_newprice).equals("￥93"));

		// Points take a further 12, giving 81, and unticking them restores 93.
		toggle(pay, R.id.ll_jf, "￥81");
		assertTrue(((CheckBox) pay.findViewById(R.id.cb_jf)).isChecked());
		toggle(pay, R.id.ll_jf, "￥93");
		// Balance then covers the whole 93, leaving 0 to pay.
		toggle(pay, R.id.ll_ye, "￥0");
		assertTrue(((CheckBox) pay.findViewById(R.id.cb_ye)).isChecked());

		pay.findViewById(R.id.tv_re).performClick();
		Intent topUp = shadowOf(pay).getNextStartedActivity();
		assertEquals(RechargeActivity.class.getName(), topUp.getComponent().getClassName());
		assertEquals("saleorderpay", topUp.getStringExtra("type"));

		// Paid in full from balance, the order goes straight to the pick-up code screen.
		pay.findViewById(R.id.bt_pay).performClick();
		waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		assertEquals(SaleTakeTicketActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

		// the next order sees the balance taken, the points kept and the voucher spent
		later();
		// The same cart intent places a fresh order whose pay screen shows the account's new
		// state.
		SaleOrderPayActivity next = confirm(check, "13900000001");
		// Compared as parsed doubles within 0.001.
		assertEquals(balance - 93, Double.parseDouble(text(next, R.id.tv_ye).substring(1)), 0.001);
		assertEquals("1200", text(next, R.id.tv_jf));
		assertTrue(texts(next.findViewById(R.id.ll_order_pay_top)).contains("暂无可用"));
	}

	@Test
	public void snackOnlinePaymentsStayUnpaid() throws Exception {
		login(CARD, PWD);
		// cart(0, 1) buys only the second package.
		SaleOrderPayActivity pay = confirm(cart(0, 1), "13900000001");
		ViewGroup ways = (ViewGroup) pay.findViewById(R.id.ll_order_pay_bottom);
		// Child 1 is the second listed way, the one that starts the UnionPay plugin.
		ways.getChildAt(1).findViewById(R.id.ll_main).performClick();
		pay.findViewById(R.id.bt_pay).performClick();
		unionPay(pay);
		// The plugin's answer here is a cancel, which the screen reports in a dialog instead of
		// moving on.
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("用户取消了支付"));

		later();
		// Child 0 is the first listed way; with no pay result set, the order stays unpaid and
		// nothing is started while the test settles.
		ways.getChildAt(0).findViewById(R.id.ll_main).performClick();
		pay.findViewById(R.id.bt_pay).performClick();
		settle(1500);
		assertNull(shadowOf(pay).getNextStartedActivity());
	}

	@Test
	public void pickUpCodeShowsOncePaid() throws Exception {
		login(CARD, PWD);
		// One of the first package, paid wholly from balance.
		SaleOrderPayActivity pay = confirm(cart(1), "13900000001");
		toggle(pay, R.id.ll_ye, "￥0");
		pay.findViewById(R.id.bt_pay).performClick();
		waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		// The code panel shows once the paid order has loaded, and the waiting panel is hidden.
		Activity code = follow(pay);
		waitUntil(() -> code.findViewById(R.id.ll_code).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, code.findViewById(R.id.ll_wait).getVisibility());
		assertTrue(text(code, R.id.tv_code).matches("\\d{8}"));
		assertEquals("星河影城（中山路店）", text(code, R.id.tv_shop));
		// The back link leads to the main activity rather than back to the pay screen.
		code.findViewById(R.id.tv_back).performClick();
		Intent home = shadowOf(code).getNextStartedActivity();
		assertEquals(NewMainActivity.class.getName(), home.getComponent().getClassName());
	}

	@Test
	public void snackPaysByTheFirstWayPastAHiddenOneInACommaLocale() throws Exception {
		// Reaches the API replacement's seeded goods by reflection; the first is the package
		// priced 28.
		Object popcorn = ((List<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(server, "s"), "goods")).get(0);
		Locale locale = Locale.getDefault();
		// A half price tests formatting: in a German locale a default-formatted 28.5 reads 28,5,
		// yet the price must show with a dot.
		ReflectionHelpers.setField(popcorn, "price", 28.5);
		// Marks one payment way as not shown, so the screen must skip it when it picks the way to
		// pay.
		OrderPayTest.payWay(2).put("isShow", "0");
		Locale.setDefault(Locale.GERMANY);
		// Sets the result the AliPay hook hands back, so the payment finishes inside the test.
		AliPay.setPayResultForTest("9000");
		try {
			login(CARD, PWD);
			SaleOrderPayActivity pay = confirm(cart(1), "13900000001");
			assertEquals("￥28.5", text(pay, R.id.tv_newprice));
			pay.findViewById(R.id.bt_pay).performClick();
			waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
			assertEquals(SaleTakeTicketActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
		} finally {
			ReflectionHelpers.setField(popcorn, "price", 28.0);
			OrderPayTest.payWay(2).put("isShow", "1");
			Locale.setDefault(locale);
			AliPay.setPayResultForTest(null);
		}
	}
}
