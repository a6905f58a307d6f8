// Plain stand-in for the WeChat SDK (not rebuilt).
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
	int COMMAND_PAY_BY_WX = 5;
}
