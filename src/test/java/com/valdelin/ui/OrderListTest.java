/*
 * Robolectric test of the order list: it makes eleven orders for the card user, one paid by
 * balance and ten left unpaid, then checks paging, the status filters and each row's actions
 * against the server. It borrows OrderPayTest's helpers to lock seats and pay, and uses its own
 * pull() and row() to page the list and read rows built fresh by the adapter. Each filter's
 * expected size follows from the orders made at the start and the cancel and delete steps in
 * between.
 */
package com.valdelin.ui;

import static com.valdelin.ui.OrderPayTest.dialogTexts;
import static com.valdelin.ui.OrderPayTest.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdelin.AppTestCase;
import com.valdelin.R;
import com.valdelin.widget.RemindDialog;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderListTest extends AppTestCase {

	/** A drag down (the first page) or up (the next page) past the threshold, then let go. */
	static void pull(PullToRefreshListView v, boolean down) {
		ListView lv = v.getRefreshableView();
		if (!down) // scrolled to the end first
			lv.setSelection(lv.getAdapter().getCount() - 1);
		// A 100 ms idle lets the main looper handle the selection before the drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// A pull down drags from y 10 to 400 and a pull up from 400 to 10, with one move at the
		// midpoint, 205.
		float from = down ? 10 : 400, to = down ? 400 : 10;
		// onTouchEvent is called on the widget itself, so the gesture skips interception by its
		// list; every event carries time 0.
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, from, 0));
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, (from + to) / 2, 0));
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, to, 0));
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, to, 0));
	}

	static View row(ListView lv, int i) {
		// A fresh row view from the adapter, independent of what the list has laid out.
		return lv.getAdapter().getView(i, null, lv);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void filtersPagesAndRowActions() throws Exception {
		login(CARD, PWD);
		// Seat 1-1 is paid by balance, the one paid order.
		OrderPayTest.payByBalance(order(1));
		// Seats 1-2 to 1-11 give ten more orders, left unpaid, so eleven orders exist.
		for (int col = 2; col <= 11; col++) {
			final Activity check = OrderPayTest.lock(col);
			// Each confirmation starts the pay screen once its seat is locked; taking that intent
			// keeps it from later peeks.
			waitUntil(() -> shadowOf(check).peekNextStartedActivity() != null);
			shadowOf(check).getNextStartedActivity();
		}

		OrderListActivity a = start(OrderListActivity.class, new Intent());
		final PullToRefreshListView list = a.findViewById(R.id.lvorder);
		final ListView lv = list.getRefreshableView();
		waitUntil(() -> lv.getAdapter().getCount() == 10); // the newest page
		pull(list, false);
		// The eleventh, oldest order is the paid one, on the second page.
		waitUntil(() -> lv.getAdapter().getCount() == 11);

		// a paid row: its QR on tap, its code sent again to a phone
		View ticket = row(lv, 10);
		// A paid row shows an eight-digit pickup code.
		assertTrue(text(ticket, R.id.tv_pwd).matches("取票码：\\d{8}"));
		assertEquals(View.GONE, ticket.findViewById(R.id.iv_ewm).getVisibility());
		ticket.findViewById(R.id.ll_ewm).performClick();
		assertEquals(View.VISIBLE, ticket.findViewById(R.id.iv_ewm).getVisibility());
		ticket.findViewById(R.id.tv_blue_do).performClick();
		final RemindDialog resend = (RemindDialog) ShadowDialog.getLatestDialog();
		// Too short a number is refused by a toast and the dialog stays open.
		resend.et.setText("139");
		resend.bt2.performClick();
		waitUntil(() -> "请输入正确的手机号".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(resend.isShowing());
		resend.et.setText("13900000002");
		resend.bt2.performClick();
		waitUntil(() -> "取票码已发送".equals(ShadowToast.getTextOfLatestToast()) && !resend.isShowing());

		a.findViewById(R.id.rbt_wcdd).performClick(); // a tap asks once; RadioGroup.check() would ask for the old filter too
		// One completed order, whose action is resending the code.
		waitUntil(() -> lv.getAdapter().getCount() == 1 && text(row(lv, 0), R.id.tv_blue_do).equals("取票码补发"));
		a.findViewById(R.id.rbt_ddzf).performClick();
		waitUntil(() -> lv.getAdapter().getCount() == 10);
		row(lv, 0).findViewById(R.id.tv_blue_do).performClick(); // 立即支付
		OrderPayActivity pay = (OrderPayActivity) follow(a);
		// The pay screen receives the order number the row shows.
		assertEquals(text(row(lv, 0), R.id.tv_code), "订单编号:" + pay.getIntent().getStringExtra("orderNo"));
		OrderPayTest.loaded(pay).onBackPressed(); // cancel it there, then pull for the first page again
		((RemindDialog) ShadowDialog.getLatestDialog()).bt2.performClick();
		shadowOf(pay).getNextStartedActivity(); // the main screen
		waitUntil(() -> "订单取消成功".equals(ShadowToast.getTextOfLatestToast()));
		pull(list, true);
		// After a pull down the unpaid filter shows nine: ten less the cancelled one.
		waitUntil(() -> lv.getAdapter().getCount() == 9 && !list.isHeaderShown());

		a.findViewById(R.id.rbt_ycdd).performClick();
		// The cancelled order is the only one under the cancelled filter.
		waitUntil(() -> lv.getAdapter().getCount() == 1 && text(row(lv, 0), R.id.tv_pwd).equals("订单已取消"));
		// Deleting asks first; confirming empties that filter.
		row(lv, 0).findViewById(R.id.tv_gray_do).performClick();
		assertTrue(dialogTexts().contains("是否删除订单？"));
		((RemindDialog) ShadowDialog.getLatestDialog()).bt2.performClick();
		waitUntil(() -> lv.getAdapter().getCount() == 0);
		a.findViewById(R.id.rbt_qbdd).performClick();
		waitUntil(() -> lv.getAdapter().getCount() == 10);
		// Eleven orders less the deleted one leave ten, all on the first page, so the pull up must
		// end without adding a row.
		pull(list, false);
		waitUntil(() -> !list.isFooterShown());
		assertEquals(10, lv.getAdapter().getCount()); // nothing more: the deleted order is gone
	}
}
