/*
 * Receives an HTTP call's outcome: success text, status code, or failure.
 */
package com.valdelin.httpconnect;

import com.lidroid.xutils.exception.HttpException;

public interface CallBackListen {
	void onSuccess(String msg);

	void onStatus(int httpstatus, String msg);

	void onFailure(HttpException e, String msg);
}
