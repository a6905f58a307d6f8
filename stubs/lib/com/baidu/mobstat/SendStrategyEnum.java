// Plain stand-in for the Baidu mobile statistics service (not rebuilt): the log sending strategies.
package com.baidu.mobstat;

public enum SendStrategyEnum {
	SET_TIME_INTERVAL
}
