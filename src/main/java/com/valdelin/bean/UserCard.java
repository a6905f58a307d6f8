/*
 * Serializable bean carrying a member card's level name, points, balance, expiry and status. All
 * of them are held as strings behind plain getters and setters, so each value keeps whatever
 * format the caller supplied.
 */
package com.valdelin.bean;

import java.io.Serializable;

public class UserCard implements Serializable{
	
	/**
	 * Fixed version for Java serialization; changing it makes previously serialized UserCard data
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 会员卡等级名称
	 */
	private String levelName;
	/**
	 * 会员卡积分
	 */
	private String integral;
	/**
	 * 会员卡金额
	 */
	private String money;
	/**
	 * 有效期限
	 */
	private String expirationTime;
	/**
	 * 会员卡状态
	 */
	private String cardStatus;
	
	
	public String getLevelName() {
		return levelName;
	}
	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}
	public String getIntegral() {
		return integral;
	}
	public void setIntegral(String integral) {
		this.integral = integral;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getExpirationTime() {
		return expirationTime;
	}
	public void setExpirationTime(String expirationTime) {
		this.expirationTime = expirationTime;
	}
	public String getCardStatus() {
		return cardStatus;
	}
	public void setCardStatus(String cardStatus) {
		this.cardStatus = cardStatus;
	}
	
	
}
