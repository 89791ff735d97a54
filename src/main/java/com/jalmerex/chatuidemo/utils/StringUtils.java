/*
 * String helpers: a blank test, relative time text, and the app's version name.
 */
package com.jalmerex.chatuidemo.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * null、空串或只有空白时为true
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}

	/**
	 * 以友好的方式显示时间（"yyyy-MM-dd HH:mm:ss" 或 "yyyy-MM-dd"）：刚刚、N分钟前、N小时前、昨天、前天、N天前，
	 * 10天及以上显示日期；无法解析时原样返回
	 */
	public static String friendly_time(String sdate) {
		// The full pattern is tried first; a date-only string fails it and is then parsed as
		// midnight with the shorter pattern.
		Date time = toDate(sdate, "yyyy-MM-dd HH:mm:ss");
		if (time == null) {
			time = toDate(sdate, "yyyy-MM-dd");
		}
		if (time == null) {
			return sdate;
		}
		// A time in the future gives a negative diff and so shows 刚刚.
		long diff = System.currentTimeMillis() - time.getTime();
		if (diff < 60000L) {
			return "刚刚";
		}
		if (diff < 3600000L) {
			return diff / 60000L + "分钟前";
		}
		// Days are counted between calendar midnights, not in 24-hour spans, and rounding absorbs
		// a 23- or 25-hour day. For example, 23:50 yesterday seen at 00:30 is only 40 minutes old
		// and shows 40分钟前, while at 01:30 it is one day back and shows 昨天.
		long days = Math.round((dayStart(new Date()) - dayStart(time)) / 86400000.0);
		if (days == 0) {
			// Same calendar day and at least an hour old: whole hours are shown, so 2h59m shows
			// 2小时前.
			return diff / 3600000L + "小时前";
		} else if (days == 1) {
			return "昨天";
		} else if (days == 2) {
			return "前天";
		} else if (days < 10) {
			return days + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(time);
	}

	private static Date toDate(String sdate, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(sdate);
		} catch (Exception e) {
			return null;
		}
	}

	private static long dayStart(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * 当前版本名（versionName），失败时为""
	 */
	public static String getCurrentVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
