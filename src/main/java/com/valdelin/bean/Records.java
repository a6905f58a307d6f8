/*
 * One consumption record with id, name, type text, amount, points and time. Money and points are
 * kept in separate fields, and all values are strings read through getters only.
 */
package com.valdelin.bean;

/**
 * 消费记录
 */
public class Records {

	/**
	 * 记录ID
	 */
	private String id;
	/**
	 * 名称
	 */
	private String payName;
	/**
	 * 类型
	 */
	private String typestr;
	/**
	 * 金额
	 */
	private String payMoney;
	/**
	 * 积分
	 */
	private String payIntegral;
	/**
	 * 时间
	 */
	private String time;

	public String getId() {
		return id;
	}
	public String getPayName() {
		return payName;
	}
	public String getTypestr() {
		return typestr;
	}
	public String getPayMoney() {
		return payMoney;
	}
	public String getPayIntegral() {
		return payIntegral;
	}
	public String getTime() {
		return time;
	}
}
