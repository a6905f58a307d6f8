/*
 * Immutable holder of three strings set once in the constructor.
 */
package com.valdelin.bean;

/**
 * 星级
 */
public class Level {

	/**
	 * 男
	 */
	private String man;
	/**
	 * 女
	 */
	private String woman;
	/**
	 * 级别
	 */
	private String lv;

	/**
	 * Arguments are stored as given, null included, in the order man, woman, then the third value.
	 */
	public Level(String man, String woman, String lv) {
		this.man = man;
		this.woman = woman;
		this.lv = lv;
	}
	public String getMan() {
		return man;
	}
	public String getWoman() {
		return woman;
	}
	public String getLv() {
		return lv;
	}
}
