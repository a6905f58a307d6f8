/*
 * Robolectric tests of the signed-in list screens: messages, consumption records, the user's
 * comments and the personal pages reached from the user's home page. They share the helpers at the
 * top, which read a screen's pull-to-refresh list, flatten each row to one line and wait for an
 * exact row count. pages() holds the paging rule these screens keep: a first page of ten rows,
 * then the rest after a pull up. Server state is set up or checked through api() calls for the
 * logged-in user, so each check depends on the account login() chose just before.
 */
package com.valdelin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdelin.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Messages, consumption records, my comments and the personal pages. */
public class ListsTest extends AccountTestCase {

	static ListView list(Activity a) {
		// The screens passed to pages() keep their list under R.id.listview, a pull-to-refresh
		// widget whose inner ListView holds the rows.
		return ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
	}

	/** The rows' texts, one row a line. */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Each row is built fresh with getView(i, null, list), so rows off screen are read too,
		// and line breaks inside a row become spaces: texts "新片预告", "删除" and a body read "新片预告 删除
		// body" on one line.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(texts(list.getAdapter().getView(i, null, list)).replace('\n', ' ')).append('\n');
		return sb.toString();
	}

	static void shows(View v, String text) {
		// The whole text is the failure message, so a miss shows what the view did hold.
		assertTrue(texts(v), texts(v).contains(text));
	}

	static void waitForRows(ListView list, int n) throws Exception {
		// An exact count, so a page appended twice or a refresh that clears rows fails the wait.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
	}

	/** The screen's list shows a first page of ten rows, the first row starting so; a pull up adds the rest. */
	static ListView pages(Activity a, String first, int all, String further) throws Exception {
		ListView list = list(a);
		// Ten is the page size: with more rows on the server the first answer stops there.
		waitForRows(list, 10);
		assertTrue(rows(list), rows(list).startsWith(first));
		pull((PullToRefreshListView) a.findViewById(R.id.listview), true);
		// The pulled page together with the first must make all rows.
		waitForRows(list, all);
		assertTrue(rows(list), rows(list).contains(further));
		return list;
	}

	@Test
	public void messagesPageAndDelete() throws Exception {
		login(PHONE, PWD);
		Activity a = start(MyMsgActivity.class, null);
		assertEquals("消息中心", text(a, R.id.tvtitle));
		// pulling up adds the next page to the list; an empty page after it keeps the rows
		ListView list = pages(a, "新片预告 删除 《深海之门》即将上映，点击“上映提醒”第一时间获知开售。", 11, "会员积分说明");
		pull((PullToRefreshListView) a.findViewById(R.id.listview), true);
		settle(500);
		// Still 11 after half a second: the empty page added nothing and left the rows in place.
		assertEquals(11, list.getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.ll_no).getVisibility());

		list.getAdapter().getView(0, null, list).findViewById(0).performClick(); // tv_delete takes its row's position as id
		// Deleting the first row leaves ten.
		waitForRows(list, 10);
		assertFalse(rows(list).contains("新片预告"));
		// The server's first page no longer holds the message, so the delete reached the server
		// and not only the list.
		assertFalse(api("user/getUserMessage", "page", "1").contains("新片预告"));

		Activity detail = start(MsgDetailActivity.class, null);
		assertEquals("消息详情", text(detail, R.id.tvtitle));
	}

	@Test
	public void recordsFilterAndPage() throws Exception {
		login(CARD, PWD);
		Activity a = start(MyConsumeActivity.class, null);
		// Twelve records: a first page of ten, newest first, then two more.
		ListView list = pages(a, "双人套餐x1 卖品 订单号:R12 金额： 0 积分： 4500 2025-03-08 18:50", 12, "账户充值100元 充值 订单号:R1 ");

		int[] tabs = { R.id.rbt_2, R.id.rbt_3, R.id.rbt_4, R.id.rbt_1 };
		String[] kinds = { "充值", "购票", "卖品|团购", null };
		// The filter counts 3 + 5 + 4 make up the 12 records; null on the last tab means no kind
		// check, and its 10 is again one page.
		int[] counts = { 3, 5, 4, 10 };
		for (int i = 0; i < tabs.length; i++) {
			click(a, tabs[i]);
			long t = SystemClock.uptimeMillis(); // the user drags the list of 12 before the answer comes
			// Only on the first filter, while the list still holds the 12 rows, is a drag sent
			// from y 50 to y 350 before the filtered answer arrives.
			for (int j = 0; j < 4 && i == 0; j++)
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + j * 20, j == 0 ? MotionEvent.ACTION_DOWN
						: j == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 20, 50 + j * 100, 0));
			waitForRows(list, counts[i]);
			if (kinds[i] != null)
				for (String row : rows(list).split("\n"))
					assertTrue(row, row.matches(".* (" + kinds[i] + ") 订单号:.*"));
		}
	}

	@Test
	public void myCommentsPageAndOpenFilm() throws Exception {
		login(PHONE, PWD);
		// Nine new comments on film 103 join the user's existing ones, making 11 in all with the
		// ninth newest.
		for (int i = 1; i <= 9; i++)
			api("user/addView", "filmId", "103", "content", "第" + i + "次看熊猫小队");
		Activity a = start(MyCommentsActivity.class, null);
		assertEquals("我的评论", text(a, R.id.tvtitle));
		ListView list = pages(a, "第9次看熊猫小队 熊猫小队", 11, "准备二刷了。");
		String date = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.movie_dis_date)).getText().toString();
		// Dates show as year-month-day and hour:minute.
		assertTrue(date, date.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));

		// Row 10, the oldest comment, belongs to film 101 and opens its detail screen.
		list.getAdapter().getView(10, null, list).findViewById(R.id.ll_main).performClick();
		Intent film = shadowOf(a).getNextStartedActivity();
		assertEquals(MovieDetailActivity.class.getName(), film.getComponent().getClassName());
		assertEquals("101", film.getStringExtra("filmId"));

		// a card user without comments pulls up twice; once comments come, a pull-down and pull-up load them all
		login(CARD, PWD);
		Activity none = start(MyCommentsActivity.class, null);
		for (int i = 0; i < 2; i++) {
			pull((PullToRefreshListView) none.findViewById(R.id.listview), true);
			quiet();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a pull with no page to load closes after 1 s
		}
		// Eleven comments on film 102 for the card user, one more than a page.
		for (int i = 1; i <= 11; i++)
			api("user/addView", "filmId", "102", "content", "卡友第" + i + "条");
		// The pull down reloads the first page; pages() then checks newest first and pulls up for
		// the eleventh.
		pull((PullToRefreshListView) none.findViewById(R.id.listview), false);
		pages(none, "卡友第11条", 11, "卡友第1条");
	}

	@Test
	public void personalPages() throws Exception {
		login(PHONE, PWD);
		Activity main = start(MyMainActivity.class, null);
		assertEquals("个人主页", text(main, R.id.tvtitle));
		// The gift area shows its empty text for a user without gifts.
		shows(main.findViewById(R.id.ll_gift), "还没有礼物");

		click(main, R.id.ll_gz);
		FragmentActivity friends = (FragmentActivity) follow(main);
		shows(friends.findViewById(R.id.fl_movie_list), "暂无好友");
		// The second tab of the friends screen shows the blacklist's empty text.
		click(friends, R.id.rbt_upcoming);
		settle(100);
		shows(friends.findViewById(R.id.fl_movie_list), "暂无黑名单好友");
		// turned and made anew, the screen shows one tab's list at a time
		ActivityController<MyFriendsActivity> turned = Robolectric.buildActivity(MyFriendsActivity.class).setup();
		settle(300);
		turned.recreate();
		click(turned.get(), R.id.rbt_upcoming);
		settle(300);
		// After recreate and a switch to the second tab, the first tab's empty text must be gone
		// from the list area.
		assertFalse(texts(turned.get().findViewById(R.id.fl_movie_list)).contains("暂无好友"));

		click(main, R.id.ll_mystar);
		Activity star = follow(main);
		assertEquals("个人星级", text(star, R.id.tvtitle));
		ListView levels = star.findViewById(R.id.lv_lv);
		// Six levels, one row of which reads "5 男5 女5" once flattened.
		assertEquals(6, levels.getAdapter().getCount());
		assertTrue(rows(levels), rows(levels).contains("5 男5 女5"));

		click(main, R.id.ll_nofriend);
		assertEquals("黑名单", text(follow(main), R.id.tvtitle));

		click(main, R.id.ll_moreinfo);
		Activity more = follow(main);
		assertEquals("xiaowang@cinema.example", text(more, R.id.tv_email));
		// The title bar's right button opens the edit screen.
		click(more, R.id.tvright);
		Activity edit = follow(more);
		assertEquals("编辑资料", text(edit, R.id.tvtitle));
		for (int id : new int[] { R.id.tv_feeling, R.id.tv_like, R.id.tv_hometown })
			assertEquals("", text(more, id) + text(edit, id)); // not the email
		click(edit, R.id.ll_age);
		Activity date = follow(edit);
		assertEquals("选择日期", text(date, R.id.tvtitle));
		// Confirming the date closes the screen and saves the birthday, which the server's user
		// info then holds.
		click(date, R.id.tvright);
		waitUntil(date::isFinishing);
		assertTrue(api("user/getUserInfo").contains("\"userBirthday\":\"1992-05-20\""));
	}
}
