/*
 * Stores one cached request result: the response text, its lifetime in seconds and its creation
 * time in milliseconds. With timeOut "60" and createtime 5000, the entry lasts until 65000 ms. It
 * is Serializable so ACache can write it.
 */
package com.valdelin.bean;

import java.io.Serializable;

/**
 * 请求缓存
 */
public class UrlData implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 数据
	 */
	private String data;
	/**
	 * 存活秒数
	 */
	private String timeOut;
	/**
	 * 创建时间（毫秒）
	 */
	private long createtime;

	public UrlData(String data, String timeOut, long createtime) {
		this.data = data;
		this.timeOut = timeOut;
		this.createtime = createtime;
	}
	public String getTimeout() {
		return timeOut;
	}
	public String getData() {
		return data;
	}
	public long getCreatetime() {
		return createtime;
	}
}
