/*
 * Drives the film detail screen under Robolectric against the test server. detail opens
 * MovieDetailActivity with a filmId extra and waits for the film name, and loggedInDetail also
 * logs in first and waits for comment rows. Each test then taps views, follows the activity that
 * tap starts (plan, thread, full-screen still, video player) and asserts what those screens show.
 * row, rows and likes read comment text back from the views. Answers arrive asynchronously, so
 * every check that depends on one waits with waitUntil, while checks made without a request are
 * asserted straight away.
 */
package com.valdelin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valdelin.AppTestCase;
import com.valdelin.R;
import com.valdelin.bean.MovieDiscuss;
import com.valdelin.widget.AlbumViewPager;
import com.valdelin.widget.HorizontialListView;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The film detail screen: the film, its comments and threads, stills and trailer. */
public class FilmDetailTest extends AppTestCase {

	/**
	 * The film name filling in marks the detail answer as applied, so callers can read the header
	 * fields without waiting again.
	 */
	static MovieDetailActivity detail(String filmId) throws Exception {
		Intent i = new Intent();
		i.putExtra("filmId", filmId);
		final MovieDetailActivity a = start(MovieDetailActivity.class, i);
		waitUntil(() -> text(a, R.id.tv_movie_name).length() > 0);
		return a;
	}

	/** The phone user's detail screen of the film, its first page of comments shown. */
	static MovieDetailActivity loggedInDetail(String filmId) throws Exception {
		// Logging in before the screen starts makes its loads run as the phone user, which liking
		// and posting need.
		login(PHONE, PWD);
		MovieDetailActivity a = detail(filmId);
		LinearLayout rows = a.findViewById(R.id.lv_movie_dis);
		// A filled header does not prove the comments have arrived, so this also waits for at
		// least one row in the comment layout.
		waitUntil(() -> rows.getChildCount() > 0);
		return a;
	}

	/**
	 * The cast fails if the id is not a TextView.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The comment row whose content starts so. */
	static View row(LinearLayout rows, String content) {
		// Scans top to bottom, and the first row whose content starts with the prefix wins.
		// Returning null lets the waitUntil conditions treat a missing row as not shown yet.
		for (int i = 0; i < rows.getChildCount(); i++)
			if (((TextView) rows.getChildAt(i).findViewById(R.id.movie_dis_content)).getText().toString().startsWith(content))
				return rows.getChildAt(i);
		return null;
	}

