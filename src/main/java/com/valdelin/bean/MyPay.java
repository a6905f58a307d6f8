/*
 * Describes one payment method on the payment page by name, icon and type, with isShow "0" marking
 * it unavailable. Its fields are only read, through getters.
 */
package com.valdelin.bean;

/**
 * 支付方式
 */
public class MyPay {

	/**
	 * 名称
	 */
	private String name;
	/**
	 * 图标
	 */
	private String icon;
	/**
	 * alipay/unionpay/weixinpay/account
	 */
	private String type;
	/**
	 * "0" 不可用
	 */
	private String isShow;

	public String getName() {
		return name;
	}
	public String getIcon() {
		return icon;
	}
	public String getType() {
		return type;
	}
	public String getIsShow() {
		return isShow;
	}
}
