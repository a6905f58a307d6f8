/*
 * Film detail record in which every field is a string except imgs, the list of still image
 * addresses, and none has a setter.
 */
package com.valdelin.bean;

import java.util.ArrayList;

/**
 * 影片详情
 */
public class MovieDetail {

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
	 * 简介
	 */
	private String introduction;
	/**
	 * 类型
	 */
	private String type;
	/**
	 * 地区
	 */
	private String area;
	/**
	 * 版本
	 */
	private String version;
	/**
	 * 导演
	 */
	private String director;
	/**
	 * 主演
	 */
	private String cast;
	/**
	 * 片长（分钟）
	 */
	private String duration;
	/**
	 * "0" 可购票，"1" 等待排片
	 */
	private String inRelease;
	/**
	 * 海报
	 */
	private String image;
	/**
	 * 预告片图
	 */
	private String prevsImg;
	/**
	 * 预告片地址
	 */
	private String prevs;
	/**
	 * 剧照
	 */
	private ArrayList<String> imgs;

	public String getId() {
		return id;
	}
	public String getFilmNo() {
		return filmNo;
	}
	public String getFilmName() {
		return filmName;
	}
	public String getIntroduction() {
		return introduction;
	}
	public String getType() {
		return type;
	}
	public String getArea() {
		return area;
	}
	public String getVersion() {
		return version;
	}
	public String getDirector() {
		return director;
	}
	public String getCast() {
		return cast;
	}
	/**
	 * Minutes as a string, so it must be parsed for arithmetic; "125" is 2 hours 5 minutes.
	 */
	public String getDuration() {
		return duration;
	}
	/**
	 * A string, not a boolean: only the exact values "0" and "1" carry the noted meanings, and
	 * null matches neither.
	 */
	public String getInRelease() {
		return inRelease;
	}
	public String getImage() {
		return image;
	}
	public String getPrevsImg() {
		return prevsImg;
	}
	public String getPrevs() {
		return prevs;
	}
	/**
	 * Returns the stored list itself, so a caller's changes alter this film's stills.
	 */
	public ArrayList<String> getImgs() {
		return imgs;
	}
}
