/*
 * Robolectric tests of paying a film order: price and countdown, balance and points, vouchers,
 * top-up, cancel, and paying by balance or through the Alipay, UnionPay and WeChat SDKs. lock()
 * confirms a one-seat order on the check screen, order() follows it to the pay screen and loaded()
 * waits for its price, so each test starts from a priced pay screen for its seat. payWith() and
 * pay() tap the pay button only after a one-second idle. Alipay's test result is reset in finally
 * blocks so later payments do not inherit it.
 */
package com.valdelin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.uppay.PayActivity;
import com.valdelin.AppTestCase;
import com.valdelin.R;
import com.valdelin.bean.LatelyFilm;
import com.valdelin.bean.Seat;
import com.valdelin.common.JSONTool;
import com.valdelin.widget.GrouponDialog;
import com.valdelin.widget.RemindDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Paying a film order: the card user's seat of row 1 at the first showing, a column per test. */
public class OrderPayTest extends AppTestCase {
	/**
	 * Phone number entered on the check screen for every order.
	 */
	static final String MOBILE = "13900000001";

	/** Confirms the order check for seat 1-col as the seat map hands it on. */
	static OrderCheckActivity lock(int col) {
		JSONTool json = JSONTool.getInstance();
		ArrayList<Seat> seats = new ArrayList<Seat>();
		// For col 6 the seat reads seatNo "1-6", row "1", column "6".
		seats.add(json.parseResultJson("{seatNo:'1-" + col + "',seatRow:'1',seatCol:'" + col + "',sectionId:'01'}", Seat.class));
		Intent i = new Intent();
		i.putExtra("seatlist", seats);
		i.putExtra("plan", json.parseResultJson("{featureAppNo:'200001',hallName:'1号厅',copyType:'3D'}", LatelyFilm.class));
		i.putExtra("movie", "星际归途");
		// The total the pay screen then shows as ￥32.
		i.putExtra("total", 32.0);
		OrderCheckActivity check = start(OrderCheckActivity.class, i);
		((EditText) check.findViewById(R.id.et_phoneno)).setText(MOBILE);
		// Returns right after the confirm tap, so callers wait for the pay screen or, for a taken
		// seat, the refusal toast.
		check.findViewById(R.id.btn_sure_check).performClick();
		return check;
	}

	/** A new order of seat 1-col: its pay screen, loaded. */
	static OrderPayActivity order(int col) throws Exception {
		final OrderCheckActivity check = lock(col);
		// follow() needs the check screen to have started the pay screen, hence the wait.
		waitUntil(() -> shadowOf(check).peekNextStartedActivity() != null);
		return loaded((OrderPayActivity) follow(check));
	}

	static OrderPayActivity reopen(String orderNo) throws Exception {
		return loaded(start(OrderPayActivity.class, new Intent().putExtra("orderNo", orderNo)));
	}

	static OrderPayActivity loaded(final OrderPayActivity pay) throws Exception {
		// Loaded once the price field holds text.
		waitUntil(() -> price(pay).length() > 0);
		return pay;
	}

	static String price(Activity a) {
		return text(a, R.id.tv_newprice);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String orderNo(OrderPayActivity pay) {
		return pay.getIntent().getStringExtra("orderNo");
	}

	/** Balance on, which covers the card user's seat, then pay: the intent of the screen that opens. */
	static Intent payByBalance(final OrderPayActivity pay) throws Exception {
		pay.findViewById(R.id.ll_ye).performClick();
		// The balance covers the whole ￥32, so the price must drop to ￥0 before paying.
		waitUntil(() -> price(pay).equals("￥0"));
		return pay(pay);
	}

	static Intent pay(final OrderPayActivity pay) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the double-click guard
		pay.findViewById(R.id.bt_pay).performClick();
		// peek waits without consuming; the get then takes the intent so later peeks start empty.
		waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		return shadowOf(pay).getNextStartedActivity();
	}

