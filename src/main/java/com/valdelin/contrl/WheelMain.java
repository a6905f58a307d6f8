/*
 * Drives the year, month and day wheels of the timepicker layout. initDateTimePicker sets the
 * ranges and the start date, changes to year or month recompute the day range, and getTime reads
 * the choice back. screenheight must be set before initDateTimePicker, which uses it for the text
 * size.
 */
package com.valdelin.contrl;

import java.util.Calendar;
import java.util.Locale;

import android.view.View;

import com.valdelin.R;
import com.valdelin.widget.WheelView;

/**
 * 年、月、日三个滚轮（布局 timepicker）
 */
public class WheelMain {

	private static final int START_YEAR = 1900;
	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	/** 屏幕高度，决定滚轮字号 */
	public int screenheight;

	public WheelMain(View view) {
		this.view = view;
	}

	/**
	 * month 从 0 开始
	 */
	public void initDateTimePicker(int year, int month, int day) {
		// The year wheel runs from 1900 to the later of the given year and the current year, so a
		// given year after the current one is still selectable.
		int endYear = Math.max(year, Calendar.getInstance().get(Calendar.YEAR));
		// The integer division happens first: a 1920-pixel screen gives 19 × 3 = 57, and a
		// 1280-pixel screen gives 36.
		int textSize = screenheight / 100 * 3;
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setRange(START_YEAR, endYear);
		wv_year.setCyclic(false);
		wv_year.setLabel("年");
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setRange(1, 12);
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		// Wheel indexes are 0-based, so a Calendar month passes straight through and index 0 shows
		// label 1.
		wv_month.setCurrentItem(month);

		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setCyclic(true);
		wv_day.setLabel("日");
		// The day range is set before day - 1 is selected, so that the index falls inside it.
		updateDays();
		wv_day.setCurrentItem(day - 1);

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wv_year.addChangingListener(listener);
		wv_month.addChangingListener(listener);

		wv_year.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_day.TEXT_SIZE = textSize;
	}

	/** 按所选年月设置日的范围 */
	private void updateDays() {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time fields, so only the chosen year, month and day 1 decide
		// the month's length; February gives 29 in a leap year.
		c.clear();
		c.set(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem(), 1);
		wv_day.setRange(1, c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 所选日期，yyyy-MM-dd
	 */
	public String getTime() {
		return String.format(Locale.US, "%04d-%02d-%02d", wv_year.getCurrentItem() + START_YEAR,
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
	}
}
