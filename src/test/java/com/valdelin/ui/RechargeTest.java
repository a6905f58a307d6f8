/*
 * Covers the top-up screen: its pay ways, the amount buttons, a payment a service cancels,
 * payments the test marks as paid, and the result screen's wait for the server's confirmation.
 * Each payment service is reached by starting the screen it asks for, and the test answers for it
 * through a test hook or by running that screen itself. open and pay are the shared steps: the
 * first logs in and waits for the three pay ways, the second selects one way, types an amount and
 * returns the screen started next.
 */
package com.valdelin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.uppay.PayActivity;
import com.valdelin.AppTestCase;
import com.valdelin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class RechargeTest extends AppTestCase {

	/** The top-up screen of the logged-in card user, its pay ways loaded. */
	private static RechargeActivity open() throws Exception {
		login(CARD, PWD);
		RechargeActivity a = start(RechargeActivity.class, new Intent());
		LinearLayout pays = (LinearLayout) a.findViewById(R.id.ll_pay);
		// Pay ways load after start, and pay indexes rows 0 to 2, so all three must be present.
		waitUntil(() -> pays.getChildCount() == 3);
		return a;
	}

	/** Picks the pay way of that row, types the amount and taps 立即充值; returns the next screen started. */
	private static Intent pay(RechargeActivity a, int way, String amount) throws Exception {
		((LinearLayout) a.findViewById(R.id.ll_pay)).getChildAt(way).findViewById(R.id.ll_main).performClick();
		((EditText) a.findViewById(R.id.et_money)).setText(amount);
		a.findViewById(R.id.bt_pay).performClick();
		// Waiting on peek leaves the intent queued, so getNextStartedActivity can then take and
		// return it.
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static TextView textView(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	@Test
	public void topUpWithAmountAndPayWaysStaysUnpaidUntilAServiceSaysPaid() throws Exception {
		RechargeActivity a = open();
		LinearLayout pays = (LinearLayout) a.findViewById(R.id.ll_pay);
		assertEquals("账户充值", textView(a, R.id.tvtitle).getText().toString());
		assertEquals("支付宝\n银联支付\n微信支付\n", texts(pays));
		assertTrue(((CheckBox) pays.getChildAt(0).findViewById(R.id.tv_order_pay_down_cb)).isChecked());
		// Two increments, three decrements and one more increment net to zero steps, so the field
		// must read 50 again afterwards.
		for (int id : new int[] { R.id.iv_jia, R.id.iv_jia, R.id.iv_jian, R.id.iv_jian, R.id.iv_jian, R.id.iv_jia })
			a.findViewById(id).performClick();
		assertEquals("50", textView(a, R.id.et_money).getText().toString());

		// UnionPay's plugin answers cancel: the screen says so and stays
		Intent plugin = pay(a, 1, "80");
		assertTrue(((CheckBox) pays.getChildAt(1).findViewById(R.id.tv_order_pay_down_cb)).isChecked());
		// Selecting one pay way clears the check on the others.
		assertTrue(!((CheckBox) pays.getChildAt(0).findViewById(R.id.tv_order_pay_down_cb)).isChecked());
		// The plugin was started for a result, and that request is taken here so its result can be
		// delivered back.
		IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(PayActivity.class.getName(), plugin.getComponent().getClassName());
		// The plugin screen runs for real, and its own result code and intent go back to the
		// top-up screen.
		PayActivity unionpay = Robolectric.buildActivity(PayActivity.class, plugin).setup().get();
		shadowOf(a).receiveResult(asked.intent, shadowOf(unionpay).getResultCode(), shadowOf(unionpay).getResultIntent());
		assertEquals("用户取消了支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// After a cancel nothing else may be started.
		assertNull(shadowOf(a).getNextStartedActivity());

		// Alipay paid by the test's own call: the result screen opens for that recharge
		AliPay.setPayResultForTest("9000");
		try {
			Intent next = pay(a, 0, "80");
			assertEquals(RechargeFinishActivity.class.getName(), next.getComponent().getClassName());
			assertTrue(next.getStringExtra("order").length() > 0);
		} finally {
			AliPay.setPayResultForTest(null);
		}
	}

	@Test
	public void resultShowsTheNewBalanceOnceTheServerConfirms() throws Exception {
		RechargeActivity a = open();
		WXAPIFactory.setPayResultForTest(0);
		Intent wechat = pay(a, 2, "100");
		// The class named by the started intent is built reflectively, so the test runs whichever
		// screen the app chose for this payment.
		Robolectric.buildActivity(Class.forName(wechat.getComponent().getClassName()).asSubclass(Activity.class), wechat).setup();
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent done = shadowOf(a).peekNextStartedActivity();
		RechargeFinishActivity f = (RechargeFinishActivity) follow(a);
		// Before the server confirms, the screen shows the old balance and points, and the code
		// section stays hidden.
		settle(300);
		assertEquals("200元", textView(f, R.id.tv_ye).getText().toString());
		assertEquals("1200分", textView(f, R.id.tv_jf).getText().toString());
		assertEquals(View.GONE, f.findViewById(R.id.ll_code).getVisibility());

		// Marking the order paid on the server is what lets the screen finish: the code section
		// appears and the balance goes from 200 to 300 with the 100 just paid.
		server.rechargePaid(done.getStringExtra("order"));
		waitUntil(() -> f.findViewById(R.id.ll_code).getVisibility() == View.VISIBLE);
		assertEquals("300元", textView(f, R.id.tv_ye).getText().toString());

		f.findViewById(R.id.bt_back).performClick();
		Intent home = shadowOf(f).getNextStartedActivity();
		assertEquals(NewMainActivity.class.getName(), home.getComponent().getClassName());
		// Masking the flags checks that CLEAR_TOP is among them without fixing the others.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		f.findViewById(R.id.bt_re).performClick();
		// Topping up again closes this result screen.
		assertTrue(f.isFinishing());
	}
}
