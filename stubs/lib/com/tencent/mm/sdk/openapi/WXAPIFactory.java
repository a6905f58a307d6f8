// Plain stand-in for the WeChat SDK (not rebuilt): no WeChat app is there, so a payment answers at
// once through the app's own <package>.wxapi.WXPayEntryActivity: unpaid (errCode -2, user cancelled)
// unless a test's own call to setPayResultForTest said otherwise.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	private static final String EXTRA_COMMAND_TYPE = "wx_command_type";
	private static final String EXTRA_ERR_CODE = "wx_err_code";
	private static final int ERR_USER_CANCEL = -2;
	private static Integer payResultForTest;

	/** For tests only: the errCode (0 = paid) of the next payment's answer; nothing else calls it. */
	public static void setPayResultForTest(int errCode) {
		payResultForTest = errCode;
	}

	// Runs in field initialisers, before an Activity has a base context: keeps the reference only.
	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq)) {
					return false;
				}
				int errCode = payResultForTest == null ? ERR_USER_CANCEL : payResultForTest;
				payResultForTest = null;
				String packageName = context.getPackageName();
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_COMMAND_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
				intent.putExtra(EXTRA_ERR_CODE, errCode);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || handler == null
						|| intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
