/*
 * Checks that a string matches a date pattern strictly.
 */
package com.valdelin.contrl;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期格式判断
 */
public class JudgeDate {

	/**
	 * date 是否完全符合 format；null 为 false
	 */
	public static boolean isDate(String date, String format) {
		if (date == null || format == null)
			return false;
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
		// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
		// over.
		sdf.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		// The parse must consume the whole string, so trailing text after a valid date fails.
		return sdf.parse(date, pos) != null && pos.getIndex() == date.length();
	}
}
