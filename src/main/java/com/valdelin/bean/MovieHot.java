/*
 * Film now showing that extends the empty Base class, so it can be used wherever Base is expected;
 * CinemaMovieImgAdapter shows its image.
 */
package com.valdelin.bean;

/**
 * 正在热映
 */
public class MovieHot extends Base {

	/**
	 * 影片ID
	 */
	private String id;
	/**
	 * 影片编号
	 */
	private String filmNo;
	/**
	 * 片名
	 */
	private String filmName;
	/**
	 * 一句话简介
	 */
	private String simpleword;
	/**
	 * 评分
	 */
	private String score;
	/**
	 * 今日剩余场次
	 */
	private String cp;
	/**
	 * 版本
	 */
	private String copyType;
	/**
	 * 海报
	 */
	private String image;

	public String getId() {
		return id;
	}
	public String getFilmNo() {
		return filmNo;
	}
	public String getFilmName() {
		return filmName;
	}
	public String getSimpleword() {
		return simpleword;
	}
	/**
	 * The score stays a string, so it must be parsed before any numeric comparison.
	 */
	public String getScore() {
		return score;
	}
	public String getCp() {
		return cp;
	}
	public String getCopyType() {
		return copyType;
	}
	public String getImage() {
		return image;
	}
}
