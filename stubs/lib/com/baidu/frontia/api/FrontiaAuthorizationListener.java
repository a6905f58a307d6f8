// Plain stand-in for Baidu Frontia (not rebuilt).
package com.baidu.frontia.api;

import com.baidu.frontia.FrontiaUser;

public interface FrontiaAuthorizationListener {

	interface AuthorizationListener {

		void onSuccess(FrontiaUser user);

		void onFailure(int errCode, String errMsg);

		void onCancel();
	}
}
