// Plain stand-in for Baidu Frontia (share and authorization, not rebuilt): every share and
// authorization answers onCancel on the main thread.
package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;

public class Frontia {
	private static final FrontiaSocialShare socialShare = new FrontiaSocialShare();
	private static final FrontiaAuthorization authorization = new FrontiaAuthorization();

	public static boolean init(Context context, String apiKey) {
		return true;
	}

	public static FrontiaSocialShare getSocialShare() {
		return socialShare;
	}

	public static FrontiaAuthorization getAuthorization() {
		return authorization;
	}

	public static void setCurrentAccount(FrontiaUser user) {
	}
}
