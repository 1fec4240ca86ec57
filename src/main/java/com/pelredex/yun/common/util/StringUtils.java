/*
 * Turns server time text into Date values and short Chinese labels relative to today, and reshapes
 * order and feed lists for sectioned display. toDate picks its pattern by text length. Every label
 * method first parses through toDate and then counts whole days back from now. groupByDay does the
 * grouping for both list types; it takes a time getter and a header factory, so each list gets its
 * own kind of header item.
 */
package com.pelredex.yun.common.util;

import com.pelredex.yun.app.model.NewsFeedBO;
import com.pelredex.yun.app.model.OrderBO;
import com.pelredex.yun.app.model.ProductTypeBO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * 字符串和日期文本工具。日期文本格式为 yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd。
 */
public class StringUtils {
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** 文本转日期，无法解析时返回null */
	public static Date toDate(String sdate) {
		if (isEmpty(sdate)) {
			return null;
		}
		String text = sdate.trim();
		try {
			// More than 10 characters after trimming selects the full pattern, e.g. a 19-character
			// date and time; 10 or fewer selects the date-only pattern.
			return new SimpleDateFormat(text.length() > 10 ? TIME_FORMAT : DATE_FORMAT).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/** 日期部分 yyyy-MM-dd */
	public static String formatDate(Date date) {
		return new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	/** 距今的友好时间：刚刚、N分钟前、N小时前、昨天、前天、N天前，更早为日期 */
	public static String friendly_time(String sdate) {
		Date time = toDate(sdate);
		if (time == null) {
			return "Unknown";
		}
		int days = daysBeforeToday(time);
		if (days == 0) {
			// Minutes elapsed, truncated: 135 minutes gives 2小时前. A time later today gives a
			// negative count and so 刚刚.
			long minutes = (System.currentTimeMillis() - time.getTime()) / 60000;
			if (minutes < 1) {
				return "刚刚";
			}
			return minutes < 60 ? minutes + "分钟前" : (minutes / 60) + "小时前";
		}
		if (days == 1) {
			return "昨天";
		}
		if (days == 2) {
			return "前天";
		}
		// Three to ten days back show as N天前. More days, or a future day with its negative count,
		// fall through to the plain date.
		return days > 2 && days <= 10 ? days + "天前" : formatDate(time);
	}

	/** 日期分组标题：今天、昨天、前天，其余为 yyyy-MM-dd */
	public static String friendly_date(String sdate) {
		Date time = toDate(sdate);
		if (time == null) {
			// Unparseable text is returned unchanged as its own label.
			return sdate;
		}
		int days = daysBeforeToday(time);
		if (days == 0) {
			return "今天";
		}
		if (days == 1) {
			return "昨天";
		}
		return days == 2 ? "前天" : formatDate(time);
	}

	/** 是否为今天 */
	public static boolean isToday(String sdate) {
		Date time = toDate(sdate);
		return time != null && daysBeforeToday(time) == 0;
	}

	/** null、空串或只有空白字符时为true */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}

	/** 今天之前的整天数（今天为0，将来为负） */
	private static int daysBeforeToday(Date time) {
		return DateUtil.getBetweenDays(time, new Date());
	}

	/**
	 * 以下是日期分组：每天的消息前插入一个标题项（orderId == -1，orderTime为该日期）。
	 */
	public static List<OrderBO> getOrderGroups(List<OrderBO> list) {
		return groupByDay(list, order -> order.orderTime, day -> {
			OrderBO header = new OrderBO();
			header.orderId = -1;
			header.orderTime = day;
			return header;
		});
	}

	/**
	 * 动态按日期分组：每天的动态前插入一个标题项（feedId == -1，datetime为该日期）。
	 */
	public static List<NewsFeedBO> getNewFeedGroups(List<NewsFeedBO> list) {
		return groupByDay(list, feed -> feed.datetime, day -> {
			NewsFeedBO header = new NewsFeedBO();
			header.feedId = -1;
			header.datetime = day;
			return header;
		});
	}

	/** 按日期（时间文本的前10位）分组，组按首次出现的顺序排列，每组以标题项开头 */
	private static <T> List<T> groupByDay(List<T> list, Function<T, String> timeOf, Function<String, T> headerOf) {
		Map<String, List<T>> groups = new LinkedHashMap<String, List<T>>();
		for (T item : list) {
			String time = timeOf.apply(item);
			// The first 10 characters are the day part. Shorter text is used whole, and a null
			// time groups under the empty string.
			String day = time == null ? "" : time.length() > 10 ? time.substring(0, 10) : time;
			// The first item of a day creates its group with the header in front. For example,
			// items on days A, B, A come out as header A, a1, a3, header B, b2.
			if (!groups.containsKey(day)) {
				groups.put(day, new ArrayList<T>());
				groups.get(day).add(headerOf.apply(day));
			}
			groups.get(day).add(item);
		}
		List<T> ret = new ArrayList<T>();
		for (List<T> group : groups.values()) {
			ret.addAll(group);
		}
		return ret;
	}

	/** 过滤掉没有商品的分类 */
	public static List<ProductTypeBO> FilterTypeList(List<ProductTypeBO> list) {
		List<ProductTypeBO> ret = new ArrayList<ProductTypeBO>();
		for (ProductTypeBO type : list) {
			// Null entries and types with a zero or negative product count are dropped; the order
			// of the rest is kept.
			if (type != null && type.productCount > 0) {
				ret.add(type);
			}
		}
		return ret;
	}
}
