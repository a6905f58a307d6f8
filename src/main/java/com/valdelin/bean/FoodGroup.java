/*
 * Serializable group-buy product with its seller nested as a static Serializable class, so the
 * whole object can be serialized together. Every field is read-only. The group price is a double
 * while the original price is a string.
 */
package com.valdelin.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 团购商品
 */
public class FoodGroup implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 商品ID
	 */
	private String id;
	/**
	 * 名称
	 */
	private String goodsName;
	/**
	 * 已售数量
	 */
	private String saleNumber;
	/**
	 * 简介
	 */
	private String introduce;
	/**
	 * 原价
	 */
	private String showPrice;
	/**
	 * 团购价
	 */
	private double price;
	/**
	 * 图片
	 */
	private String goodsImg;
	/**
	 * 购买须知（HTML）
	 */
	private String explain;
	/**
	 * 使用说明（HTML）
	 */
	private String tip;
	/**
	 * 图文详情地址
	 */
	private String detailImg;
	/**
	 * 商家
	 */
	private Seller seller;
	/**
	 * 套餐内容，每行 [名称, 数量, 价格]
	 */
	private List<List<String>> details;

	public String getId() {
		return id;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public String getSaleNumber() {
		return saleNumber;
	}
	public String getIntroduce() {
		return introduce;
	}
	public String getShowPrice() {
		return showPrice;
	}
	/**
	 * A double, unlike the string showPrice, so only this one can be used in arithmetic without
	 * parsing.
	 */
	public double getPrice() {
		return price;
	}
	public String getGoodsImg() {
		return goodsImg;
	}
	public String getExplain() {
		return explain;
	}
	public String getTip() {
		return tip;
	}
	public String getDetailImg() {
		return detailImg;
	}
	public Seller getSeller() {
		return seller;
	}
	/**
	 * Each inner list is one package line read by index; for a row of name, "2", "15", get(1) is
	 * the count "2" and get(2) the price "15", both still strings.
	 */
	public List<List<String>> getDetails() {
		return details;
	}

	/**
	 * 商家
	 */
	public static class Seller implements Serializable {
		/**
		 * Seller must be Serializable too, or serializing a FoodGroup fails with
		 * NotSerializableException.
		 */
		private static final long serialVersionUID = 1L;
		private String sellerName;
		private String address;
		private String phone;

		public String getSellerName() {
			return sellerName;
		}
		public String getAddress() {
			return address;
		}
		public String getPhone() {
			return phone;
		}
	}
}
