package com.valdelin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valdelin.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Binding a card to a phone account or a phone to a card account, seeing it, and unbinding it. */
public class BindTest extends AccountTestCase {

	/** Confirms the bind dialog that the button opens. */
	static void confirmed(Activity a, int button) {
		click(a, button);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt2).performClick();
	}

	/** Taps the bind row of the account tab until (the tab having refreshed) it opens that screen. */
	static Activity bindRow(NewMainActivity main, View tab, Class<?> expected) throws Exception {
		TextView logout = tab.findViewById(R.id.bt_logout);
		waitUntil(() -> logout.getText().toString().equals("退出登录"));
		waitUntil(() -> {
			tab.findViewById(R.id.ll_phone).performClick();
			return shadowOf(main).peekNextStartedActivity().getComponent().getClassName().equals(expected.getName())
					|| shadowOf(main).getNextStartedActivity() == null;
		});
		return follow(main);
	}

	@Test
	public void bindAndUnbindCard() throws Exception {
		login(PHONE, PWD);
		NewMainActivity main = start(NewMainActivity.class, null);
		View tab = accountTab(main);
		Activity bind = bindRow(main, tab, BindActivity.class);
		assertEquals("绑定会员卡", text(bind, R.id.tvtitle));
		click(bind, R.id.tv_bind);
		Activity a = follow(bind);
		assertTrue(a instanceof BindCardActivity);

		type(a, R.id.et_card, CARD);
		type(a, R.id.et_code, "000000");
		click(a, R.id.btbind);
		assertEquals("请选择影城", toast());
		click(a, R.id.ll_shop);
		ListView shops = a.findViewById(R.id.lv_shop);
		waitUntil(() -> shops.getAdapter() != null && shops.getAdapter().getCount() == 2);
		shops.performItemClick(null, 0, 0);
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
		bindRow(main, tab, BindNoCardActivity.class);

		click(card, R.id.bt_bind);
		Activity unbind = follow(card);
		type(unbind, R.id.etcode, "000000");
		click(unbind, R.id.bt_bind);
		toasted("会员卡密码错误");
		type(unbind, R.id.etcode, PWD);
		click(unbind, R.id.bt_bind);
		waitUntil(() -> money.getText().toString().equals("0"));
		Intent home = shadowOf(unbind).getNextStartedActivity();
		assertEquals(NewMainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
		bindRow(main, tab, BindActivity.class);
	}

	@Test
	public void bindAndUnbindPhone() throws Exception {
		login(CARD, PWD);
		NewMainActivity main = start(NewMainActivity.class, null);
		View tab = accountTab(main);
		Activity bind = bindRow(main, tab, BindActivity.class);
		assertEquals("绑定手机", text(bind, R.id.tvtitle));
		click(bind, R.id.tv_bind);
		Activity a = follow(bind);
		assertTrue(a instanceof BindPhoneActivity);

		click(a, R.id.btcode);
		assertEquals(string(R.string.phonenull), toast());
		String phone = "13911112222";
		type(a, R.id.etphone, phone);
		click(a, R.id.btcode);
		Button code = a.findViewById(R.id.btcode);
		waitUntil(() -> code.getText().toString().endsWith("秒"));
		click(a, R.id.btbind);
		assertEquals("请输入验证码", toast());
		type(a, R.id.etcode, server.lastValidateCode(phone));
		confirmed(a, R.id.btbind);
		waitUntil(a::isFinishing);

		Activity mine = follow(a);
		assertTrue(mine instanceof BindNoPhoneActivity);
		assertEquals("成功绑定手机号：" + phone, text(mine, R.id.tv_phone));
		assertEquals("成功绑定手机号：" + phone, text(bindRow(main, tab, BindNoPhoneActivity.class), R.id.tv_phone));

		click(mine, R.id.bt_bind);
		Activity unbind = follow(mine);
		click(unbind, R.id.btcode);
		Button again = unbind.findViewById(R.id.btcode);
		waitUntil(() -> again.getText().toString().endsWith("秒"));
		type(unbind, R.id.etcode, "000000".equals(server.lastValidateCode(phone)) ? "111111" : "000000");
		click(unbind, R.id.bt_bind);
		toasted("验证码错误");
		type(unbind, R.id.etcode, server.lastValidateCode(phone));
		click(unbind, R.id.bt_bind);
		waitUntil(() -> shadowOf(unbind).peekNextStartedActivity() != null);
		assertEquals(NewMainActivity.class.getName(), shadowOf(unbind).getNextStartedActivity().getComponent().getClassName());
		assertTrue(api("user/getUserInfo").contains("\"bindmobile\":\"\""));
	}
}
