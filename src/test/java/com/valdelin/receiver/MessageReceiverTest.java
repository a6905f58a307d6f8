/*
 * Feeds the push receiver the broadcasts its library sends. A clicked notification must open the
 * screen named by the page in its custom content JSON, with the right extras. One with actionType
 * 2 opens nothing, and a registration stores its token in AppConfig.
 */
package com.valdelin.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.valdelin.AppConfig;
import com.valdelin.AppTestCase;
import com.valdelin.ui.ActivityDetailsActivity;
import com.valdelin.ui.MovieDetailActivity;
import com.valdelin.ui.MyMsgActivity;
import com.valdelin.ui.SeatChooseActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MessageReceiverTest extends AppTestCase {

	/**
	 * Builds a feedback broadcast of the given type; callers add the extras the receiver reads.
	 */
	private static Intent feedback(int type) {
		return new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).putExtra("type", type);
	}

	@Test
	public void aClickedNotificationOpensThePageOfItsCustomContent() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Each JSON page pairs with the screen at the same index in pages.
		String[] contents = { "{\"param\":{\"page\":\"filmDetail\",\"filmId\":\"102\"}}", "{\"param\":{\"page\":\"messgae\"}}",
				"{\"param\":{\"page\":\"goUrl\",\"url\":\"" + server.url() + "/html/activity\",\"title\":\"会员日活动\"}}",
				"{\"param\":{\"page\":\"seat\",\"featureAppNo\":\"200002\"}}" };
		Class<?>[] pages = { MovieDetailActivity.class, MyMsgActivity.class, ActivityDetailsActivity.class, SeatChooseActivity.class };
		// the system makes a receiver from the manifest for each broadcast (the test host would reuse one)
		for (int i = 0; i < contents.length; i++) {
			new MessageReceiver().onReceive(app, feedback(XGPushBaseReceiver.TYPE_NOTIFACTION_CLICKED).putExtra("customContent", contents[i]));
			// The screen opens asynchronously, so the test waits for it rather than checking at
			// once.
			waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
			Intent it = shadowOf(app).getNextStartedActivity();
			assertEquals(pages[i].getName(), it.getComponent().getClassName());
			// The receiver starts activities from the application context, which Android allows
			// only with NEW_TASK.
			assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, it.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
			if (i == 0)
				assertEquals("102", it.getStringExtra("filmId"));
			if (i == 2)
				assertEquals("会员日活动", it.getStringExtra("type"));
			if (i == 3)
				assertEquals("200002", it.getStringExtra("id"));
		}
		// a cleared notification opens nothing
		new MessageReceiver().onReceive(app, feedback(XGPushBaseReceiver.TYPE_NOTIFACTION_CLICKED).putExtra("actionType", 2L)
				.putExtra("customContent", contents[0]));
		// Gives an unwanted start time to happen before checking that none did.
		settle(300);
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void registrationHandsTheTokenToTheServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Sent through the application so the receiver declared in the manifest gets it. The test
		// then waits for getIspush to read "true" before checking the stored token.
		app.sendBroadcast(feedback(XGPushBaseReceiver.TYPE_REGISTER).putExtra("token", "xg-token-1"));
		AppConfig config = AppConfig.getAppConfig(app);
		waitUntil(() -> "true".equals(config.getIspush()));
		assertEquals("xg-token-1", config.getPushUserId());
	}
}
