// Plain stand-in for the UnionPay payment plugin (not rebuilt): answers at once with extra
// "pay_result" = "cancel" (unpaid), unless a test's own call to setPayResultForTest said otherwise.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	private static String payResultForTest;

	/** For tests only: "success" or "fail" as the next payment's answer; nothing else calls it. */
	public static void setPayResultForTest(String payResult) {
		payResultForTest = payResult;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String payResult = payResultForTest == null ? "cancel" : payResultForTest;
		payResultForTest = null;
		Intent data = new Intent();
		data.putExtra("pay_result", payResult);
		setResult(RESULT_OK, data);
		finish();
	}
}
