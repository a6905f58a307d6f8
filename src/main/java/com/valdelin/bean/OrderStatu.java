/*
 * Names one order-status entry together with its icon; both are only read, through getters.
 */
package com.valdelin.bean;

/**
 * 订单状态入口
 */
public class OrderStatu {

	/**
	 * 名称
	 */
	private String statusName;
	/**
	 * 图标
	 */
	private String icon;

	public String getStatusName() {
		return statusName;
	}
	public String getIcon() {
		return icon;
	}
}
