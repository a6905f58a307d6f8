/*
 * Checks custom dialogs and list adapters by building them against a bare Activity and reading
 * their views. The share dialogs are checked against the single Frontia share object, which
 * records the last content and media type handed to it and posts onCancel to the main looper. The
 * adapter rows are inflated from JSON parsed by Gson. Some of their views are clicked, and the
 * started intents are read from the bare activity's shadow. The last test covers the web and
 * banner remind dialogs and a two-page ViewPager adapter.
 */
package com.valdelin.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.SpannedString;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdelin.AppConfig;
import com.valdelin.AppTestCase;
import com.valdelin.R;
import com.valdelin.adapter.ActivityItemAdapter;
import com.valdelin.adapter.CardAdapter;
import com.valdelin.adapter.ChatMsgViewAdapter;
import com.valdelin.adapter.HomeCinemaListAdapter;
import com.valdelin.adapter.HomeMoviePrepareAdapter;
import com.valdelin.adapter.MyGiftAdapter;
import com.valdelin.adapter.MyViewPagerAdapter;
import com.valdelin.bean.Activities;
import com.valdelin.bean.Banner;
import com.valdelin.bean.Card;
import com.valdelin.bean.ChatMsgEntity;
import com.valdelin.bean.Cinema;
import com.valdelin.bean.UserInfo;
import com.valdelin.bean.mPreMovie;
import com.valdelin.ui.ActivityDetailsActivity;
import com.valdelin.ui.FullScrPictureActivity;
import com.valdelin.ui.RechargeActivity;
import com.valdelin.wxapi.WXEntryActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DialogsAndAdaptersTest extends AppTestCase {

	/**
	 * Gson's fromJson reads leniently, so the unquoted keys and single quotes used below parse.
	 * The TypeToken's Type keeps the element class of the list.
	 */
	private static <T> List<T> list(String json, Type type) {
		return new Gson().fromJson(json, type);
	}

	/**
	 * Each call inflates one row with no recycled view. A throwaway LinearLayout is the parent so
	 * that layout parameters resolve. The row's texts are then returned.
	 */
	private static String row(BaseAdapter adapter, int position, Activity a) {
		return texts(adapter.getView(position, null, new LinearLayout(a)));
	}

	@Test
	public void shareDialogsHandTheContentToFrontiaAndClose() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// getSocialShare returns the same object on every call, so shares made by the dialogs land
		// in its lastContent and lastMediaType fields.
		FrontiaSocialShare frontia = Frontia.getSocialShare();
		FrontiaSocialShareContent content = new FrontiaSocialShareContent();
		MyShareDialog sheet = new MyShareDialog(a, content);
		sheet.show();
		assertTrue(texts(sheet.getWindow().getDecorView()).contains("分享到\n微信好友\nQQ好友\nQQ空间\n新浪微博\n取消"));
		sheet.findViewById(R.id.iv_qqkj).performClick();
		// The QQ space icon hands over the very content object given to the dialog, under QZONE,
		// and then the sheet closes.
		assertSame(content, frontia.lastContent);
		assertEquals("QZONE", frontia.lastMediaType);
		assertFalse(sheet.isShowing());

		RedbaoDialog red = new RedbaoDialog(a, new FrontiaSocialShareContent());
		red.show();
		red.findViewById(R.id.bt_send).performClick();
		// The send button of the red-packet dialog shares to WEIXIN_FRIEND and closes the dialog.
		assertEquals("WEIXIN_FRIEND", frontia.lastMediaType);
		assertFalse(red.isShowing());
		settle(100); // the stand-in's cancel answer arrives and changes nothing

		// WXEntryActivity finishes already during setup.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
	}

	@Test
	public void theOfferedDialogsAndAdaptersBindTheirLayouts() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		MyInfoDialog info = new MyInfoDialog(a);
		info.addButton("拍照", null, R.drawable.ablogo);
		info.show();
		// One button, added with a label, a null listener and an icon, leaves only its label in
		// the info list.
		assertEquals("拍照\n", texts(info.ll_info));
		// Tapping outside the content area dismisses the dialog.
		info.findViewById(R.id.ll_outside).performClick();
		assertFalse(info.isShowing());

		EditInfoMoreDialog choose = new EditInfoMoreDialog(a, R.style.setting_dialog_style);
		choose.show();
		choose.iv_yes.performClick();
		assertFalse(choose.isShowing());

		RemindBottomEdittextDialog code = new RemindBottomEdittextDialog(a);
		code.setInfo(new SpannedString("输入券码"));
		code.show();
		// The text passed to setInfo becomes the dialog's first text.
		assertTrue(texts(code.getWindow().getDecorView()).startsWith("输入券码\n"));

		RegistDialog regist = new RegistDialog(a, R.style.setting_dialog_style);
		regist.init();
		regist.show();
		// The register button starts RechargeActivity and also finishes the host activity.
		regist.findViewById(R.id.bt_regist).performClick();
		assertEquals(RechargeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());

		List<ChatMsgEntity> chat = list("[{isAdmin:'1',type:'text',content:'您好',isLast:1,createdTime:'10:20',createdDate:'2024-05-01'},"
				+ "{isAdmin:'0',type:'image',content:'" + server.url() + "/img/still_101_1.png',createdTime:'10:21'}]",
				new TypeToken<List<ChatMsgEntity>>() {}.getType());
		ChatMsgViewAdapter talk = new ChatMsgViewAdapter(a, chat);
		// The first message is from the admin and carries a date, so its row shows the date, the
		// text and the time in that order.
		assertEquals("2024-05-01\n您好\n10:20\n", row(talk, 0, a));
		View picture = talk.getView(1, null, null);
		// The image row is built with a null parent. Clicking its picture starts
		// FullScrPictureActivity with the image URL as the first entry of the list extra.
		picture.findViewById(R.id.iv_chatcontent).performClick();
		Intent big = shadowOf(a).getNextStartedActivity();
		assertEquals(FullScrPictureActivity.class.getName(), big.getComponent().getClassName());
		assertEquals(chat.get(1).getContent(), big.getStringArrayListExtra("list").get(0));

		List<Card> cards = list("[{name:'金卡',price:'200'}]", new TypeToken<List<Card>>() {}.getType());
		// The price string 200 is shown as ￥200.0, so it is formatted as a floating-point number.
		assertEquals("金卡\n￥200.0\n", row(new CardAdapter(a, cards), 0, a));

		List<UserInfo> gifts = new ArrayList<UserInfo>();
		gifts.add(new UserInfo());
		assertTrue(row(new MyGiftAdapter(a, gifts, 1), 0, a).contains("赠与 :"));

		List<Cinema> cinemas = list("[{cinemaCode:'10001',cinemaName:'星河影城（中山路店）',shortName:'星河中山路店',address:'福州市鼓楼区中山路88号'},"
				+ "{cinemaCode:'10002',cinemaName:'星河影城（江滨店）',shortName:'星河江滨店',address:'福州市台江区江滨大道18号'}]",
				new TypeToken<List<Cinema>>() {}.getType());
		// The first cinema is stored as the buy cinema. The click on the second row's add icon
		// then asks whether to make that one default, and the question uses its shortName.
		AppConfig.getAppConfig(a).setBuyCinema(cinemas.get(0));
		HomeCinemaListAdapter home = new HomeCinemaListAdapter(a, cinemas);
		// The row shows the cinema's full name and its address without the leading city.
		assertEquals("星河影城（江滨店）\n台江区江滨大道18号\n", row(home, 1, a));
		home.getView(1, null, null).findViewById(R.id.add_icon).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否将星河江滨店设置为默认影院"));

		List<mPreMovie> coming = list("[{movieName:'深海之门',image:'" + server.url() + "/img/poster_201.png'}]",
				new TypeToken<List<mPreMovie>>() {}.getType());
		// 120 and 160 are passed as the poster size, and the row must still carry the film name.
		assertTrue(row(new HomeMoviePrepareAdapter(a, coming, 120, 160), 0, a).contains("深海之门"));

		List<Activities> events = list("[{title:'会员日活动',image:'" + server.url() + "/img/banner_2.png',status:2}]",
				new TypeToken<List<Activities>>() {}.getType());
		View event = new ActivityItemAdapter(a, events).getView(0, null, null);
		assertTrue(texts(event).startsWith("会员日活动\n"));
		// Status 2 shows the new tag and hides the finished tag.
		assertEquals(View.VISIBLE, event.findViewById(R.id.tvnew).getVisibility());
		assertEquals(View.GONE, event.findViewById(R.id.tvfinish).getVisibility());
	}

	@Test
	public void themedDialogsAndATwoPagePagerKeepTheirParts() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Both constructors accept HTML through setWeb without the dialog being shown.
		new RemindDialogWebView(a, R.style.setting_dialog_style).setWeb("<p>修复若干问题</p>");
		new RemindDialogWebView(a, true, null).setWeb("<p>修复若干问题</p>");

		RemindDialog banner = new RemindDialog(a, R.style.setting_dialog_style);
		banner.setimage(new Gson().fromJson("{title:'会员日',url:'" + server.url() + "/page/member',img:'" + server.url() + "/img/banner_2.png'}", Banner.class));
		banner.show();
		banner.findViewById(R.id.iv_url).performClick();
		// The banner's image click starts ActivityDetailsActivity for the banner's page.
		assertEquals(ActivityDetailsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		ViewPager pager = new ViewPager(a);
		a.setContentView(pager);
		List<View> pages = Arrays.asList(new View(a), new View(a));
		pager.setAdapter(new MyViewPagerAdapter(pages));
		// settle(0) lets pending work run so the pager builds its first pages before the jump.
		settle(0);
		pager.setCurrentItem(1, false);
		settle(0);
		// Page 1 reaches the pager with no smooth scroll, and the adapter must have added that
		// page's view to the pager itself.
		assertSame(pager, pages.get(1).getParent());
	}
}
