/*
 * Read-only chat message whose flags decide its side, its kind and whether a date is shown.
 */
package com.valdelin.bean;

/**
 * 聊天消息
 */
public class ChatMsgEntity {

	/**
	 * "1" 显示在左侧
	 */
	private String isAdmin;
	/**
	 * "text" 文字，否则为图片地址
	 */
	private String type;
	/**
	 * 内容
	 */
	private String content;
	/**
	 * 1 显示日期
	 */
	private int isLast;
	/**
	 * 时间
	 */
	private String createdTime;
	/**
	 * 日期
	 */
	private String createdDate;

	public String getIsAdmin() {
		return isAdmin;
	}
	public String getType() {
		return type;
	}
	public String getContent() {
		return content;
	}
	/**
	 * isLast is an int while isAdmin is a string, so it compares against 1, not "1".
	 */
	public int getIsLast() {
		return isLast;
	}
	public String getCreatedTime() {
		return createdTime;
	}
	public String getCreatedDate() {
		return createdDate;
	}
}
