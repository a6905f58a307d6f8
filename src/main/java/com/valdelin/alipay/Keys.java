package com.valdelin.alipay;

/**
 * 支付宝商户参数，由服务器下发后在支付前赋值
 */
public class Keys {

	/** 合作者身份ID */
	public static String DEFAULT_PARTNER = "";
	/** 收款支付宝账号 */
	public static String DEFAULT_SELLER = "";
	/** 商户私钥（PKCS8，Base64） */
	public static String PRIVATE = "";
	/** 支付宝公钥 */
	public static String PUBLIC = "";
}
