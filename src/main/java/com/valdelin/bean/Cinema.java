/*
 * Serializable cinema record. The int constructor builds a placeholder whose text fields are empty
 * strings rather than null, so its getters never return null.
 */
package com.valdelin.bean;

import java.io.Serializable;

/**
 * 影院
 */
public class Cinema implements Serializable {

	/**
	 * A fixed version id keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 影院代码
	 */
	private String cinemaCode;
	/**
	 * 简称
	 */
	private String shortName;
	/**
	 * 名称
	 */
	private String cinemaName;
	/**
	 * 电话
	 */
	private String phone;
	/**
	 * "1" 为未选影院时的占位
	 */
	private String type;
	/**
	 * 地址
	 */
	private String address;

	public Cinema() {
	}
	/**
	 * 占位影院：type 为给定值，其余为空串
	 */
	public Cinema(int type) {
		// new Cinema(1) gives type "1", the placeholder marker.
		this.type = String.valueOf(type);
		this.cinemaCode = "";
		this.shortName = "";
		this.cinemaName = "";
		this.phone = "";
		this.address = "";
	}
	public String getCinemaCode() {
		return cinemaCode;
	}
	public String getShortName() {
		return shortName;
	}
	public String getCinemaName() {
		return cinemaName;
	}
	public String getPhone() {
		return phone;
	}
	public String getType() {
		return type;
	}
	public String getAddress() {
		return address;
	}
}
