/*
 * Exercises the voucher wallet, its history page, the stand-alone add-code page and the rules
 * pages against the test server used by AppTestCase. Helpers return a pull-to-refresh list once
 * its adapter is set, type a code and tap add, and replay a finger dragging the list up from its
 * end. The tests follow row counts as codes are added and pages load, and they check the server's
 * refusal text. They also check the stamps on old vouchers, and that unbinding the card empties
 * both lists after each is pulled down.
 */
package com.valdelin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdelin.AppTestCase;
import com.valdelin.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VoucherTest extends AppTestCase {

	/**
	 * Rows load in the background and getAdapter() stays null until they arrive. This helper
	 * therefore returns the inner ListView only after an adapter is set.
	 */
	private static ListView list(Activity a, int id) throws Exception {
		final ListView list = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
		waitUntil(() -> list.getAdapter() != null);
		return list;
	}

	/** Types a code into the wallet's field and taps 添加. */
	private static void add(MyCardActivity a, String code) {
		((EditText) a.findViewById(R.id.et_info)).setText(code);
		a.findViewById(R.id.bt_add).performClick();
	}

	/** A finger drags the list up from its end, past the threshold, and lets go. */
	private static void pullUp(View v) {
		// All four events share one down time, taken once, so the view reads them as a single
		// gesture.
		long t = SystemClock.uptimeMillis();
		// The drag starts 10 px above the bottom edge, centred horizontally.
		float x = v.getWidth() / 2f, y = v.getHeight() - 10;
		// Each pair is an action and an upward offset, giving y, y-40 and y-200 and a release at
		// y-200. The action float is cast back to int when the event is built.
		for (float[] e : new float[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 40 },
				{ MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_UP, 200 } })
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], x, y - e[1], 0));
	}

	@Test
	public void walletListsAddsPagesAndShowsRules() throws Exception {
		login(CARD, PWD);
		MyCardActivity a = start(MyCardActivity.class, new Intent());
		final ListView list = list(a, R.id.lv_sale);
		// The first load shows five vouchers, and the counter this class later calls expiring
		// reads 1.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("1", ((TextView) a.findViewById(R.id.tv_jjgq)).getText().toString());
		assertTrue(texts(list).startsWith("10元立减券\nLJ20000001\n有效期:20"));

		String[] codes = { "LJ20000100", "DH10000100", "LJ20000101", "LJ20000102", "MP30000101", "MP30000102" };
		final EditText code = (EditText) a.findViewById(R.id.et_info);
		for (int i = 0; i < codes.length; i++) {
			add(a, codes[i]);
			// Expected rows go from the starting five up by one per code, capped at 10. For i =
			// 0..5 that gives 6, 7, 8, 9, 10 and 10. The sixth code therefore adds no visible row
			// until the pull-up below brings in an eleventh.
			final int n = Math.min(10, 6 + i);
			// The field is cleared only after a successful add. An empty field together with the
			// new count marks that add as finished before the next one starts.
			waitUntil(() -> code.length() == 0 && list.getAdapter().getCount() == n);
		}
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// Selecting row 9 puts the list at its last loaded row. settle lets the layout finish
		// before the drag begins, so the pull starts from the list's end.
		list.setSelection(9);
		settle(100);
		pullUp(a.findViewById(R.id.lv_sale));
		waitUntil(() -> list.getAdapter().getCount() == 11);

		a.findViewById(R.id.tv_pjgz).performClick();
		// The rules page loads its body as data with a base URL, not by URL, so the test waits for
		// that load before reading its title and text.
		HtmlInfoActivity rules = (HtmlInfoActivity) follow(a);
		waitUntil(() -> shadowOf((WebView) rules.findViewById(R.id.web)).getLastLoadDataWithBaseURL() != null);
		assertEquals("票券规则", ((TextView) rules.findViewById(R.id.tvtitle)).getText().toString());
		assertTrue(shadowOf((WebView) rules.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data.contains("立减券"));
	}

	@Test
	public void walletRefusesWrongOrTakenCodeWithServerTextAndSendsNoEmptyOne() throws Exception {
		login(CARD, PWD);
		MyCardActivity a = start(MyCardActivity.class, new Intent());
		final ListView list = list(a, R.id.lv_sale);
		// Rows and toasts are counted first, so each refusal can be measured as exactly one new
		// toast.
		int rows = list.getAdapter().getCount(), toasts = ShadowToast.shownToastCount();
		add(a, "XX000");
		waitUntil(() -> ShadowToast.shownToastCount() == toasts + 1);
		assertEquals("券码无效或已被领取", ShadowToast.getTextOfLatestToast());
		// A code of the valid form that the server refuses draws the same server text as the
		// malformed XX000.
		add(a, "DH10000001");
		waitUntil(() -> ShadowToast.shownToastCount() == toasts + 2);
		assertEquals("券码无效或已被领取", ShadowToast.getTextOfLatestToast());
		// An empty code must send nothing. After half a second no third toast has appeared and the
		// row count is unchanged.
		add(a, "");
		settle(500);
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals(rows, list.getAdapter().getCount());
	}

	@Test
	public void oldVouchersCarryTheirStamps() throws Exception {
		login(CARD, PWD);
		MyCardActivity wallet = start(MyCardActivity.class, new Intent());
		wallet.findViewById(R.id.tv_old).performClick();
		// follow returns the activity that the tv_old click started, which is the history page.
		Activity a = follow(wallet);
		ListView list = list(a, R.id.listview);
		assertEquals("历史券包", ((TextView) a.findViewById(R.id.tvtitle)).getText().toString());
		assertEquals(3, list.getAdapter().getCount());
		// Each row is built straight from the adapter and must show a visible stamp. Both arrays
		// are sorted so that the set of stamp drawables is compared whatever the row order.
		int[] stamps = new int[3];
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			stamps[i] = shadowOf(((ImageView) row.findViewById(R.id.iv_timeout)).getDrawable()).getCreatedFromResId();
			assertEquals(View.VISIBLE, row.findViewById(R.id.iv_timeout).getVisibility());
		}
		Arrays.sort(stamps);
		int[] want = { R.drawable.icon_card_old, R.drawable.icon_card_lock, R.drawable.icon_card_used };
		Arrays.sort(want);
		assertTrue(Arrays.equals(want, stamps));
		assertTrue(texts(list).contains("LJ20000009"));

		// a phone is bound and the card unbound, taking its vouchers: a pull-down empties both lists
		String phone = "13900000009";
		AccountTestCase.api("service/getValidateCode", "userMobile", phone, "codeType", "bind");
		// The bind is completed with the validation code the test server last issued for that
		// phone. The unbind then needs the account password.
		AccountTestCase.api("user/setUserBind", "userMobile", phone, "validateCode", server.lastValidateCode(phone));
		AccountTestCase.api("user/setUserUnBind", "passWord", PWD);
		// Passing false refreshes the history list. The wallet gets its own pull further down, and
		// its counter must also fall to 0.
		AccountTestCase.pull((PullToRefreshListView) a.findViewById(R.id.listview), false);
		waitUntil(() -> list.getCount() == 0);
		ListView vouchers = list(wallet, R.id.lv_sale);
		AccountTestCase.pull((PullToRefreshListView) wallet.findViewById(R.id.lv_sale), false);
		TextView expiring = wallet.findViewById(R.id.tv_jjgq);
		waitUntil(() -> vouchers.getCount() == 0 && expiring.getText().toString().equals("0"));
	}

	@Test
	public void addCardPageAddsACodeAndOpensItsHelpLink() throws Exception {
		login(PHONE, PWD);
		// A type of "0" opens the page in the mode titled for adding a code, with the help icon
		// shown.
		AddCardActivity a = start(AddCardActivity.class, new Intent().putExtra("type", "0"));
		assertEquals("添加券码", ((TextView) a.findViewById(R.id.tvtitle)).getText().toString());
		EditText code = (EditText) a.findViewById(R.id.et_add);
		int toasts = ShadowToast.shownToastCount();
		code.setText("XX000");
		a.findViewById(R.id.bt_add).performClick();
		waitUntil(() -> ShadowToast.shownToastCount() == toasts + 1);
		assertEquals("券码无效或已被领取", ShadowToast.getTextOfLatestToast());
		code.setText("DH10000101");
		a.findViewById(R.id.bt_add).performClick();
		// Success clears the field. A freshly started wallet must then list the new code.
		waitUntil(() -> code.length() == 0);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(list(start(MyCardActivity.class, new Intent()), R.id.lv_sale)).contains("DH10000101"));

		assertEquals(View.VISIBLE, a.findViewById(R.id.ivcardhelp).getVisibility());
		a.findViewById(R.id.ivcardhelp).performClick();
		Activity help = follow(a);
		assertEquals("兑换券说明", ((TextView) help.findViewById(R.id.tvtitle)).getText().toString());
		// The help icon opens a web page whose URL ends in explain/exchange.
		assertTrue(shadowOf((WebView) help.findViewById(R.id.web)).getLastLoadedUrl().endsWith("explain/exchange"));
	}
}
