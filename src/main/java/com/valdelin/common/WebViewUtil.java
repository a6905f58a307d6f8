package com.valdelin.common;

import android.app.Activity;

/**
 * 网页中 "android" 对象对应的 JS 接口
 */
public class WebViewUtil {

	private Activity activity;

	public WebViewUtil(Activity activity) {
		this.activity = activity;
	}
}
