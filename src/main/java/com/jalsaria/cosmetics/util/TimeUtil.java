/*
 * Converts between second-based timestamp strings and text. It renders relative ages, formatted
 * dates and yyyy-MM-dd conversions, and builds the default expiry as the same day one year ahead.
 * All parsing and formatting use the device's default time zone.
 */
package com.jalsaria.cosmetics.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 服务器和本地库里的时间都是秒级时间戳字符串，界面上的日期是 yyyy-MM-dd。
 */
public class TimeUtil {

	private static final String DATE_PATTERN = "yyyy-MM-dd";

	/**
	 * 几分钟前、几小时前、几天前，超过30天显示日期
	 */
	public static String getTimeAgo(String seconds) {
		if (TextUtils.isEmpty(seconds)) {
			return "";
		}
		// Example: a diff of 45 gives "刚刚", 7200 gives "2小时前", and 2592000 (30 days) falls through
		// to the date. A future time gives a negative diff and also shows "刚刚". Non-numeric text
		// throws NumberFormatException.
		long diff = System.currentTimeMillis() / 1000 - Long.parseLong(seconds);
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 3600) {
			return diff / 60 + "分钟前";
		} else if (diff < 86400) {
			return diff / 3600 + "小时前";
		} else if (diff < 30 * 86400) {
			return diff / 86400 + "天前";
		}
		return formatDate(seconds);
	}

	public static String formatTimestamp(String pattern, String seconds) {
		if (TextUtils.isEmpty(seconds)) {
			return "";
		}
		// Multiplies by 1000 because Date takes milliseconds; example: "86400" gives the day after
		// the epoch in local time.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(seconds) * 1000));
	}

	/**
	 * 秒级时间戳转为 yyyy-MM-dd
	 */
	public static String formatDate(String seconds) {
		return formatTimestamp(DATE_PATTERN, seconds);
	}

	/**
	 * yyyy-MM-dd 的日期转为毫秒，格式不对时为 0
	 */
	public static long toMillis(String date) {
		try {
			// Parses to local midnight, and text after a valid date is ignored.
			return new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * yyyy-MM-dd 的日期转为秒级时间戳字符串
	 */
	public static String toTimestamp(String date) {
		// A bad date gives "0", because toMillis returns 0.
		return String.valueOf(toMillis(date) / 1000);
	}

	public static int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * 一年后的今天，yyyy-MM-dd
	 */
	public static String getNextYearDate() {
		Calendar calendar = Calendar.getInstance();
		// Calendar keeps a valid date, so a leap day moves to the last day of February.
		calendar.add(Calendar.YEAR, 1);
		return new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).format(calendar.getTime());
	}

	/**
	 * 默认的过期时间：一年后的今天，秒级时间戳
	 */
	public static String getDefaultExpireTime() {
		return toTimestamp(getNextYearDate());
	}
}
