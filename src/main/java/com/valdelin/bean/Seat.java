/*
 * Describes one seat on a hall map: seat number, row and column labels, section, 1-based position
 * in the drawn grid, state and couple-seat group. It is Serializable with a fixed
 * serialVersionUID, so it can travel in an Intent or be written by ACache. seatState is the only
 * field with a setter, so it is the only value that can change after loading.
 */
package com.valdelin.bean;

import java.io.Serializable;

/**
 * 座位。seatState "0" 可选，"11" 已选，其他不可选
 */
public class Seat implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 座位编号
	 */
	private String seatNo;
	/**
	 * 排
	 */
	private String seatRow;
	/**
	 * 座
	 */
	private String seatCol;
	/**
	 * 区域ID
	 */
	private String sectionId;
	/**
	 * 区域名
	 */
	private String sectionName;
	/**
	 * 图中行（从1起）
	 */
	private String graphRow;
	/**
	 * 图中列（从1起）
	 */
	private String graphCol;
	/**
	 * 状态
	 */
	private String seatState;
	/**
	 * 情侣座组
	 */
	private String groupCode;

	public String getSeatNo() {
		return seatNo;
	}
	public String getSeatRow() {
		return seatRow;
	}
	public String getSeatCol() {
		return seatCol;
	}
	public String getSectionId() {
		return sectionId;
	}
	public String getSectionName() {
		return sectionName;
	}
	public String getGraphRow() {
		return graphRow;
	}
	public String getGraphCol() {
		return graphCol;
	}
	public String getSeatState() {
		return seatState;
	}
	public void setSeatState(String seatState) {
		this.seatState = seatState;
	}
	public String getGroupCode() {
		return groupCode;
	}
}
