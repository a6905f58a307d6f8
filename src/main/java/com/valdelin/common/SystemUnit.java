/*
 * Returns the display width in pixels from the context's resources.
 */
package com.valdelin.common;

import android.content.Context;

/**
 * 屏幕参数
 */
public class SystemUnit {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
