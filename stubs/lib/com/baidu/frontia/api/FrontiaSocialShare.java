// Plain stand-in for Baidu Frontia (not rebuilt): a share answers onCancel on the main thread.
package com.baidu.frontia.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class FrontiaSocialShare {

	public void setContext(Context context) {
	}

	public void setClientId(String mediaType, String clientId) {
	}

	public void share(FrontiaSocialShareContent content, String mediaType, final FrontiaSocialShareListener listener,
			boolean isSilent) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onCancel();
			}
		});
	}
}
