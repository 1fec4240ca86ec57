/*
 * Date helpers built on Calendar and SimpleDateFormat in the default time zone and locale. They
 * cover formatting, day-range strings, same-day and same-week tests, and adding days, months or
 * years.
 */
package com.pelredex.yun.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具。查询区间的起止时间为 yyyy-MM-dd 00:00:00 和 yyyy-MM-dd 23:59:59。
 */
public class DateUtil {
	private static final String[] WEEKS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	public static String getFormatDateTime(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 当天开始时间 yyyy-MM-dd 00:00:00 */
	public static String getBeginTime(Date date) {
		return getFormatDateTime(date, "yyyy-MM-dd") + " 00:00:00";
	}

	/** 当天结束时间 yyyy-MM-dd 23:59:59 */
	public static String getEndTime(Date date) {
		return getFormatDateTime(date, "yyyy-MM-dd") + " 23:59:59";
	}

	public static boolean isLeapYear(Date date) {
		int year = calendar(date).get(Calendar.YEAR);
		// Gregorian rule: 2024 and 2000 are leap years, but 1900 is not, since it is divisible by
		// 100 and not by 400.
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	public static boolean isInToday(Date date) {
		return isSameDay(date, new Date());
	}

	public static boolean isSameDay(Date date1, Date date2) {
		// Days are compared as formatted yyyy-MM-dd strings, so any two times within the same
		// local day match.
		return getFormatDateTime(date1, "yyyy-MM-dd").equals(getFormatDateTime(date2, "yyyy-MM-dd"));
	}

	public static String getWeekString(Date date) {
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 indexes WEEKS, which starts
		// with Sunday.
		return WEEKS[calendar(date).get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** 两个日期相差的天数（按日历日计） */
	public static int getBetweenDays(Date from, Date to) {
		Calendar c1 = calendar(from);
		Calendar c2 = calendar(to);
		clearTime(c1);
		clearTime(c2);
		// Both times are cleared to midnight, and the difference is divided by one day's
		// milliseconds and rounded, so a 23- or 25-hour daylight-saving day still counts as 1.
		// From 10th 23:00 to 11th 01:00 gives 1, and a later from gives a negative count.
		return (int) Math.round((c2.getTimeInMillis() - c1.getTimeInMillis()) / 86400000d);
	}

	/** 多久以前，如 "3天前" */
	public static String getAgoTimeString(Date date) {
		return StringUtils.friendly_time(getFormatDateTime(date, "yyyy-MM-dd HH:mm:ss"));
	}

	/** 是否在本周内 */
	public static boolean isWeeks(Date date) {
		Calendar c = calendar(date);
		Calendar now = Calendar.getInstance();
		return c.get(Calendar.YEAR) == now.get(Calendar.YEAR) && c.get(Calendar.WEEK_OF_YEAR) == now.get(Calendar.WEEK_OF_YEAR);
	}

	public static String getThisWeekBeginTimeString(String pattern) {
		Calendar c = Calendar.getInstance();
		// Moves to the first day of the current week as the locale defines it, keeping the current
		// time of day.
		c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
		return getFormatDateTime(c.getTime(), pattern);
	}

	public static String getThisWeekEndTimeString(String pattern) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
		// Six days after the first day is the week's last day, e.g. Saturday when the week starts
		// on Sunday.
		c.add(Calendar.DATE, 6);
		return getFormatDateTime(c.getTime(), pattern);
	}

	public static Date addDays(Date date, int days) {
		return add(date, Calendar.DATE, days);
	}

	public static Date addMonths(Date date, int months) {
		return add(date, Calendar.MONTH, months);
	}

	public static Date addYears(Date date, int years) {
		return add(date, Calendar.YEAR, years);
	}

	private static Date add(Date date, int field, int amount) {
		Calendar c = calendar(date);
		c.add(field, amount);
		return c.getTime();
	}

	private static Calendar calendar(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c;
	}

	static void clearTime(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}
}
