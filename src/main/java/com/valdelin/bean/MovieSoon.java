/*
 * Upcoming film whose only mutable field is hasLook, so the reminder state can change locally:
 * setHasLook("1") marks it and setHasLook(null) clears it.
 */
package com.valdelin.bean;

/**
 * 即将上映
 */
public class MovieSoon {

	/**
	 * 影片ID
	 */
	private String id;
	/**
	 * 片名
	 */
	private String filmName;
	/**
	 * 主演
	 */
	private String cast;
	/**
	 * 想看人数
	 */
	private String lookNum;
	/**
	 * 上映日期
	 */
	private String publishDate;
	/**
	 * 海报
	 */
	private String image;
	/**
	 * 版本
	 */
	private String version;
	/**
	 * 不为 null 表示已提醒
	 */
	private String hasLook;

	public String getId() {
		return id;
	}
	public String getFilmName() {
		return filmName;
	}
	public String getCast() {
		return cast;
	}
	public String getLookNum() {
		return lookNum;
	}
	public String getPublishDate() {
		return publishDate;
	}
	public String getImage() {
		return image;
	}
	public String getVersion() {
		return version;
	}
	public String getHasLook() {
		return hasLook;
	}
	public void setHasLook(String hasLook) {
		this.hasLook = hasLook;
	}
}
