// Plain stand-in for Baidu Frontia (not rebuilt): a share answers onCancel on the main thread; the last
// content and platform handed over are kept where a test can read them.
package com.baidu.frontia.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class FrontiaSocialShare {
	public FrontiaSocialShareContent lastContent;
	public String lastMediaType;

	public void setContext(Context context) {
	}

	public void setClientId(String mediaType, String clientId) {
	}

	public void share(FrontiaSocialShareContent content, String mediaType, final FrontiaSocialShareListener listener,
			boolean isSilent) {
		lastContent = content;
		lastMediaType = mediaType;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onCancel();
			}
		});
	}
}
