/*
 * Read-only card name and price, with the price kept as a string.
 */
package com.valdelin.bean;

/**
 * 卡类型
 */
public class Card {

	/**
	 * 名称
	 */
	private String name;
	/**
	 * 价格，可解析为数字
	 */
	private String price;

	public String getName() {
		return name;
	}
	public String getPrice() {
		return price;
	}
}
