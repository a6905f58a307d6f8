/*
 * One coming-soon film, given by its poster image and title.
 */
package com.valdelin.bean;

/**
 * 预告影片
 */
public class mPreMovie {

	/**
	 * 海报
	 */
	private String image;
	/**
	 * 片名
	 */
	private String movieName;

	public String getImage() {
		return image;
	}
	public String getMovieName() {
		return movieName;
	}
}
