package com.valdelin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valdelin.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Binding a card to a phone account or a phone to a card account, seeing it, and unbinding it. */
public class BindTest extends AccountTestCase {

	NewMainActivity main;
	View tab;

	/** Confirms the bind dialog that the button opens. */
	static void confirmed(Activity a, int button) {
		click(a, button);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt2).performClick();
	}

	/** Taps the bind row of the account tab until (the tab having refreshed) it opens that screen. */
	Activity bindRow(Class<?> expected) throws Exception {
		TextView logout = tab.findViewById(R.id.bt_logout);
		waitUntil(() -> logout.getText().toString().equals("退出登录"));
		waitUntil(() -> {
			tab.findViewById(R.id.ll_phone).performClick();
			if (shadowOf(main).peekNextStartedActivity().getComponent().getClassName().equals(expected.getName()))
				return true;
			shadowOf(main).getNextStartedActivity(); // not refreshed yet
			return false;
		});
		return follow(main);
	}

	/** Logs in and taps the account tab's bind row: BindActivity, titled so, whose add link opens that screen. */
	Activity addBinding(String account, String title, Class<?> screen) throws Exception {
		login(account, PWD);
		main = start(NewMainActivity.class, null);
		tab = accountTab(main);
		Activity bind = bindRow(BindActivity.class);
		assertEquals(title, text(bind, R.id.tvtitle));
		click(bind, R.id.tv_bind);
		Activity a = follow(bind);
		assertEquals(screen, a.getClass());
		return a;
	}

	/** The unbind screen refuses the wrong password or code, takes the right one and leads home. */
	static void unbind(Activity a, String wrong, String refusal, String right) throws Exception {
		type(a, R.id.etcode, wrong);
		says(a, R.id.bt_bind, refusal);
		type(a, R.id.etcode, right);
		click(a, R.id.bt_bind);
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(NewMainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
	}

	@Test
	public void bindAndUnbindCard() throws Exception {
		assertFalse(asksOnWithNoCinemas(BindCardActivity.class)); // an empty cinema list is asked for once
		Activity a = addBinding(PHONE, "绑定会员卡", BindCardActivity.class);
		type(a, R.id.et_card, CARD);
		type(a, R.id.et_code, "000000");
		says(a, R.id.btbind, "请选择影城");
		pickCinema(a);
		confirmed(a, R.id.btbind);
		toasted("会员卡号或密码错误");
		type(a, R.id.et_code, PWD);
		confirmed(a, R.id.btbind);
		waitUntil(a::isFinishing);

		// my card: what the card brought, and the tab shows it too
		Activity card = follow(a);
		assertTrue(card instanceof BindNoCardActivity);
		waitUntil(() -> text(card, R.id.tv_card).equals("金卡会员"));
		assertEquals("￥200", text(card, R.id.tv_ye));
		assertEquals("1200", text(card, R.id.tv_jf));
		assertEquals("2030-12-31", text(card, R.id.tv_time));
		assertEquals("正常", text(card, R.id.tv_type));
		TextView money = tab.findViewById(R.id.tv_ye);
		waitUntil(() -> money.getText().toString().equals("￥200"));
		bindRow(BindNoCardActivity.class);

		click(card, R.id.bt_bind);
		unbind(follow(card), "000000", "会员卡密码错误", PWD);
		waitUntil(() -> money.getText().toString().equals("0"));
		bindRow(BindActivity.class);
	}

	@Test
	public void cardPastItsExpiryShowsExpired() throws Exception {
		login("8800003", PWD);
		Activity card = start(BindNoCardActivity.class, null);
		waitUntil(() -> text(card, R.id.tv_time).equals("2020-01-01"));
		assertEquals("过期", text(card, R.id.tv_type));
	}

	@Test
	public void bindAndUnbindPhone() throws Exception {
		Activity a = addBinding(CARD, "绑定手机", BindPhoneActivity.class);
		says(a, R.id.btcode, string(R.string.phonenull));
		String phone = "13911112222";
		type(a, R.id.etphone, phone);
		codeAsked(a);
		says(a, R.id.btbind, "请输入验证码");
		type(a, R.id.etcode, server.lastValidateCode(phone));
		confirmed(a, R.id.btbind);
		waitUntil(a::isFinishing);

		Activity mine = follow(a);
		assertTrue(mine instanceof BindNoPhoneActivity);
		assertEquals("成功绑定手机号：" + phone, text(mine, R.id.tv_phone));
		assertEquals("成功绑定手机号：" + phone, text(bindRow(BindNoPhoneActivity.class), R.id.tv_phone));

		click(mine, R.id.bt_bind);
		Activity sure = follow(mine);
		codeAsked(sure);
		unbind(sure, wrongCode(phone), "验证码错误", server.lastValidateCode(phone));
		assertTrue(api("user/getUserInfo").contains("\"bindmobile\":\"\""));
	}
}
