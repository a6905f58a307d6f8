// Plain stand-in for the WeChat SDK (not rebuilt): WeChat's answer; errCode 0 is success, -2 user cancelled.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;

	public abstract int getType();
}
