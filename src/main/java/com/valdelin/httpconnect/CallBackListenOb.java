/*
 * Gives every callback an empty body, so a subclass need override only those it uses.
 */
package com.valdelin.httpconnect;

import com.lidroid.xutils.exception.HttpException;

public class CallBackListenOb implements CallBackListen {
	/**
	 * Extra overload outside the interface, carrying an object; also empty.
	 */
	public void onSuccess(String msg, Object obj) {

	}

	@Override
	public void onSuccess(String msg) {

	}

	@Override
	public void onStatus(int httpstatus, String msg) {

	}

	@Override
	public void onFailure(HttpException e, String msg) {

	}
}
