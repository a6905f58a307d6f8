/*
 * Logs under the tag "valdelin" in debug builds only; a null message is logged as "null".
 */
package com.valdelin.common;

import android.util.Log;

import com.valdelin.BuildConfig;

/**
 * 调试日志
 */
public class LogUtil {

	public static void v(String msg) {
		if (BuildConfig.DEBUG)
			Log.v("valdelin", String.valueOf(msg));
	}
}
