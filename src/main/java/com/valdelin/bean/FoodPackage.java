/*
 * Serializable snack package whose server fields are read-only; the purchase count is the one
 * field with a setter.
 */
package com.valdelin.bean;

import java.io.Serializable;

/**
 * 卖品套餐。number 为本地购买数量，服务器不发
 */
public class FoodPackage implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 套餐ID
	 */
	private String id;
	/**
	 * 名称
	 */
	private String name;
	/**
	 * 原价
	 */
	private String oldPrice;
	/**
	 * 现价
	 */
	private double price;
	/**
	 * 图片
	 */
	private String image;
	/**
	 * 购买数量
	 */
	private int number;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getOldPrice() {
		return oldPrice;
	}
	public double getPrice() {
		return price;
	}
	public String getImage() {
		return image;
	}
	public int getNumber() {
		return number;
	}
	/**
	 * The count starts at 0 unless set, and no range is checked here, so a negative value is
	 * stored as given.
	 */
	public void setNumber(int number) {
		this.number = number;
	}
}
