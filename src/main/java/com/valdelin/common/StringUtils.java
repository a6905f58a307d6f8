/*
 * Small string helpers: emptiness checks, phone validation with toasts, parsing film lengths and
 * second-based timestamps, filtering started sessions, dip conversion, score text, and MD5 or
 * SHA-1 hex digests. Parsing and digest failures yield 0 or "" instead of exceptions.
 */
package com.valdelin.common;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.widget.TextView;

import com.valdelin.R;
import com.valdelin.bean.LatelyFilm;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * null 或 "" 时为 true
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * 不为空时为 true
	 */
	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * 是否为11位手机号，不是时自行提示
	 */
	public static boolean isphone(String phone, Context context) {
		if (isEmpty(phone)) {
			UIHelper.ToastMessage(context, R.string.phonenull);
			return false;
		}
		// The whole string must be a 1 followed by ten more digits, eleven in all. A leading + or
		// a twelfth digit fails.
		if (!phone.matches("1\\d{10}")) {
			UIHelper.ToastMessage(context, R.string.phone11);
			return false;
		}
		return true;
	}

	/**
	 * 片长的分钟数，如 "118" 得 118；无法解析时为 0
	 */
	public static int getM(String time) {
		if (isEmpty(time))
			return 0;
		int i = 0;
		// Only the leading digits count: "118分钟" gives 118. "abc" leaves an empty prefix whose
		// parse fails and returns 0, and so does a number too large for int.
		while (i < time.length() && Character.isDigit(time.charAt(i)))
			i++;
		try {
			return Integer.parseInt(time.substring(0, i));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 秒数时间戳转为 yyyy-MM-dd HH:mm，无法解析时为 ""
	 */
	public static String getTimeStringHM(String time) {
		return format(time, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 秒数时间戳转为 yyyy-MM-dd，无法解析时为 ""
	 */
	public static String getTimeString(String time) {
		return format(time, "yyyy-MM-dd");
	}

	private static String format(String time, String pattern) {
		if (isEmpty(time))
			return "";
		try {
			long s = Long.parseLong(time.trim());
			// The input is in seconds and is multiplied by 1000 for Date. " 90 " is trimmed and
			// read as 90 seconds, and the output uses the device time zone.
			return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(s * 1000));
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/**
	 * 去掉 date 当天已开始的场次，返回新列表
	 */
	public static List<LatelyFilm> getPlanList(List<LatelyFilm> list, String date) {
		List<LatelyFilm> plans = new ArrayList<LatelyFilm>();
		if (list == null)
			return plans;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		long now = System.currentTimeMillis();
		for (LatelyFilm lf : list) {
			// Without a date, each session supplies its own day through getM. The day is joined
			// with the start time into yyyy-MM-dd HH:mm form; a session starting exactly now
			// counts as started and is dropped.
			String day = isEmpty(date) ? lf.getM() : date;
			try {
				if (sdf.parse(day + " " + lf.getStartTime()).getTime() <= now)
					continue;
			} catch (Exception e) {
				// 时间无法解析的场次保留
			}
			plans.add(lf);
		}
		return plans;
	}

	/**
	 * dip 转为 px
	 */
	public static int convertDipOrPx(int dip, Context context) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds half away from zero: 3 dip at density 1.5 gives 4.5 + 0.5 = 5, and −3 dip gives
		// −5.
		return (int) (dip * scale + 0.5f * (dip >= 0 ? 1 : -1));
	}

	/**
	 * 显示评分，如 "8.5分"；没有评分时显示 "暂无评分"
	 */
	public static void setScore(String score, TextView tv) {
		if (isEmpty(score))
			tv.setText("暂无评分");
		else
			tv.setText(score + "分");
	}

	public static String getMD5(String s) {
		return digest(s, "MD5");
	}

	public static String getSHA1(String s) {
		return digest(s, "SHA-1");
	}

	private static String digest(String s, String algorithm) {
		try {
			byte[] bytes = MessageDigest.getInstance(algorithm).digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			// A null input also ends here, because the NullPointerException from getBytes is
			// caught.
			return "";
		}
	}
}
