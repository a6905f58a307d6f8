/*
 * Serializable comment record, used for a top-level comment and for each of its replies in
 * MovieTalkInfo. All fields are read-only strings. Counts are kept as text, and the like state
 * depends only on whether hasClick is null.
 */
package com.valdelin.bean;

import java.io.Serializable;

/**
 * 影评
 */
public class MovieDiscuss implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 评论ID
	 */
	private String id;
	/**
	 * 不为 null 表示已赞
	 */
	private String hasClick;
	/**
	 * 时间（秒）
	 */
	private String time;
	/**
	 * 用户名
	 */
	private String otherName;
	/**
	 * 内容
	 */
	private String content;
	/**
	 * 头像
	 */
	private String headImage;
	/**
	 * 回复数
	 */
	private String lookNum;
	/**
	 * 点赞数
	 */
	private String clickNum;
	/**
	 * 影片ID
	 */
	private String filmId;
	/**
	 * 片名
	 */
	private String filmName;
	/**
	 * 一句话简介
	 */
	private String simpleword;
	/**
	 * 类型
	 */
	private String type;
	/**
	 * 版本
	 */
	private String version;
	/**
	 * 海报
	 */
	private String image;

	public String getId() {
		return id;
	}
	/**
	 * Only null means not liked, so an empty string still counts as liked.
	 */
	public String getHasClick() {
		return hasClick;
	}
	/**
	 * Seconds as a string; MoreDisReplyAdapter passes it to StringUtils.getTimeStringHM for
	 * display.
	 */
	public String getTime() {
		return time;
	}
	public String getOtherName() {
		return otherName;
	}
	public String getContent() {
		return content;
	}
	public String getHeadImage() {
		return headImage;
	}
	public String getLookNum() {
		return lookNum;
	}
	/**
	 * Counts arrive as strings, so "12" becomes 13 only after Integer.parseInt plus one.
	 */
	public String getClickNum() {
		return clickNum;
	}
	public String getFilmId() {
		return filmId;
	}
	public String getFilmName() {
		return filmName;
	}
	public String getSimpleword() {
		return simpleword;
	}
	public String getType() {
		return type;
	}
	public String getVersion() {
		return version;
	}
	public String getImage() {
		return image;
	}
}
