/*
 * Read-only voucher record whose state is spread over string flags (voucherType, isUse and
 * isCanUse), plus a remarks text and a count of vouchers about to expire.
 */
package com.valdelin.bean;

/**
 * 券
 */
public class MyCard {

	/**
	 * 券号
	 */
	private String voucherNum;
	/**
	 * 名称
	 */
	private String voucherName;
	/**
	 * 面值
	 */
	private String voucherValue;
	/**
	 * "0"/"1"/"2"
	 */
	private String voucherType;
	/**
	 * 有效期（秒）
	 */
	private String validData;
	/**
	 * "1" 已使用于本订单
	 */
	private String isUse;
	/**
	 * "0" 不可用
	 */
	private String isCanUse;
	/**
	 * 已过期/已解锁/已使用
	 */
	private String remarks;
	/**
	 * 即将过期数量
	 */
	private String expireNum;

	public String getVoucherNum() {
		return voucherNum;
	}
	public String getVoucherName() {
		return voucherName;
	}
	public String getVoucherValue() {
		return voucherValue;
	}
	public String getVoucherType() {
		return voucherType;
	}
	/**
	 * Seconds as a string, so it is multiplied by 1000 before use as milliseconds.
	 */
	public String getValidData() {
		return validData;
	}
	public String getIsUse() {
		return isUse;
	}
	/**
	 * Only the exact string "0" marks the voucher unusable; null and any other value do not.
	 */
	public String getIsCanUse() {
		return isCanUse;
	}
	public String getRemarks() {
		return remarks;
	}
	public String getExpireNum() {
		return expireNum;
	}
}
