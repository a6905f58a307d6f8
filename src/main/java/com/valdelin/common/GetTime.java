/*
 * Converts "H:mm" clock strings to minutes, derives an end time from a start and a length, and
 * drives one-second countdowns. StartTime starts a thread that, each second while isCanPay holds,
 * posts the TimeRun to a static handler. The handler decrements the remaining seconds and writes
 * zero-padded hours, minutes and seconds to the views, and it clears isCanPay once the count goes
 * negative, which ends the thread's loop.
 */
package com.valdelin.common;

import android.os.Handler;
import android.os.Message;

import com.valdelin.bean.TimeRun;

public class GetTime{

	public static int gettime(String time){
		int count = 0;
		try {
			// A null, empty or unparsable string yields 0 minutes.
			if(time!= null && !time.equals("")){
				String[] cout = time.split(":");
				int h = Integer.parseInt(cout[0]);
				int m= Integer.parseInt(cout[1]);
				count = h*60 +m;
			}
		} catch (Exception e) {
		}
		return count;
	}
	
	public static String getEndTime(String starttime,String long_time){
		String rs = "";
		int startMinutes = gettime(starttime);
		int lengthMinutes = Integer.parseInt(long_time);
		// Example: "22:30" with "120" gives 1350+120=1470 minutes, so h=24 wraps to 0 and m=30,
		// producing "0:30".
		int h  = (startMinutes+lengthMinutes)/60;
		if(h > 23){
			h = h - 24;
		}
		int m  = (startMinutes+lengthMinutes)%60;
		if(m<10){
			rs = h+":0"+m;
		}else{
			rs = h+":"+m;
		}
		return rs;
	}
	
	
	
	public static void StartTime(TimeRun timeRun) {
		TimeThread timethread = new TimeThread(timeRun);
		timethread.start();
	}

	private static String add0(long time) {
		String content;
		if (time >= 10) {
			content = "" + time;
		} else {
			content = 0 + "" + time;
		}
		return content;
	}
	public static class TimeThread extends Thread {
		TimeRun timeRun;

		public TimeThread(TimeRun timeRun) {
			this.timeRun = timeRun;
		}

		@Override
		public void run() {
			while (timeRun.isCanPay) {
				try {
					Thread.sleep(1000);
					Message message = new Message();
					message.obj = timeRun;
					message.what = 1;
					Timehandler.sendMessage(message);
				} catch (Exception e) {
				}
			}

		}
	}
	
	final static Handler Timehandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				countTime((TimeRun) msg.obj);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private static void countTime(TimeRun timeRun) {
		timeRun.time--;
		if (timeRun.time >= 0) {
			// Hours wrap within one day, e.g. 3725 seconds shows "01", "02", "05".
			long hour = timeRun.time % 86400 / 3600;
			long minute = timeRun.time % 3600 / 60;
			long second = timeRun.time % 60;
			timeRun.tv_h.setText(add0(hour));
			timeRun.tv_m.setText(add0(minute));
			timeRun.tv_s.setText(add0(second));
		} else {
			timeRun.isCanPay = false;
		}
	}
}
