/*
 * Describes an available app update: escaped HTML notes, the download address and isMandates,
 * where "1" forces the update.
 */
package com.valdelin.bean;

/**
 * 版本信息
 */
public class Version {

	/**
	 * 更新说明（转义的 HTML）
	 */
	private String content;
	/**
	 * 下载地址
	 */
	private String appUrl;
	/**
	 * "1" 强制更新
	 */
	private String isMandates;

	public String getContent() {
		return content;
	}
	public String getAppUrl() {
		return appUrl;
	}
	public String getIsMandates() {
		return isMandates;
	}
}
