/*
 * Drives several screens in Robolectric and checks what they show and where taps lead: a cinema's
 * detail page and its buy button, the two membership pages, and two fragments hosted one after the
 * other in a bare activity. The cinema test ends by reading the home tab, so its buy tap must also
 * leave that cinema chosen for the rest of the app.
 */
package com.valdelin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdelin.AppTestCase;
import com.valdelin.R;
import com.valdelin.ui.fragment.PreferentialFragment;
import com.valdelin.ui.fragment.TrystFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OtherScreensTest extends AppTestCase {

	@Test
	public void cinemaDetailShowsItsCinemaAndBuysThere() throws Exception {
		// placeNo selects which cinema the detail loads, and the name, address and phone checks
		// below all belong to this number.
		CinemaDetailActivity detail = start(CinemaDetailActivity.class, new Intent().putExtra("placeNo", "10002"));
		TextView name = (TextView) detail.findViewById(R.id.tv_name);
		// The name arrives after a load, so reading the screen any earlier would see empty fields
		// and fail the prefix check.
		waitUntil(() -> name.getText().length() > 0);
		String shown = texts(detail.getWindow().getDecorView());
		// startsWith fixes the order of title, names and address, not just their presence, with a
		// newline after each view's text.
		assertTrue(shown, shown.startsWith("影院详情\n星河影城（江滨店）\n星河江滨店\n地址：\n台江区江滨大道18号江滨天地3楼\n"));
		assertTrue(shown, shown.contains("电话：\n0591-88880002\n"));
		detail.findViewById(R.id.bt_buy).performClick();
		// Buying from the detail goes to the cinema list and not straight to a showing.
		assertEquals(CinemaListActivity.class, follow(detail).getClass());
		assertEquals("星河江滨店", HomeTest.tab1(HomeTest.main()).tvright.getText().toString());
	}

	@Test
	public void theOtherScreensOpenFromTheirIntentsAndShowTheirContent() throws Exception {
		String qyt = texts(start(QYTActivity.class, null).getWindow().getDecorView());
		assertTrue(qyt, qyt.contains("全影通\n您的全影通即将过期，立即充值56元将延长半年使用期\n"));
		assertTrue(texts(start(QYTHelpActivity.class, null).getWindow().getDecorView()).startsWith("详细\n全影通是影城的会员服务"));

		// A plain FragmentActivity hosts both fragments, so they run without the app's main screen
		// around them.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		PreferentialFragment offers = new PreferentialFragment();
		// commitNow attaches the fragment synchronously, so thisView is already built when the
		// next line reads it.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, offers).commitNow();
		TextView hours = (TextView) offers.thisView.findViewById(R.id.tv_h);
		// The hours field fills from loaded data, so the test waits on the value itself and avoids
		// racing the load.
		waitUntil(() -> "01".equals(hours.getText().toString()));
		assertEquals("01", ((TextView) offers.thisView.findViewById(R.id.tv_m)).getText().toString());
		assertEquals(2, ((ViewGroup) offers.thisView.findViewById(R.id.ll_shop)).getChildCount());
		offers.thisView.findViewById(R.id.ll_jf).performClick();
		Intent link = shadowOf(host).getNextStartedActivity();
		assertEquals(ActivityDetailsActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("http://wap.movies.example/index.php?route=explain/debit", link.getStringExtra("url"));

		TrystFragment tryst = new TrystFragment();
		// replace removes the offers fragment, so the child counts below come from the tryst
		// layout alone.
		host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, tryst).commitNow();
		assertEquals(3, ((ViewGroup) tryst.thisView.findViewById(R.id.ll_tryst_top)).getChildCount());
		assertEquals(4, ((ViewGroup) tryst.thisView.findViewById(R.id.ll_tryst_bottom)).getChildCount());
	}
}
