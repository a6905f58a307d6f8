/*
 * Drives the group-buy half of the shop tab under Robolectric against the API replacement. deal
 * switches the tab to its group list and opens the first deal, and groupPay goes on to the order
 * form with its four pay ways loaded. The tests check the deal's texts, the form's count and input
 * checks, and payment by balance, UnionPay and Alipay, then the codes screen. The tab, the answer
 * override, the view rebuild, the UnionPay step and the cart come from SaleTest's helpers. Server
 * seed fields and the default locale are changed by reflection and restored in finally.
 */
package com.valdelin.ui;

import static com.valdelin.ui.SaleTest.later;
import static com.valdelin.ui.SaleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.android.app.sdk.AliPay;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdelin.AppTestCase;
import com.valdelin.R;
import com.valdelin.ui.fragment.ShopFragment;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The shop tab's group-buy half: deals, a deal, buying it and its codes. */
public class GroupBuyTest extends AppTestCase {

	/** Points the app back at the API replacement, should a test have pointed it elsewhere. */
	@After
	public void realServer() throws Exception {
		// answer(null) undoes answer("null"). Running it after every test keeps one test's
		// override out of the next.
		SaleTest.answer(null);
	}

	/** The first deal of the shop tab's group half, opened and loaded; the list's texts in shown[0]. */
	static GroupBuyActivity deal(String[] shown) throws Exception {
		ShopFragment shop = SaleTest.shop();
		// ll_tg switches the shop tab to its group-buy fragment, and the wait lasts until the
		// first deal's name shows.
		shop.thisView.findViewById(R.id.ll_tg).performClick();
		waitUntil(() -> texts(shop.thisView).contains("双人观影套票"));
		// The pull-to-refresh wrapper is unwrapped to its inner ListView, whose rows are read and
		// tapped.
		ListView rows = ((PullToRefreshListView) shop.gFragment.getView().findViewById(R.id.listview)).getRefreshableView();
		// shown is a one-slot out-parameter, so the caller gets the list's texts as well as the
		// opened deal.
		shown[0] = texts(rows);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		GroupBuyActivity a = (GroupBuyActivity) follow(shop.getActivity());
		// The price of an item in the deal's contents appearing marks the deal's detail as loaded.
		waitUntil(() -> texts(a.findViewById(R.id.ll_shop)).contains("80元"));
		return a;
	}

	/** GroupPayActivity opened by the deal's buy button, its pay ways loaded. */
	static GroupPayActivity groupPay() throws Exception {
		GroupBuyActivity a = deal(new String[1]);
		a.findViewById(R.id.bt_buy).performClick();
		GroupPayActivity pay = (GroupPayActivity) follow(a);
		// The form is ready once all four pay ways have been added.
		waitUntil(() -> ((ViewGroup) pay.findViewById(R.id.ll_order_pay_bottom)).getChildCount() == 4);
		return pay;
	}

