/*
 * Runs the splash screen twice. The first time it shows the version text and finishes into the
 * cinema list; after AppConfig's isFirst is set to "true", it finishes into the main screen.
 */
package com.valdelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import java.time.Duration;

import com.valdelin.ui.CinemaListActivity;
import com.valdelin.ui.NewMainActivity;

import org.junit.Test;

public class AppStartTest extends AppTestCase {

	@Test
	public void splashShowsVersionThenCinemaListFirstAndMainOnceChosen() throws Exception {
		AppStart a = start(AppStart.class, null);
		TextView info = a.findViewById(R.id.tvinfo);
		assertTrue(info.getText().toString().contains("版本号：1.0"));
		// Advances the looper 600 ms so the fade-in ends and its listener starts the text
		// animation.
		shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertNotNull("the fade-in's end starts the text's animation", info.getAnimation());
		waitUntil(a::isFinishing);
		assertEquals(CinemaListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// The stored config is not reset between the two starts, so the second splash sees the
		// flag.
		AppConfig.getAppConfig(a).setIsFirst("true");
		AppStart again = start(AppStart.class, null);
		waitUntil(again::isFinishing);
		assertEquals(NewMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
