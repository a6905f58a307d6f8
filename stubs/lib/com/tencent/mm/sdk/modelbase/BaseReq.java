// Plain stand-in for the WeChat SDK (not rebuilt): a request to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public abstract int getType();
}
