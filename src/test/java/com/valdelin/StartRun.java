package com.valdelin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's host part: launches the activity named by -Dactivity under Robolectric, runs
 * the main looper past the splash, follows each activity it starts, prints the screen it reached
 * and saves a PNG of it (-Dscreenshot).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun extends AppTestCase {

	@Test
	public void start() throws Exception {
		System.out.println("start: API replacement at " + server.url());
		Activity a = Robolectric.buildActivity(
				Class.forName(System.getProperty("activity")).asSubclass(Activity.class)).setup().get();
		System.out.println("start: " + a.getClass().getName());
		for (int hop = 0; hop < 5; hop++) {
			settle(2500);
			Activity next = follow(a);
			if (next == null)
				break;
			a = next;
			System.out.println("start: -> " + a.getClass().getName());
		}
		settle(1500);
		View root = a.getWindow().getDecorView();
		System.out.println("start: screen " + a.getClass().getName() + "\n" + texts(root));
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(System.getProperty("screenshot"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("start: screenshot " + System.getProperty("screenshot"));
	}
}
