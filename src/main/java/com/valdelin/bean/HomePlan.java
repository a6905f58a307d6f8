/*
 * One film's schedule: film fields plus a list of LatelyFilm showings, the only field with a
 * setter.
 */
package com.valdelin.bean;

import java.util.List;

/**
 * 一部影片的排期
 */
public class HomePlan {

	/**
	 * 影片ID
	 */
	private String filmId;
	/**
	 * 片名
	 */
	private String filmName;
	/**
	 * 版本
	 */
	private String copyType;
	/**
	 * 海报
	 */
	private String image;
	/**
	 * 评分
	 */
	private String score;
	/**
	 * 片长（分钟）
	 */
	private String totalTime;
	/**
	 * 场次
	 */
	private List<LatelyFilm> planInfo;

	public String getFilmId() {
		return filmId;
	}
	public String getFilmName() {
		return filmName;
	}
	public String getCopyType() {
		return copyType;
	}
	public String getImage() {
		return image;
	}
	public String getScore() {
		return score;
	}
	public String getTotalTime() {
		return totalTime;
	}
	public List<LatelyFilm> getPlanInfo() {
		return planInfo;
	}
	/**
	 * Stores the reference, so later changes to the passed list show through this object.
	 */
	public void setPlanInfo(List<LatelyFilm> planInfo) {
		this.planInfo = planInfo;
	}
}
