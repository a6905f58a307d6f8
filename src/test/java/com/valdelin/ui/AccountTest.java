/*
 * Drives the account screens against the in-process API server. It covers login by phone or member
 * card, registration, resetting a forgotten password, changing the card password and the main
 * screen's account tab. Each test types into the real views, presses buttons and checks the
 * message, toast or next screen, then checks what AppConfig stored. The seeded users and card
 * decide the expected names and amounts.
 */
package com.valdelin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valdelin.AppConfig;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.valdelin.R;
import com.valdelin.URLs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Log in, register, forgot password, change password, log out and the account tab. */
public class AccountTest extends AccountTestCase {

	@Test
	public void loginByPhoneOrCard() throws Exception {
		assertFalse(asksOnWithNoCinemas(LoginActivity.class)); // an empty cinema list is asked for once
		LoginActivity a = start(LoginActivity.class, null);
		says(a, R.id.btlogin, "请输入手机号");
		type(a, R.id.etvipuser, PHONE);
		says(a, R.id.btlogin, string(R.string.pwdnull));
		type(a, R.id.etvippwd, "654321");
		// no network: the request's progress dialog closes again
		ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network makes the app see no connection. The saved info is put back
		// afterwards for the next try.
		shadowOf(cm).setActiveNetworkInfo(null);
		says(a, R.id.btlogin, "网络异常，请稍候重试");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(cm).setActiveNetworkInfo(network);
		// 654321 is not the seeded password, so the login is refused and the screen stays open.
		says(a, R.id.btlogin, "账号或密码错误");
		assertFalse(a.isFinishing());
		// -1 is the login type with no one logged in; the card login below gives 1, and a phone
		// login gives 0.
		assertEquals(-1, AppConfig.getAppConfig(a).getLoginType());

		// by card: a cinema must be picked first
		click(a, R.id.rb2_login);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_shop).getVisibility());
		type(a, R.id.etvipuser, CARD);
		type(a, R.id.etvippwd, PWD);
		says(a, R.id.btlogin, "请选择会员卡门店");
		pickCinema(a);
		done(a, R.id.btlogin);
		// The screen reports success to its caller with result code 1.
		assertEquals(1, shadowOf(a).getResultCode());
		AppConfig c = AppConfig.getAppConfig(a);
		assertEquals(1, c.getLoginType());
		assertEquals(CARD, c.getUserinfo().getCardId());
		// 200 is the seeded card's balance.
		assertEquals("200", c.getUserinfo().getUserMoney());
	}

	@Test
	public void registerThenLogIn() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.btregist);
		Activity a = follow(login);
		assertTrue(a instanceof RegistActivity);
		String phone = "13912345678";
		type(a, R.id.etphone, phone);
		codeAsked(a);
		// The in-process server keeps the last code it issued for each number, so the test reads
		// it there instead of receiving a text.
		type(a, R.id.etcode, server.lastValidateCode(phone));
		// Each wrong input is tried in turn: a password that is too short, then two that differ,
		// then an unchecked agreement.
		type(a, R.id.etpwd, "abc");
		says(a, R.id.btcommit, string(R.string.pwdlength));
		type(a, R.id.etpwd, "abc123");
		type(a, R.id.etpwd2, "abc124");
		says(a, R.id.btcommit, string(R.string.pwd12));
		type(a, R.id.etpwd2, "abc123");
		says(a, R.id.btcommit, "请先阅读影城相关协议");

		click(a, R.id.tv_xy);
		Activity page = follow(a);
		assertEquals("影城服务协议", text(page, R.id.tvtitle));
		ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.web));
		// The agreement text arrives asynchronously through loadDataWithBaseURL, so the test waits
		// for it.
		waitUntil(() -> web.getLastLoadDataWithBaseURL() != null);
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("注册即表示您同意遵守本协议"));

		((CheckBox) a.findViewById(R.id.cb)).setChecked(true);
		done(a, R.id.btcommit);
		assertEquals("注册成功", toast());
		// Logging in with the new number and password proves the account was created.
		login(phone, "abc123");
		assertEquals(phone, AppConfig.getAppConfig(a).getUserinfo().getMobile());
	}

	@Test
	public void forgotPassword() throws Exception {
		String phone = "13700000001";
		// The user is registered through the API directly, so the test can start at the
		// forgot-password screen.
		api("service/getValidateCode", "userMobile", phone, "codeType", "register");
		api("user/registered", "userMobile", phone, "validateCode", server.lastValidateCode(phone), "userPasswd", PWD);
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.tvforgetpwd);
		Activity a = follow(login);
		assertTrue(a instanceof PwdForgetActivity);
		// The agreement row stays hidden on this screen.
		assertEquals(View.GONE, a.findViewById(R.id.llagree).getVisibility());
		says(a, R.id.btcode, string(R.string.phonenull));
		type(a, R.id.etphone, phone);
		codeAsked(a);
		type(a, R.id.etcode, wrongCode(phone));
		type(a, R.id.etpwd, "246810");
		type(a, R.id.etpwd2, "246810");
		says(a, R.id.btcommit, "验证码错误");
		type(a, R.id.etcode, server.lastValidateCode(phone));
		done(a, R.id.btcommit);

		LoginActivity again = start(LoginActivity.class, null);
		type(again, R.id.etvipuser, phone);
		type(again, R.id.etvippwd, PWD);
		// After the reset, the old password fails and only the new one logs in.
		says(again, R.id.btlogin, "账号或密码错误");
		login(phone, "246810");
		assertEquals(phone, AppConfig.getAppConfig(again).getUserinfo().getMobile());
	}

	/** A phone user with a card too changes the card password: the stored (phone) one still logs in again. */
	@Test
	public void changePassword() throws Exception {
		// This seeded phone user also has a card whose password is 888888, so 000000 is refused
		// first.
		login("13800000002", PWD);
		Activity info = start(MyInfoActivity.class, null);
		click(info, R.id.ll_pwdchange);
		Activity a = follow(info);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rg_pwdchange).getVisibility());
		click(a, R.id.rbt_card);
		type(a, R.id.etold, "000000");
		type(a, R.id.etnew, "777777");
		type(a, R.id.etnewsure, "777778");
		says(a, R.id.btcommit, "两次输入的新密码不一致");
		type(a, R.id.etnewsure, "777777");
		says(a, R.id.btcommit, "原密码错误");
		type(a, R.id.etold, "888888");
		done(a, R.id.btcommit);
		assertEquals("密码修改成功", toast());

		// the server forgets the login: the app logs in again silently with what it stored
		api("user/logout");
		NewMainActivity main = start(NewMainActivity.class, null);
		TextView money = accountTab(main).findViewById(R.id.tv_ye);
		waitUntil(() -> money.getText().toString().equals("￥50"));
		// 0 shows that the silent login used the stored phone account.
		assertEquals(0, AppConfig.getAppConfig(main).getLoginType());
	}

	@Test
	public void accountTabKeepsOneReceiverUntilDestroyed() throws Exception {
		login(CARD, PWD);
		ActivityController<NewMainActivity> c = Robolectric.buildActivity(NewMainActivity.class).setup();
		NewMainActivity main = c.get();
		accountTab(main);
		// Switching to another tab drops the account fragment's view. Showing it again must not
		// register a second receiver, and destroying the activity must remove the one left.
		main.mTabHost.setCurrentTabByTag("tab_1");
		waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("tab_4").getView() == null);
		accountTab(main);
		assertEquals(1, SaleTest.receivers(URLs.MAINMYRECEIVER));
		c.destroy();
		assertEquals(0, SaleTest.receivers(URLs.MAINMYRECEIVER));
	}

	@Test
	public void accountTabMenuAndLogout() throws Exception {
		login(CARD, PWD);
		NewMainActivity main = start(NewMainActivity.class, null);
		View tab = accountTab(main);
		TextView name = tab.findViewById(R.id.tv_card);
		waitUntil(() -> name.getText().toString().equals(CARD));
		// The seeded card's balance and points.
		assertEquals("￥200", ((TextView) tab.findViewById(R.id.tv_ye)).getText().toString());
		assertEquals("1200", ((TextView) tab.findViewById(R.id.tv_jf)).getText().toString());
		assertEquals("退出登录", ((TextView) tab.findViewById(R.id.bt_logout)).getText().toString());

		// changed elsewhere: a pull down shows it
		api("user/setUserInfo", "userNickname", "卡友");
		pull((PullToRefreshScrollView) tab.findViewById(R.id.pull_refresh_scrollview), false);
		waitUntil(() -> name.getText().toString().equals("卡友"));

		// Rows and screens pair by index. Settings comes last, so the logged-out loop below stops
		// one short of it.
		int[] rows = { R.id.ll_card, R.id.ll_phone, R.id.ll_zhcz, R.id.ll_wdqb, R.id.ll_wddd, R.id.ll_mplb, R.id.ll_xfjl,
				R.id.ll_wdxx, R.id.ll_wdpl, R.id.iv_set };
		Class<?>[] screens = { MyInfoActivity.class, BindActivity.class, RechargeActivity.class, MyCardActivity.class,
				OrderListActivity.class, SaleListActivity.class, MyConsumeActivity.class, MyMsgActivity.class,
				MyCommentsActivity.class, SettingActivity.class };
		for (int i = 0; i < rows.length; i++) {
			tab.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			// Each click must start exactly one screen.
			assertNull(shadowOf(main).getNextStartedActivity());
		}

		// log out: the tab shows logged out and login opens; then every row but settings asks to log in first, once
		tab.findViewById(R.id.bt_logout).performClick();
		waitUntil(() -> name.getText().toString().equals("未登录"));
		assertEquals(-1, AppConfig.getAppConfig(main).getLoginType());
		assertEquals("点击登录", ((TextView) tab.findViewById(R.id.bt_logout)).getText().toString());
		// Logging out also opens the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		for (int i = 0; i < rows.length - 1; i++) {
			tab.findViewById(rows[i]).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			assertNull(shadowOf(main).getNextStartedActivity());
		}

		// logging in again refreshes the tab
		login(PHONE, PWD);
		// The seeded phone user's nickname appears on the same tab without reopening it.
		waitUntil(() -> name.getText().toString().equals("影迷小王"));
		assertEquals("退出登录", ((TextView) tab.findViewById(R.id.bt_logout)).getText().toString());
	}
}
