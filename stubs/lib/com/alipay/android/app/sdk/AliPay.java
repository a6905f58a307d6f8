// A plain stand-in for the Alipay client SDK: no payment service is reached. pay() answers
// "user cancelled" (6001) unless a test set another state with setPayResultForTest.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	private static volatile String testState;

	public AliPay(Activity activity, Handler handler) {
	}

	/**
	 * Only tests call this; null restores the unpaid answer.
	 */
	public static void setPayResultForTest(String state) {
		testState = state;
	}

	/**
	 * Returns resultStatus={state};memo={text};result={orderInfo when paid}.
	 */
	public String pay(String orderInfo) {
		String state = testState != null ? testState : "6001";
		String memo = "9000".equals(state) ? "支付成功" : "6001".equals(state) ? "用户中途取消" : "支付未完成";
		return "resultStatus={" + state + "};memo={" + memo + "};result={"
				+ ("9000".equals(state) ? orderInfo : "") + "}";
	}
}
