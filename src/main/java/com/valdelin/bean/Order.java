/*
 * Holds one ticket order as the order screens show it: code, status, film, cinema, hall, seats,
 * price, pickup codes and two timestamps. All values are strings, and orderCode is the only field
 * that has a setter.
 */
package com.valdelin.bean;

/**
 * 影票订单
 */
public class Order {

	/**
	 * 订单号
	 */
	private String orderCode;
	/**
	 * "0" 待支付，"3" 已出票
	 */
	private String status;
	/**
	 * 版本
	 */
	private String copyType;
	/**
	 * 下单时间（秒）
	 */
	private String downTime;
	/**
	 * 放映时间（秒）
	 */
	private String startTime;
	/**
	 * 影院
	 */
	private String cinemaName;
	/**
	 * 影厅
	 */
	private String hallName;
	/**
	 * 片名
	 */
	private String filmName;
	/**
	 * 总价
	 */
	private String allprice;
	/**
	 * 手机
	 */
	private String mobile;
	/**
	 * 座位
	 */
	private String seatIntroduce;
	/**
	 * 海报
	 */
	private String filmImg;
	/**
	 * 二维码
	 */
	private String qrcode;
	/**
	 * 取票码
	 */
	private String printNo;
	/**
	 * 状态说明
	 */
	private String str;

	public String getOrderCode() {
		return orderCode;
	}
	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}
	public String getStatus() {
		return status;
	}
	public String getCopyType() {
		return copyType;
	}
	/**
	 * downTime and startTime are seconds as text, the unit StringUtils.getTimeStringHM multiplies
	 * by 1000 before formatting.
	 */
	public String getDownTime() {
		return downTime;
	}
	public String getStartTime() {
		return startTime;
	}
	public String getCinemaName() {
		return cinemaName;
	}
	public String getHallName() {
		return hallName;
	}
	public String getFilmName() {
		return filmName;
	}
	public String getAllprice() {
		return allprice;
	}
	public String getMobile() {
		return mobile;
	}
	public String getSeatIntroduce() {
		return seatIntroduce;
	}
	public String getFilmImg() {
		return filmImg;
	}
	public String getQrcode() {
		return qrcode;
	}
	public String getPrintNo() {
		return printNo;
	}
	public String getStr() {
		return str;
	}
}
