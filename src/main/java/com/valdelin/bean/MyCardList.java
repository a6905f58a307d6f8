/*
 * Carries one group on the payment page: a voucher class with its vouchers as MyCard items, or the
 * user's balance or points with the points ratio, plus the flags saying whether the group can be
 * used. Every field, counts and amounts included, is a String, so callers parse numbers
 * themselves. The class offers getters only.
 */
package com.valdelin.bean;

import java.util.List;

/**
 * 支付页的一类券、余额或积分
 */
public class MyCardList {

	/**
	 * "0" 兑换券，"1" 立减券，"2" 卖品券
	 */
	private String voucherClass;
	/**
	 * 名称
	 */
	private String name;
	/**
	 * 说明
	 */
	private String content;
	/**
	 * 已用数量
	 */
	private String useNum;
	/**
	 * "0" 不可用
	 */
	private String isShow;
	/**
	 * "1" 已使用
	 */
	private String isUse;
	/**
	 * 余额
	 */
	private String userMoney;
	/**
	 * 积分
	 */
	private String integral;
	/**
	 * 积分比例
	 */
	private String proportion;
	/**
	 * 券
	 */
	private List<MyCard> list;

	public String getVoucherClass() {
		return voucherClass;
	}
	public String getName() {
		return name;
	}
	public String getContent() {
		return content;
	}
	public String getUseNum() {
		return useNum;
	}
	public String getIsShow() {
		return isShow;
	}
	public String getIsUse() {
		return isUse;
	}
	public String getUserMoney() {
		return userMoney;
	}
	public String getIntegral() {
		return integral;
	}
	public String getProportion() {
		return proportion;
	}
	public List<MyCard> getList() {
		return list;
	}
}
