/*
 * One schedule date in three forms: full yyyy-MM-dd, a label such as today or a weekday, and short
 * MM-dd.
 */
package com.valdelin.bean;

/**
 * 排期日期
 */
public class PlanDate {

	/**
	 * yyyy-MM-dd
	 */
	private String time;
	/**
	 * 今天/明天/周三
	 */
	private String instr;
	/**
	 * MM-dd
	 */
	private String dtime;

	public String getTime() {
		return time;
	}
	public String getInstr() {
		return instr;
	}
	public String getDtime() {
		return dtime;
	}
}
