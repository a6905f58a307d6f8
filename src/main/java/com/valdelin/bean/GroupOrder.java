/*
 * Read-only group-buy order with price and number kept as strings and one nested Detail per
 * voucher code; unlike the food beans, it is not Serializable.
 */
package com.valdelin.bean;

import java.util.List;

/**
 * 团购订单
 */
public class GroupOrder {

	/**
	 * 订单ID
	 */
	private String id;
	/**
	 * 名称
	 */
	private String goodsName;
	/**
	 * 单价
	 */
	private String price;
	/**
	 * 数量
	 */
	private String number;
	/**
	 * 图片
	 */
	private String goodsImg;
	/**
	 * 下单时间（秒）
	 */
	private String downTime;
	/**
	 * 券码
	 */
	private List<Detail> details;

	public String getId() {
		return id;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public String getPrice() {
		return price;
	}
	public String getNumber() {
		return number;
	}
	public String getGoodsImg() {
		return goodsImg;
	}
	public String getDownTime() {
		return downTime;
	}
	/**
	 * The field has no initializer, so this is null unless filled.
	 */
	public List<Detail> getDetails() {
		return details;
	}

	/**
	 * 电子券码
	 */
	public static class Detail {
		private String code;

		public String getCode() {
			return code;
		}
	}
}
