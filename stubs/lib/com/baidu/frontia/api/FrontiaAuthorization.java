// Plain stand-in for Baidu Frontia (not rebuilt): an authorization answers onCancel on the main thread.
package com.baidu.frontia.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class FrontiaAuthorization {

	public enum MediaType {
		WEIXIN, WEIXIN_FRIEND, QQFRIEND, SINAWEIBO, QZONE
	}

	public void enableSSO(String mediaType, String appKey) {
	}

	public void authorize(Activity activity, String mediaType,
			final FrontiaAuthorizationListener.AuthorizationListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onCancel();
			}
		});
	}
}
