package com.valdelin.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops a click coming within a second of the last one it passed on.
 * Subclasses override onNoDoubleClick, or onClick itself when they want every click.
 */
public class MyOnClickListener implements View.OnClickListener {
	public static final int MIN_CLICK_DELAY_TIME = 1000;
	private long lastClickTime = -MIN_CLICK_DELAY_TIME;

	@Override
	public void onClick(View v) {
		long currentTime = SystemClock.elapsedRealtime();
		if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			onNoDoubleClick(v);
		}
	}

	public void onNoDoubleClick(View v) {
	}
}
