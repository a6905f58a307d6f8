/*
 * Read-only activity entry; with no setters or constructor, its fields keep their defaults unless
 * filled from outside.
 */
package com.valdelin.bean;

/**
 * 活动
 */
public class Activities {

	/**
	 * 标题
	 */
	private String title;
	/**
	 * 图片
	 */
	private String image;
	/**
	 * 状态 0/1/2
	 */
	private int status;

	public String getTitle() {
		return title;
	}
	public String getImage() {
		return image;
	}
	public int getStatus() {
		return status;
	}
}