	static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void dealsOpenTheirDetailsAndBuyAsksLogin() throws Exception {
		String[] list = new String[1];
		GroupBuyActivity a = deal(list);
		for (String s : new String[] { "双人观影套票", "已售1", "两张2D电影票+中份爆米花", "￥69.0", "￥100" })
			assertTrue(s + " in " + list[0], list[0].contains(s));
		String shown = texts(a.getWindow().getDecorView());
		for (String s : new String[] { "双人观影套票", "已售1", "两张2D电影票+中份爆米花", "￥69.0", "￥100", "星河影城（中山路店）",
				"鼓楼区中山路88号星河广场5楼", "0591-88880001", "2D电影票\n2张\n80元", "爆米花（中）\n1份\n20元" })
			assertTrue(s + " in " + shown, shown.contains(s));
		// The usage rules are loaded into the WebView as HTML data, and the shadow keeps the last
		// data passed.
		assertEquals("<p>有效期30天，节假日通用，不设找零。</p>",
				shadowOf((WebView) a.findViewById(R.id.web_use)).getLastLoadDataWithBaseURL().data);

		a.findViewById(R.id.ll_shopinfo).performClick();
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertTrue(details.getStringExtra("url").endsWith("/img/group_601_detail.png"));

		// Without a login, buy opens the login screen. After logging in, the same tap opens the
		// order form.
		a.findViewById(R.id.bt_buy).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		login(CARD, PWD);
		a.findViewById(R.id.bt_buy).performClick();
		assertEquals(GroupPayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dealsAfterANullAnswerARefreshAndARebuiltView() throws Exception {
		ShopFragment shop = SaleTest.shop();
		// The server answers the literal null, which the group fragment must show as its empty
		// view.
		SaleTest.answer("null");
		shop.thisView.findViewById(R.id.ll_tg).performClick();
		waitUntil(() -> shop.gFragment.getView() != null
				&& shop.gFragment.getView().findViewById(R.id.ll_no).getVisibility() == View.VISIBLE);
		quiet();
		// A reload that also gets null must leave the fragment working.
		shop.gFragment.getData(true); // as a pull or a change of cinema does
		quiet();
		SaleTest.answer(null);
		// With the real answer back, a rebuilt view of the fragment has to load the deals again.
		SaleTest.rebuild((NewMainActivity) shop.getActivity(), shop.gFragment);
		waitUntil(() -> texts(shop.gFragment.getView()).contains("双人观影套票"));
	}

	@Test
	public void groupPayCountsChecksAndKeepsTheOrder() throws Exception {
		login(CARD, PWD);
		GroupPayActivity pay = groupPay();
		// Pay-way rows are in this order: balance 0, Alipay 1, UnionPay 2, WeChat 3.
		assertEquals("账户余额\n支付宝\n银联支付\n微信支付\n", texts(pay.findViewById(R.id.ll_order_pay_bottom)));
		pay.findViewById(R.id.bt_jia).performClick();
		pay.findViewById(R.id.bt_jia).performClick();
		// Two taps of plus show 2 tickets at 69.0 each, 138.0 in total. Typing 3 then gives 3 ×
		// 69.0 = 207.0, so the total follows a typed number too.
		assertEquals("138.0元（共2张）", text(pay, R.id.tv_newprice) + text(pay, R.id.tv_newnum));
		pay.findViewById(R.id.bt_jian).performClick();
		set(pay, R.id.et_num, "3");
		assertEquals("207.0元（共3张）", text(pay, R.id.tv_newprice) + text(pay, R.id.tv_newnum));

		pay.findViewById(R.id.bt_pay).performClick();
		// A missing phone is refused first, then an empty quantity, each with its own toast.
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		later();
		set(pay, R.id.et_phone, "13900000001");
		set(pay, R.id.et_num, "");
		pay.findViewById(R.id.bt_pay).performClick();
		assertEquals("请输入购买数量", ShadowToast.getTextOfLatestToast());
		later();
		set(pay, R.id.et_num, "3");
		pay.findViewById(R.id.bt_pay).performClick();
		// The card account's balance of ￥200 does not cover 207.0, so payment is refused and no
		// screen opens.
		waitUntil(() -> "账户余额不足，请先充值或选择其他支付方式".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(pay).getNextStartedActivity());

		// UnionPay answers paid only at the test's word; the codes screen gets the order to poll
		later();
		((ViewGroup) pay.findViewById(R.id.ll_order_pay_bottom)).getChildAt(2).findViewById(R.id.ll_main).performClick();
		com.unionpay.uppay.PayActivity.setPayResultForTest("success");
		pay.findViewById(R.id.bt_pay).performClick();
		SaleTest.unionPay(pay);
		Intent codes = shadowOf(pay).getNextStartedActivity();
		assertEquals(GroupTakeTicketActivity.class.getName(), codes.getComponent().getClassName());
		// The codes screen gets the order number as a string of digits.
		assertTrue(codes.getStringExtra("order").matches("\\d+"));
	}

	@Test
	public void groupPaidByBalanceListsItsCodes() throws Exception {
		login(CARD, PWD);
		GroupPayActivity pay = groupPay();
		// Two tickets cost 138.0 and are paid from the balance, so the closing check expects ￥200
		// − 138 = ￥62 left.
		pay.findViewById(R.id.bt_jia).performClick();
		pay.findViewById(R.id.bt_jia).performClick();
		set(pay, R.id.et_phone, "13900000001");
		pay.findViewById(R.id.bt_pay).performClick();
		waitUntil(pay::isFinishing);
		Activity codes = follow(pay);
		waitUntil(() -> codes.findViewById(R.id.ll_code).getVisibility() == View.VISIBLE);
		assertEquals("2", text(codes, R.id.tv_num));
		assertEquals("双人观影套票", text(codes, R.id.tv_shop));
		String rows = texts(codes.findViewById(R.id.ll_codenum));
		// Each of the two tickets gets a ten-digit code, listed in order.
		assertTrue(rows, rows.matches("电子券码1\n\\d{10}\n电子券码2\n\\d{10}\n"));
		codes.findViewById(R.id.tv_back).performClick();
		assertEquals(NewMainActivity.class.getName(), shadowOf(codes).getNextStartedActivity().getComponent().getClassName());

		// the balance paid for it
		assertEquals("￥62", text(SaleTest.confirm(SaleTest.cart(1), "13900000001"), R.id.tv_ye));
	}

	@Test
	public void alipayInACommaLocaleThenUnreadyCodesLeaveNoSpinner() throws Exception {
		// Takes the first seeded deal by reflection. Its price becomes 69.5, which has a fraction,
		// and the German locale formats decimals with a comma, so the order's amount passes
		// through a comma locale.
		Object deal = ((List<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(server, "s"), "groups")).get(0);
		Locale locale = Locale.getDefault();
		ReflectionHelpers.setField(deal, "price", 69.5);
		Locale.setDefault(Locale.GERMANY);
		AliPay.setPayResultForTest("9000");
		Intent codes;
		try {
			login(CARD, PWD);
			GroupPayActivity pay = groupPay();
			set(pay, R.id.et_phone, "13900000001");
			pay.findViewById(R.id.bt_jia).performClick();
			((ViewGroup) pay.findViewById(R.id.ll_order_pay_bottom)).getChildAt(1).findViewById(R.id.ll_main).performClick();
			// Row 1, Alipay, was chosen, and the stub answers with the preset result.
			pay.findViewById(R.id.bt_pay).performClick();
			waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
			codes = shadowOf(pay).getNextStartedActivity();
		} finally {
			// Price, locale and Alipay result are restored even when the steps fail, since later
			// tests share them.
			ReflectionHelpers.setField(deal, "price", 69.0);
			Locale.setDefault(locale);
			AliPay.setPayResultForTest(null);
		}
		// the server was told of no payment: once the polls are over, the spinner goes
		GroupTakeTicketActivity t = start(GroupTakeTicketActivity.class, codes);
		ReflectionHelpers.setField(t, "count", 10);
		// The spinner is read by reflection, and the test passes only once the screen has
		// dismissed it.
		Dialog spinner = ReflectionHelpers.getField(t, "loadDialog");
		waitUntil(() -> !spinner.isShowing());
	}
}