	static String dialogTexts() {
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	static void assertTicket(Intent next, String orderNo) {
		assertEquals(TakeTicketActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(orderNo, next.getStringExtra("order"));
	}

	static View row(Activity a, int list, int i) {
		// Pay way and voucher rows are children of a LinearLayout, not list items.
		return ((LinearLayout) a.findViewById(list)).getChildAt(i);
	}

	@Test
	public void showsPriceCountdownVouchersAndPayWays() throws Exception {
		login(CARD, PWD);
		final OrderPayActivity pay = order(1);
		assertEquals("￥32", price(pay));
		String all = texts(pay.getWindow().getDecorView());
		for (String s : new String[] { "兑换券\n可用2张", "立减券\n可用", "账户余额：\n￥", "积分：\n1200\n1元=100积分",
				"支付宝", "银联支付", "微信支付" })
			assertTrue(all, all.contains(s));
		// The first pay way starts checked and the second unchecked.
		assertTrue(((CheckBox) row(pay, R.id.ll_order_pay_bottom, 0).findViewById(R.id.tv_order_pay_down_cb)).isChecked());
		assertFalse(((CheckBox) row(pay, R.id.ll_order_pay_bottom, 1).findViewById(R.id.tv_order_pay_down_cb)).isChecked());
		// The countdown is awaited until a tick prints minutes 10 to 14.
		waitUntil(() -> text(pay, R.id.tv_time).matches("支付剩余时间 1[0-4]:\\d\\d"));

		// the last seconds run out: 支付超时, and the screen closes
		Field left = OrderPayActivity.class.getDeclaredField("remainTime");
		left.setAccessible(true);
		// One second left, so the next tick ends the countdown.
		left.setInt(pay, 1);
		waitUntil(() -> text(pay, R.id.tv_time).equals("支付超时"));
		assertTrue(dialogTexts().contains("支付超时，订单已取消，请重新选座"));
		((RemindDialog) ShadowDialog.getLatestDialog()).bt1.performClick();
		assertTrue(pay.isFinishing());
	}

	@Test
	public void balanceAndPointsMoveThePrice() throws Exception {
		login(CARD, PWD);
		final OrderPayActivity pay = order(2);
		final CheckBox jf = pay.findViewById(R.id.cb_jf), ye = pay.findViewById(R.id.cb_ye);
		pay.findViewById(R.id.ll_jf).performClick();
		waitUntil(() -> price(pay).equals("￥20") && jf.isChecked()); // 1200 points are 12 yuan
		pay.findViewById(R.id.ll_ye).performClick();
		// The balance covers the remaining ￥20.
		waitUntil(() -> price(pay).equals("￥0") && ye.isChecked());
		pay.findViewById(R.id.ll_jf).performClick();
		// Points off with balance on keeps ￥0, since the balance alone covers ￥32.
		waitUntil(() -> !jf.isChecked() && price(pay).equals("￥0"));
		pay.findViewById(R.id.ll_ye).performClick();
		// Balance off with points already off restores ￥32.
		waitUntil(() -> price(pay).equals("￥32") && !ye.isChecked());
	}

	static GrouponDialog vouchers(OrderPayActivity pay, int i) {
		// Row 0 opens the exchange voucher dialog, row 1 the cut voucher dialog.
		row(pay, R.id.ll_order_pay_top, i).performClick();
		return (GrouponDialog) ShadowDialog.getLatestDialog();
	}

	static void tapVoucher(GrouponDialog d, int i) {
		ListView lv = d.lv_groupondialog;
		// A row's use button applies that voucher, or removes it when it is in use.
		lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_use).performClick();
	}

	@Test
	public void vouchersFromTheListOrByCode() throws Exception {
		login(CARD, PWD);
		final OrderPayActivity pay = order(3);
		final GrouponDialog d = vouchers(pay, 0);
		assertEquals("使用兑换券", d.tv_title.getText().toString());
		// Two exchange vouchers, as the pay screen's "可用2张" said.
		assertEquals(2, d.lv_groupondialog.getAdapter().getCount());
		tapVoucher(d, 0); // 立即使用
		waitUntil(() -> price(pay).equals("￥0") && !d.isShowing()); // one seat, one exchange voucher
		assertEquals("已使用1张", ((TextView) row(pay, R.id.ll_order_pay_top, 0).findViewById(R.id.tv_order_pay_up_info)).getText().toString());
		tapVoucher(vouchers(pay, 0), 0); // 取消使用
		waitUntil(() -> price(pay).equals("￥32"));

		GrouponDialog cut = vouchers(pay, 1);
		cut.et_info.setText("LJ20000002");
		cut.bt_use.performClick();
		// The code takes ￥5 off: 32 − 5 = 27.
		waitUntil(() -> price(pay).equals("￥27"));

		// refusals: an empty field, then a code the server does not know
		GrouponDialog again = vouchers(pay, 0);
		again.bt_use.performClick();
		// The empty-code toast comes at once, so no wait is needed.
		assertEquals("请输入券码", ShadowToast.getTextOfLatestToast());
		again.et_info.setText("DH99999999");
		again.bt_use.performClick();
		waitUntil(() -> "券码无效".equals(ShadowToast.getTextOfLatestToast()));
		// The refused code leaves the earlier ￥27 in place.
		assertEquals("￥27", price(pay));
	}

	@Test
	public void topUpReloadsThePayScreen() throws Exception {
		login(CARD, PWD);
		final OrderPayActivity pay = order(4);
		pay.findViewById(R.id.tv_re).performClick();
		Intent next = shadowOf(pay).getNextStartedActivity();
		assertEquals(RechargeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("orderpay", next.getStringExtra("type"));

		final RechargeActivity top = Robolectric.buildActivity(RechargeActivity.class, next).setup().get();
		// The amount is filled in only after the top-up screen's pay ways arrive.
		waitUntil(() -> ((LinearLayout) top.findViewById(R.id.ll_pay)).getChildCount() > 0);
		((EditText) top.findViewById(R.id.et_money)).setText("50");
		// Kept by reference to detect the rebuilt row.
		final View before = row(pay, R.id.ll_order_pay_top, 0);
		AliPay.setPayResultForTest("9000");
		try {
			top.findViewById(R.id.bt_pay).performClick();
			waitUntil(top::isFinishing);
		} finally {
			AliPay.setPayResultForTest(null);
		}
		waitUntil(() -> row(pay, R.id.ll_order_pay_top, 0) != before); // built again from a new answer
		// Balance is not selected, so the price stays ￥32 after the reload.
		assertEquals("￥32", price(pay));
	}

	@Test
	public void backCancelsTheOrderAndFreesItsSeat() throws Exception {
		login(CARD, PWD);
		OrderPayActivity pay = order(5);
		// Back asks before cancelling.
		pay.onBackPressed();
		assertTrue(dialogTexts().contains("是否确认取消订单"));
		((RemindDialog) ShadowDialog.getLatestDialog()).bt2.performClick();
		assertEquals(NewMainActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
		waitUntil(() -> "订单取消成功".equals(ShadowToast.getTextOfLatestToast()));

		final TakeTicketActivity ticket = start(TakeTicketActivity.class, new Intent().putExtra("order", orderNo(pay)));
		// The ticket screen for that order number shows it cancelled.
		waitUntil(() -> text(ticket, R.id.tv_state).equals("订单已取消"));
		// Locking seat 1-5 again succeeds, so the cancel freed it.
		assertEquals("￥32", price(order(5))); // the seat is free again
	}

	@Test
	public void payByBalanceSellsTheSeatAndOpensTheTicket() throws Exception {
		login(CARD, PWD);
		OrderPayActivity pay = order(6);
		// The balance text is "￥" and an integer; substring(1) drops the sign.
		int balance = Integer.parseInt(text(pay, R.id.tv_ye).substring(1));
		assertTicket(payByBalance(pay), orderNo(pay));
		assertTrue(pay.isFinishing());

		// The sold seat 1-6 is refused when locked again.
		lock(6);
		waitUntil(() -> "1排6座已被占用，请重新选座".equals(ShadowToast.getTextOfLatestToast()));
		// The balance fell by the ticket's 32: 500 before shows as ￥468 on the next order's
		// screen.
		assertTrue(texts(order(7).getWindow().getDecorView()).contains("账户余额：\n￥" + (balance - 32)));
	}

	/** Picks the pay way of that row and pays; the stand-ins answer unpaid unless the test said otherwise. */
	static void payWith(final OrderPayActivity pay, int way) throws Exception {
		// The bottom list's rows are the pay ways; 0, 1 and 2 are the ones the helpers below use.
		row(pay, R.id.ll_order_pay_bottom, way).findViewById(R.id.ll_main).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pay.findViewById(R.id.bt_pay).performClick();
	}

	static void unionPay(final OrderPayActivity pay) throws Exception {
		payWith(pay, 1);
		waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Intent asked = shadowOf(pay).getNextStartedActivity();
		// The UnionPay plugin screen runs from the pay screen's intent, and its result goes back
		// as the screen's activity result.
		Activity plugin = Robolectric.buildActivity(PayActivity.class, asked).setup().get();
		shadowOf(pay).receiveResult(asked, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
	}

	static void weChat(final OrderPayActivity pay) throws Exception {
		payWith(pay, 2);
		waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		follow(pay); // the app's WeChat callback screen
		settle(300);
	}

	@Test
	public void paymentServicesLeaveTheOrderUnpaidUntilTheyPay() throws Exception {
		login(CARD, PWD);
		final OrderPayActivity ali = order(8);
		String orderNo = orderNo(ali);
		payWith(ali, 0);
		// With no result set, the Alipay attempt starts no screen within a second.
		settle(1000);
		assertNull(shadowOf(ali).peekNextStartedActivity());
		AliPay.setPayResultForTest("9000");
		try {
			assertTicket(pay(ali), orderNo);
		} finally {
			AliPay.setPayResultForTest(null);
		}

		OrderPayActivity union = reopen(orderNo); // still unpaid
		unionPay(union);
		// With no result set, UnionPay reports a user cancel and nothing opens.
		assertTrue(dialogTexts().contains("用户取消了支付"));
		assertNull(shadowOf(union).peekNextStartedActivity());
		PayActivity.setPayResultForTest("success");
		unionPay(union);
		assertTrue(dialogTexts().contains("支付成功！"));
		assertTicket(shadowOf(union).getNextStartedActivity(), orderNo);

		OrderPayActivity wx = reopen(orderNo);
		weChat(wx);
		// The first WeChat attempt, with no result set, opens nothing.
		assertNull(shadowOf(wx).peekNextStartedActivity());
		WXAPIFactory.setPayResultForTest(0);
		// With result 0 set, a second attempt opens the ticket.
		weChat(wx);
		assertTicket(shadowOf(wx).getNextStartedActivity(), orderNo);
		assertNull(shadowOf(wx).peekNextStartedActivity()); // the first tap's receiver is gone
		assertEquals("￥32", price(reopen(orderNo))); // the server was told of no payment
	}

	/** The server's pay way of that row of the seed (account, alipay, unionpay, weixinpay). */
	@SuppressWarnings("unchecked")
	static Map<String, String> payWay(int i) {
		// Reaches the server's seed through its field "s" and that object's "payways" list.
		return ((List<Map<String, String>>) ReflectionHelpers.getField(ReflectionHelpers.getField(server, "s"), "payways")).get(i);
	}

	@Test
	public void aHiddenLaterPayWayKeepsTheFirstChosen() throws Exception {
		// Row 2 is hidden before the pay screen loads; the first way stays chosen and pays with
		// Alipay's set result.
		payWay(2).put("isShow", "0");
		AliPay.setPayResultForTest("9000");
		try {
			login(CARD, PWD);
			OrderPayActivity pay = order(9);
			assertTicket(pay(pay), orderNo(pay));
		} finally {
			// Put back in finally so other tests find the seed as before.
			payWay(2).put("isShow", "1");
			AliPay.setPayResultForTest(null);
		}
	}
}
