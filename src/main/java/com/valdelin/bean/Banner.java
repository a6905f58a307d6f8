/*
 * Read-only banner with image address, link and title, none of which this class sets.
 */
package com.valdelin.bean;

/**
 * 广告图。url 为空时点击无动作，见 UIHelper.HtmlTo
 */
public class Banner {

	/**
	 * 图片地址
	 */
	private String img;
	/**
	 * 链接
	 */
	private String url;
	/**
	 * 标题
	 */
	private String title;

	public String getImg() {
		return img;
	}
	public String getUrl() {
		return url;
	}
	public String getTitle() {
		return title;
	}
}
