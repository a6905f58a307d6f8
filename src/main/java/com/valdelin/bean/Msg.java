/*
 * Read-only message with id, title, escaped HTML content and a seconds timestamp, all strings.
 */
package com.valdelin.bean;

/**
 * 消息
 */
public class Msg {

	/**
	 * 消息ID
	 */
	private String messageId;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 内容（转义的 HTML）
	 */
	private String content;
	/**
	 * 时间（秒）
	 */
	private String addtime;

	public String getMessageId() {
		return messageId;
	}
	public String getTitle() {
		return title;
	}
	/**
	 * Escaped text, so it must be unescaped before use as HTML.
	 */
	public String getContent() {
		return content;
	}
	public String getAddtime() {
		return addtime;
	}
}
