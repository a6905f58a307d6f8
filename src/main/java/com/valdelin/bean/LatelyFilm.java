/*
 * Serializable showing record with hall, film, times and prices. Every value is a string except
 * servicePrice, a double, and priceConfig, a map from member group or default level to a price
 * string.
 */
package com.valdelin.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 场次
 */
public class LatelyFilm implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 场次编号
	 */
	private String featureAppNo;
	/**
	 * 影院代码
	 */
	private String cinemaCode;
	/**
	 * 影厅
	 */
	private String hallName;
	/**
	 * 片名
	 */
	private String filmName;
	/**
	 * 版本
	 */
	private String copyType;
	/**
	 * 语言
	 */
	private String copyLanguage;
	/**
	 * 开始 HH:mm
	 */
	private String startTime;
	/**
	 * 结束 HH:mm
	 */
	private String endTime;
	/**
	 * 标准价
	 */
	private String standardPrice;
	/**
	 * discount/dts/du
	 */
	private String panType;
	/**
	 * "1" 暂停售票
	 */
	private String isClose;
	/**
	 * 日期 yyyy-MM-dd
	 */
	private String m;
	/**
	 * 时间 HH:mm
	 */
	private String d;
	/**
	 * 开始时间
	 */
	private String start;
	/**
	 * 星期
	 */
	private String week;
	/**
	 * 服务费
	 */
	private double servicePrice;
	/**
	 * 会员组/默认级别 -> 价格
	 */
	private Map<String, String> priceConfig;

	public String getFeatureAppNo() {
		return featureAppNo;
	}
	public String getCinemaCode() {
		return cinemaCode;
	}
	public String getHallName() {
		return hallName;
	}
	public String getFilmName() {
		return filmName;
	}
	public String getCopyType() {
		return copyType;
	}
	public String getCopyLanguage() {
		return copyLanguage;
	}
	public String getStartTime() {
		return startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public String getStandardPrice() {
		return standardPrice;
	}
	public String getPanType() {
		return panType;
	}
	public String getIsClose() {
		return isClose;
	}
	public String getM() {
		return m;
	}
	public String getD() {
		return d;
	}
	public String getStart() {
		return start;
	}
	public String getWeek() {
		return week;
	}
	/**
	 * A double, so it can be added directly only once a price string from standardPrice or
	 * priceConfig has been parsed.
	 */
	public double getServicePrice() {
		return servicePrice;
	}
	/**
	 * Returns the stored map itself, so caller changes affect this showing; serializing works only
	 * when the map's concrete class is serializable, as HashMap is.
	 */
	public Map<String, String> getPriceConfig() {
		return priceConfig;
	}
}
