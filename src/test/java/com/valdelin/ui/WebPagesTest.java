/*
 * Checks the app's web-backed screens. These are the help centre's three web pages and its about
 * page, HtmlInfoActivity loading server text or refusing a missing type, and
 * ActivityDetailsActivity loading a given URL. The WebViewClient is driven directly through its
 * shadow to simulate page starts, finishes and link taps. The activity each link starts is then
 * read back from the shadow of the hosting activity.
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
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.valdelin.AppTestCase;
import com.valdelin.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WebPagesTest extends AppTestCase {

	@Test
	public void theHelpCentreOpensItsThreePagesAndAbout() throws Exception {
		AssCenterActivity help = start(AssCenterActivity.class, null);
		int[] rows = { R.id.rlbuy, R.id.rlvip, R.id.rlcode };
		// Rows, titles and routes are matched by index, so all three arrays must stay in the same
		// order.
		String[] titles = { "购票流程", "会员权益", "优惠码使用" };
		String[] routes = { "vip/step", "vip/benefit", "vip/couponUse" };
		for (int i = 0; i < rows.length; i++) {
			help.findViewById(rows[i]).performClick();
			Activity page = follow(help);
			// Each page's first text is its title.
			assertTrue(texts(page.getWindow().getDecorView()).startsWith(titles[i]));
			WebView web = page.findViewById(R.id.webview);
			assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("route=" + routes[i]));
			// a redirect starts the page twice before it finishes: no loading dialog stays
			shadowOf(web).getWebViewClient().onPageStarted(web, routes[i], null);
			// The loop below checks every dialog shown so far. Any dialog opened by either start
			// must therefore be closed by the single finish.
			shadowOf(web).getWebViewClient().onPageStarted(web, routes[i], null);
			shadowOf(web).getWebViewClient().onPageFinished(web, routes[i]);
			for (Dialog d : ShadowDialog.getShownDialogs())
				assertFalse(d.isShowing());
		}
		help.findViewById(R.id.rlabout).performClick();
		Activity about = follow(help);
		// The about page carries its title followed by the version line.
		assertTrue(texts(about.getWindow().getDecorView()).contains("关于我们\n版本 1.0"));
	}

	@Test
	public void serverAndUrlPagesLoadAndTheirAppLinksOpenTheSeatMapAndTheFilm() throws Exception {
		HtmlInfoActivity rules = start(HtmlInfoActivity.class, new Intent().putExtra("type", "voucher"));
		WebView web = (WebView) rules.findViewById(R.id.web);
		// The voucher rules come from the server and are loaded as data, so the test waits for
		// that load before reading the body.
		waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertEquals("票券规则", ((TextView) rules.findViewById(R.id.tvtitle)).getText().toString());
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<h3>票券规则</h3><p>兑换券："));
		// This app link names the seat map and ends in &200003. It starts SeatChooseActivity with
		// 200003 as the id extra.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://app/seat&200003");
		Intent seat = shadowOf(rules).getNextStartedActivity();
		assertEquals(SeatChooseActivity.class.getName(), seat.getComponent().getClassName());
		assertEquals("200003", seat.getStringExtra("id"));
		// an outside link opens in the browser, not in the web view that has the app's bridge
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.org/");
		assertEquals(Intent.ACTION_VIEW, shadowOf(rules).getNextStartedActivity().getAction());
		// A null last-loaded URL shows that the web view itself did not navigate to the outside
		// page.
		assertNull(shadowOf(web).getLastLoadedUrl());

		HtmlInfoActivity untyped = start(HtmlInfoActivity.class, null);
		// Without an intent there is no type. The title bar is hidden, and a toast later reports
		// that the page does not exist.
		assertEquals(View.GONE, untyped.findViewById(R.id.top).getVisibility());
		waitUntil(() -> "页面不存在".equals(ShadowToast.getTextOfLatestToast()));

		String url = server.url() + "/html/activity";
		ActivityDetailsActivity page = start(ActivityDetailsActivity.class,
				new Intent().putExtra("url", url).putExtra("type", "会员日活动"));
		WebView pageWeb = (WebView) page.findViewById(R.id.web);
		// The url extra is loaded exactly as given, and the type extra becomes the title.
		assertEquals(url, shadowOf(pageWeb).getLastLoadedUrl());
		assertEquals("会员日活动", ((TextView) page.findViewById(R.id.tvtitle)).getText().toString());
		// A filmDetail link ending in &101 opens MovieDetailActivity with filmId 101.
		shadowOf(pageWeb).getWebViewClient().shouldOverrideUrlLoading(pageWeb, "http://app/filmDetail&101");
		Activity film = follow(page);
		assertEquals(MovieDetailActivity.class, film.getClass());
		assertEquals("101", film.getIntent().getStringExtra("filmId"));
		// An ordinary link on the page's own server is not taken by the app; the same web view
		// loads it in place.
		shadowOf(pageWeb).getWebViewClient().shouldOverrideUrlLoading(pageWeb, url + "?page=2");
		assertEquals(url + "?page=2", shadowOf(pageWeb).getLastLoadedUrl());

		ActivityDetailsActivity bare = start(ActivityDetailsActivity.class, new Intent().putExtra("url", url));
		// Without a type extra the title bar is hidden here as well.
		assertEquals(View.GONE, bare.findViewById(R.id.top).getVisibility());
	}
}
