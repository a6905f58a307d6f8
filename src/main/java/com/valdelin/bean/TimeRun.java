/*
 * Groups three hour, minute and second TextViews with an int time value and a payable flag that
 * starts true.
 */
package com.valdelin.bean;

import android.widget.TextView;

public class TimeRun {
	public TextView tv_h;
	public TextView tv_m;
	public TextView tv_s;
	public int time;
	public boolean isCanPay=true;
	public TimeRun(TextView tv_h,TextView tv_m,TextView tv_s,int time){
		this.tv_h=tv_h;
		this.tv_m=tv_m;
		this.tv_s=tv_s;
		this.time=time;
	}
}
