/*
 * Holds one concession order: id, redemption code, cinema, total price, order time in seconds and
 * status, where "0" is unpaid and "1" is paid or collected. Its packages are a list of FoodPackage
 * items, and every field is only read, through getters.
 */
package com.valdelin.bean;

import java.util.List;

/**
 * 卖品订单
 */
public class SaleOrder {

	/**
	 * 订单ID
	 */
	private String id;
	/**
	 * 兑换码
	 */
	private String convcode;
	/**
	 * 影院
	 */
	private String cinemaName;
	/**
	 * 总价
	 */
	private String allprice;
	/**
	 * 下单时间（秒）
	 */
	private String downTime;
	/**
	 * "0" 未支付，"1" 已支付/已领取
	 */
	private String status;
	/**
	 * 套餐
	 */
	private List<FoodPackage> details;

	public String getId() {
		return id;
	}
	public String getConvcode() {
		return convcode;
	}
	public String getCinemaName() {
		return cinemaName;
	}
	public String getAllprice() {
		return allprice;
	}
	public String getDownTime() {
		return downTime;
	}
	public String getStatus() {
		return status;
	}
	public List<FoodPackage> getDetails() {
		return details;
	}
}
