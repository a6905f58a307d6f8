/*
 * User profile bean extending Entity that holds balance, service phone, icon, nickname, cinema
 * code, membership level, points, account, card binding and member group values as strings behind
 * getters and setters. Most accessors share their field's name, but the mobile and card accessors
 * map to the differently named bindmobile and bindcardId fields. The inner Cardname class holds a
 * separate group id, cinema group id and group name, with no link to the outer fields.
 */
package com.valdelin.bean;

/**
 * 实体类
 */
public class UserInfo extends Entity {

	/**
	 * Version tag read by Java serialization when the class is Serializable through Entity; keep
	 * it unchanged so earlier serialized data stays readable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 会员用户余额
	 */
	private String userMoney;
	/**
	 * 手机客服电话
	 */
	private String servicePhone;
	/**
	 * 用户图像
	 */
	private String userIcon;
	/**
	 * 用户昵称
	 */
	private String userNickname;
	/**
	 * 影院代码
	 */
	private String placeNo;
	/**
	 * 会员级别CODE
	 */
	private String accLevelCode;
	/**
	 * 会员级别名称
	 */
	private String accLevelName;
	/**
	 * 会员卡积分
	 */
	private String integral;
	/**
	 * 会员卡类型
	 */
	private String priceCode;
	/**
	 * 帐号ID
	 */
	private String accountId;
	/**
	 * 电影ID
	 */
	private String movieId;
	/**
	 * 用户名绑定手机号
	 */
	private String bindmobile;
	/**
	 * 用户性别
	 */
	private String userSex;
	/**
	 * 用户生日
	 */
	private String userBirthday;
	/**
	 * 会员卡关联卡号
	 */
	private String bindcardId;
	/**
	 * 会员卡绑定类型
	 */
	private String userType;
	/**
	 * 邮箱
	 */
	private String email;
	/**
	 * 会员卡组ID
	 */
	private String memberGroupId;
	/**
	 * 会员卡组名称
	 */
	private String memberGroupName;
	
	/**
	 * The balance is returned as the string it was set with, so callers parse it themselves before
	 * doing any arithmetic.
	 */
	public String getUserMoney() {
		return userMoney;
	}
	public void setUserMoney(String userMoney) {
		this.userMoney = userMoney;
	}
	public String getUserIcon() {
		return userIcon;
	}
	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}
	public String getUserNickname() {
		return userNickname;
	}
	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
	}
	public String getUserSex() {
		return userSex;
	}
	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}
	public String getUserBirthday() {
		return userBirthday;
	}
	public void setUserBirthday(String userBirthday) {
		this.userBirthday = userBirthday;
	}
	public String getAccountId() {
		return accountId;
	}
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	/**
	 * Reads bindmobile under the property name mobile, so tools that derive property names from
	 * getters see mobile rather than bindmobile.
	 */
	public String getMobile() {
		return bindmobile;
	}
	/**
	 * Writes bindmobile with no format check, so any string, null included, is stored as given.
	 */
	public void setMobile(String mobile) {
		this.bindmobile = mobile;
	}
	/**
	 * Reads bindcardId under the property name cardId; setCardId below writes the same field.
	 */
	public String getCardId() {
		return bindcardId;
	}
	public void setCardId(String cardId) {
		this.bindcardId = cardId;
	}
	public String getPlaceNo() {
		return placeNo;
	}
	public void setPlaceNo(String placeNo) {
		this.placeNo = placeNo;
	}
	public String getAccLevelCode() {
		return accLevelCode;
	}
	public void setAccLevelCode(String accLevelCode) {
		this.accLevelCode = accLevelCode;
	}
	public String getAccLevelName() {
		return accLevelName;
	}
	public void setAccLevelName(String accLevelName) {
		this.accLevelName = accLevelName;
	}
	public String getIntegral() {
		return integral;
	}
	public void setIntegral(String integral) {
		this.integral = integral;
	}
	public String getPriceCode() {
		return priceCode;
	}
	public void setPriceCode(String priceCode) {
		this.priceCode = priceCode;
	}
	public String getUserType() {
		return userType;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	public String getMovieId() {
		return movieId;
	}
	public void setMovieId(String movieId) {
		this.movieId = movieId;
	}
	public String getMemberGroupId() {
		return memberGroupId;
	}
	public void setMemberGroupId(String memberGroupId) {
		this.memberGroupId = memberGroupId;
	}
	public String getMemberGroupName() {
		return memberGroupName;
	}
	public void setMemberGroupName(String memberGroupName) {
		this.memberGroupName = memberGroupName;
	}
	public String getServicePhone() {
		return servicePhone;
	}
	public void setServicePhone(String servicePhone) {
		this.servicePhone = servicePhone;
	}


	/**
	 * Non-static inner class, so creating one needs an enclosing UserInfo instance (userInfo.new
	 * Cardname()), and each Cardname keeps a reference to that instance.
	 */
	public class Cardname{
		private String groupId;
		private String cinemaGroupId;
		private String groupName;
		public String getGroupId() {
			return groupId;
		}
		public void setGroupId(String groupId) {
			this.groupId = groupId;
		}
		public String getCinemaGroupId() {
			return cinemaGroupId;
		}
		public void setCinemaGroupId(String cinemaGroupId) {
			this.cinemaGroupId = cinemaGroupId;
		}
		public String getGroupName() {
			return groupName;
		}
		public void setGroupName(String groupName) {
			this.groupName = groupName;
		}
		
		
	}
}
