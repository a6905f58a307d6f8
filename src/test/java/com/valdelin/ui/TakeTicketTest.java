/*
 * Drives the ticket-pickup screen after an order is paid from the balance. It logs in, places one
 * order with the OrderPayTest helpers and builds TakeTicketActivity from the payment's result
 * intent. It then waits for the pickup code, the QR image and the banner dialog to load. Finally
 * it works the snack list's quantity buttons and checks that the total matches the intent handed
 * to SaleShowCheckActivity.
 */
package com.valdelin.ui;

import static com.valdelin.ui.OrderPayTest.order;
import static com.valdelin.ui.OrderPayTest.orderNo;
import static com.valdelin.ui.OrderPayTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valdelin.AppTestCase;
import com.valdelin.R;
import com.valdelin.bean.FoodPackage;
import com.valdelin.widget.RemindDialog;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TakeTicketTest extends AppTestCase {

	@Test
	public void showsTheCodeBannerAndSnacksToBuy() throws Exception {
		login(CARD, PWD);
		OrderPayActivity pay = order(1);
		// payByBalance turns the pay screen into the intent this screen starts with. setup() runs
		// create, start and resume, so the screen's background loads begin before the waits below.
		final TakeTicketActivity t = Robolectric.buildActivity(TakeTicketActivity.class, OrderPayTest.payByBalance(pay))
				.setup().get();
		// The code arrives asynchronously, so the test polls until the view holds exactly eight
		// digits.
		waitUntil(() -> text(t, R.id.tv_code).matches("\\d{8}"));
		assertEquals(orderNo(pay), text(t, R.id.tv_order_no));
		assertEquals(OrderPayTest.MOBILE, text(t, R.id.tv_phone));
		waitUntil(() -> ((ImageView) t.findViewById(R.id.iv_code)).getDrawable() != null);
		// Only the most recently shown dialog is checked: it must be a RemindDialog whose image
		// view has become visible.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof RemindDialog
				&& ShadowDialog.getLatestDialog().findViewById(R.id.iv_url).getVisibility() == View.VISIBLE); // the banner

		final LinearLayout snacks = t.findViewById(R.id.lv_sellshop);
		waitUntil(() -> snacks.getChildCount() == 3);
		View popcorn = snacks.getChildAt(0);
		// The failure message prints the whole row. It must begin with the snack's name, its 28.0
		// price and its 35 price.
		assertTrue(texts(popcorn), texts(popcorn).startsWith("爆米花（大）+可乐\n￥28.0\n￥35\n"));
		// Two taps on plus at 28.0 each give 56.0, and one tap on minus brings the total back to
		// 28.0. The buy intent below therefore carries one unit.
		popcorn.findViewById(R.id.bt_jia).performClick();
		popcorn.findViewById(R.id.bt_jia).performClick();
		assertEquals("￥56.0", text(t, R.id.tv_allprice));
		popcorn.findViewById(R.id.bt_jian).performClick();
		assertEquals("￥28.0", text(t, R.id.tv_allprice));
		t.findViewById(R.id.bt_buy).performClick();
		Intent buy = shadowOf(t).getNextStartedActivity();
		assertEquals(SaleShowCheckActivity.class.getName(), buy.getComponent().getClassName());
		// The money extra must equal the shown total of 1 x 28.0, and the zero delta demands an
		// exact match.
		assertEquals(28.0, buy.getDoubleExtra("money", 0), 0);
		@SuppressWarnings("unchecked")
		List<FoodPackage> list = (List<FoodPackage>) buy.getSerializableExtra("list");
		// Only the snack with a nonzero count is passed on, as a one-element list whose count is
		// 1.
		assertEquals(1, list.size());
		assertEquals(1, list.get(0).getNumber());
	}
}