	/** The texts of all the list's rows, as they show when scrolled to. */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Each row is built through the adapter's getView with no recycled view, so rows that are
		// off screen are included as well.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(texts(list.getAdapter().getView(i, null, list)));
		return sb.toString();
	}

	static String likes(View row) {
		return ((TextView) row.findViewById(R.id.tv_good)).getText().toString();
	}

	@Test
	public void detailShowsTheFilmAndItsBuyButtonByReleaseState() throws Exception {
		MovieDetailActivity a = detail("101");
		String t = texts(a.getWindow().getDecorView());
		// These are film 101's seeded title, genre, country, formats, director, cast, length, a
		// piece of the synopsis and the buy button text, all searched for in one dump of the
		// window.
		for (String s : new String[] { "星际归途", "科幻/冒险", "中国", "2D/3D/IMAX", "林远", "陈默 / 苏晴 / 周川", "128分钟",
				"宇航员陈默在一次深空任务中", "选座购票" })
			assertTrue(s, t.contains(s));
		TextView intro = a.findViewById(R.id.tv_intro_text);
		// show_more toggles the synopsis: the first tap lifts the 5-line limit and shows the
		// collapse icon, and the second tap restores 5.
		a.findViewById(R.id.show_more_layout).performClick();
		assertTrue(intro.getMaxLines() > 5);
		assertEquals(View.VISIBLE, a.findViewById(R.id.show_origin_text_icon).getVisibility());
		a.findViewById(R.id.show_more_layout).performClick();
		assertEquals(5, intro.getMaxLines());

		// A film on release opens the schedule screen, which is checked by the film name it loads.
		a.findViewById(R.id.movie_detail_head_buy).performClick();
		MoviePlanActivity plan = (MoviePlanActivity) follow(a);
		waitUntil(() -> text(plan, R.id.tv_name).equals("星际归途"));

		// Film 201 has no showings yet, so its buy button reads 等待排片 and takes no clicks.
		MovieDetailActivity soon = detail("201");
		assertEquals("等待排片", text(soon, R.id.movie_detail_head_buy));
		assertFalse(soon.findViewById(R.id.movie_detail_head_buy).isClickable());
	}

	@Test
	public void commentsPageByFiveLikeAndPost() throws Exception {
		MovieDetailActivity a = loggedInDetail("102");
		LinearLayout rows = a.findViewById(R.id.lv_movie_dis);
		// Liking toggles: the first tap moves the count from 5 to 6 and the second back to 5. Each
		// wait finds the row again instead of holding on to a view.
		row(rows, "悬念设置得很好").findViewById(R.id.ll_good).performClick();
		waitUntil(() -> likes(row(rows, "悬念设置得很好")).equals("6"));
		row(rows, "悬念设置得很好").findViewById(R.id.ll_good).performClick();
		waitUntil(() -> likes(row(rows, "悬念设置得很好")).equals("5"));

		a.findViewById(R.id.bt_send).performClick();
		// An empty box is refused with a toast before any request is made, so no wait is needed.
		assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());
		EditText box = a.findViewById(R.id.et_discuss);
		// Each post waits until the box has cleared and its row has appeared, so the next post
		// starts only after the last one is answered.
		for (int n = 1; n <= 5; n++) {
			final String posted = "第" + n + "条评论";
			box.setText(posted);
			a.findViewById(R.id.bt_send).performClick();
			waitUntil(() -> box.getText().length() == 0 && row(rows, posted) != null);
		}
		// Film 102 starts with one comment, so five posts make six. With five to a page and the
		// newest first, page one holds 第5条评论 down to 第1条评论, and the seeded comment falls to page
		// two.
		assertEquals(5, rows.getChildCount()); // six comments, five a page, newest first
		assertEquals("第5条评论", ((TextView) rows.getChildAt(0).findViewById(R.id.movie_dis_content)).getText().toString());
		ScrollView sv = a.findViewById(R.id.movie_detail_scrollView);
		// Scrolling to the bottom and then sending a move event makes the scroll view load the
		// next page, and its row is expected at once.
		sv.scrollTo(0, sv.getChildAt(0).getMeasuredHeight());
		sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
		assertEquals(6, rows.getChildCount());
		assertTrue(row(rows, "悬念设置得很好") != null);
	}

	@Test
	public void threadShowsRepliesLikesAndReplies() throws Exception {
		MovieDetailActivity a = loggedInDetail("101");
		LinearLayout rows = a.findViewById(R.id.lv_movie_dis);
		// Tapping a comment row opens that comment's thread.
		row(rows, "画面太震撼了").performClick();
		MoreDisReplyActivity t = (MoreDisReplyActivity) follow(a);
		ListView replies = t.findViewById(R.id.movie_more_reply_list);
		// The adapter being set is not enough, so the test waits until the last reply's text is on
		// screen.
		waitUntil(() -> replies.getAdapter() != null && texts(t.getWindow().getDecorView()).contains("准备二刷了。"));
		String shown = texts(t.getWindow().getDecorView());
		assertTrue(shown, shown.contains("画面太震撼了，IMAX一定要看！") && shown.contains("同意，音效也很棒。"));
		assertEquals("2", text(t, R.id.tv_comments));

		t.findViewById(R.id.ll_good).performClick();
		// The thread's like count goes from 12 to 13.
		waitUntil(() -> text(t, R.id.tv_good).equals("13"));
		t.findViewById(R.id.bt_send).performClick();
		assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) t.findViewById(R.id.et_discuss)).setText("周末去看");
		t.findViewById(R.id.bt_send).performClick();
		// A posted reply raises the reply count from 2 to 3 and shows up in the reply list.
		waitUntil(() -> text(t, R.id.tv_comments).equals("3"));
		assertTrue(rows(replies).contains("周末去看"));
		// the detail screen reloads on the thread's broadcast
		waitUntil(() -> likes(row(rows, "画面太震撼了")).equals("13")
				&& ((TextView) row(rows, "画面太震撼了").findViewById(R.id.tv_comments)).getText().toString().equals("3"));
	}

	@Test
	public void unloadedFilmAndThreadIgnoreTapsButSendTheReply() throws Exception {
		login(PHONE, PWD);
		Intent i = new Intent();
		i.putExtra("filmId", "999"); // a film the server no longer has: its detail never loads
		MovieDetailActivity a = start(MovieDetailActivity.class, i);
		// Once the requests have settled, buy and trailer taps start no activity, because no film
		// data was loaded.
		quiet();
		a.findViewById(R.id.movie_detail_head_buy).performClick();
		a.findViewById(R.id.play_prevue_img).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());

		// Gson builds a MovieDiscuss that has only an id, one the server does not know.
		i.putExtra("movie_discuss", new Gson().fromJson("{\"id\":\"9999\"}", MovieDiscuss.class));
		MoreDisReplyActivity t = start(MoreDisReplyActivity.class, i);
		quiet();
		ShadowToast.reset(); // the thread's own load failed so
		// The like tap must not crash the unloaded thread, and the send still goes out and gets
		// the server's refusal toast.
		t.findViewById(R.id.ll_good).performClick();
		((EditText) t.findViewById(R.id.et_discuss)).setText("周末去看");
		t.findViewById(R.id.bt_send).performClick();
		waitUntil(() -> "评论不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void stillOpensFullScreenAndPages() throws Exception {
		MovieDetailActivity a = detail("101");
		HorizontialListView stills = a.findViewById(R.id.movie_image_list_top_lv);
		// Film 101 has three stills. Tapping position 1 opens the full-screen viewer at item 1,
		// shown 1-based as 2 of 3.
		assertEquals(3, stills.getAdapter().getCount());
		stills.performItemClick(null, 1, 1);
		FullScrPictureActivity full = (FullScrPictureActivity) follow(a);
		assertEquals("2", text(full, R.id.current_index));
		assertEquals("3", text(full, R.id.total_count));
		AlbumViewPager pager = full.findViewById(R.id.view_pager);
		assertEquals(1, pager.getCurrentItem());
		// Paging to item 2 moves the counter to 3.
		pager.setCurrentItem(2);
		assertEquals("3", text(full, R.id.current_index));
	}

	@Test
	public void trailerPlaysTheFilmsPrevue() throws Exception {
		MovieDetailActivity a = detail("101");
		a.findViewById(R.id.play_prevue_img).performClick();
		// Peeking leaves the intent queued, so follow can still start the player from it.
		Intent next = shadowOf(a).peekNextStartedActivity();
		String url = next.getStringExtra("mov_url");
		assertTrue(url, url.endsWith("/video/trailer_101.mp4"));
		// Registers a 90000 ms length for the trailer URL, because the shadow player rejects a
		// data source it has no entry for.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(90000, 0));
		VideoPlayer v = (VideoPlayer) follow(a);
		SurfaceView surface = v.findViewById(R.id.surfaceView1);
		SurfaceHolder holder = surface.getHolder();
		// Robolectric never creates the surface by itself, so the test calls each registered
		// callback to let the player go on as if it had appeared.
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(holder);
		// The pause control shows while the trailer plays, and tapping it swaps in the play
		// control.
		waitUntil(() -> v.findViewById(R.id.pause_controller).getVisibility() == View.VISIBLE);
		v.findViewById(R.id.pause_controller).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.play_controller).getVisibility());
	}
}
