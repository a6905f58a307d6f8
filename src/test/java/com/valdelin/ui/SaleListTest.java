/*
 * Drives the account tab's snack and group order lists from an empty account to deleting the last
 * order. The user first logs in and sees the empty notice, then orders are placed through the
 * snack and group test helpers. The filled list is checked for paging, row content, deletion and
 * reload in both halves. The static list and delete helpers serve both halves, and delete needs
 * the target row laid out as child 0 because it taps that child's delete button. The intent that
 * opened the empty list is reused to open the filled one.
 */
package com.valdelin.ui;

import static com.valdelin.ui.SaleTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdelin.AppTestCase;
import com.valdelin.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** My shop orders, opened from the account tab: snack and group orders, their pages and deleting them. */
public class SaleListTest extends AppTestCase {

	/**
	 * Serves both the snack and the group fragment, since each lays out its list under the same
	 * id.
	 */
	static PullToRefreshListView list(View fragment) {
		return (PullToRefreshListView) fragment.findViewById(R.id.listview);
	}

	/** Deletes the list's first row after the confirm and waits until the row is gone. */
	static void delete(ListView rows, String title) throws Exception {
		// Read before the click so the wait below can tell when exactly one row has gone, e.g. 11
		// rows becoming 10.
		int count = rows.getAdapter().getCount();
		// Only the first laid-out child is tapped, so callers scroll the list to the top first.
		rows.getChildAt(0).findViewById(R.id.tv_delete).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The confirm dialog must carry the caller's title, which tells the snack prompt from the
		// group one.
		assertTrue(texts(d.getWindow().getDecorView()).contains(title));
		d.findViewById(R.id.bt2).performClick();
		// The adapter shrinks only after the server has answered the delete, hence the wait rather
		// than an immediate check.
		waitUntil(() -> rows.getAdapter().getCount() == count - 1);
	}

	@Test
	public void myShopOrdersPageAndDelete() throws Exception {
		login(CARD, PWD);
		NewMainActivity main = start(NewMainActivity.class, null);
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag("tab_4");
		waitUntil(() -> main.findViewById(R.id.ll_mplb) != null);
		main.findViewById(R.id.ll_mplb).performClick();
		// Kept so that the same intent opens both this empty list and the filled one later.
		Intent open = shadowOf(main).getNextStartedActivity();
		SaleListActivity empty = start(SaleListActivity.class, open);
		View none = empty.sFragment.getView().findViewById(R.id.ll_no);
		waitUntil(() -> none.getVisibility() == View.VISIBLE);
		// With no orders the snack half shows its empty panel once loading ends, so the wait is on
		// visibility rather than on the adapter.
		assertTrue(texts(none).contains("您暂时还没有购买任何商品"));

		// eleven snack orders, the last one paid by balance, and a group order
		Intent check = SaleTest.cart(1);
		// These ten orders are only submitted and stay unpaid.
		for (int i = 0; i < 10; i++)
			SaleTest.submit(check, "13900000001");
		SaleOrderPayActivity pay = SaleTest.confirm(check, "13900000001");
		// Ticking balance brings the price to zero, so the pay button pays from balance alone.
		SaleTest.toggle(pay, R.id.ll_ye, "￥0");
		pay.findViewById(R.id.bt_pay).performClick();
		// Waiting for the next screen ensures this payment went through before the group order
		// starts.
		waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		GroupPayActivity group = GroupBuyTest.groupPay();
		// Adds one of the group deal before paying.
		group.findViewById(R.id.bt_jia).performClick();
		((EditText) group.findViewById(R.id.et_phone)).setText("13900000001");
		group.findViewById(R.id.bt_pay).performClick();
		waitUntil(group::isFinishing);

		SaleListActivity a = start(SaleListActivity.class, open);
		PullToRefreshListView snacks = list(a.sFragment.getView());
		ListView rows = snacks.getRefreshableView();
		// The first page holds ten rows, and the wait also needs a laid-out child so that row 0
		// can be read.
		waitUntil(() -> rows.getAdapter().getCount() == 10 && rows.getChildCount() > 0);
		// The row on top is the balance-paid order: it alone shows the paid status and an
		// eight-digit pick-up code.
		String paid = texts(rows.getChildAt(0));
		assertTrue(paid, paid.matches("(?s).*兑换码：\\d{8}.*") && paid.contains("已支付") && paid.contains("星河影城（中山路店）")
				&& paid.contains("爆米花（大）+可乐\nx1") && paid.contains("￥28"));
		// Scrolling to row 9 brings the list's end on screen, which the pull-up needs before it
		// asks for the next page.
		rows.setSelection(9);
		waitUntil(() -> rows.getLastVisiblePosition() == 9);
		pull(snacks, true);
		// The next page adds the eleventh order.
		waitUntil(() -> rows.getAdapter().getCount() == 11);

		// Back to the top so that delete's tap lands on the paid order in row 0.
		rows.setSelection(0);
		waitUntil(() -> rows.getFirstVisiblePosition() == 0);
		delete(rows, "是否删除卖品订单？");
		// A pull down from the top reloads from the server, so the counts below show the deletion
		// was stored: ten rows remain and none is paid.
		pull(snacks, false);
		waitUntil(() -> !snacks.isHeaderShown());
		assertEquals(10, rows.getAdapter().getCount());
		assertFalse(texts(rows).contains("已支付"));

		// The group fragment is created on demand, so the wait covers both the fragment and its
		// view.
		a.findViewById(R.id.rbt_2).performClick();
		waitUntil(() -> a.gFragment != null && a.gFragment.getView() != null);
		PullToRefreshListView groups = list(a.gFragment.getView());
		ListView grows = groups.getRefreshableView();
		waitUntil(() -> grows.getChildCount() == 1);
		String row = texts(grows.getChildAt(0));
		// The coupon code shows as ten digits after its label, with unit price and total both 69
		// for a count of one.
		assertTrue(row, row.matches("(?s).*电子券码01\n\\d{10}\n.*") && row.contains("双人观影套票") && row.contains("单价：￥69")
				&& row.contains("x1") && row.contains("￥69.0"));
		delete(grows, "是否删除");
		pull(groups, false);
		// With its only order deleted, the reloaded group half falls back to its empty panel.
		waitUntil(() -> a.gFragment.getView().findViewById(R.id.ll_no).getVisibility() == View.VISIBLE);
	}
}
