/*
 * Static helpers for formatting dates, describing elapsed time in Chinese, and converting between
 * strings and epoch milliseconds. The four formatters are built once with Locale.US, so digits and
 * separators do not vary with the device locale. Relative descriptions compare against the current
 * clock. getInterval works in seconds and falls back to a full date after a week; getElapseDes
 * works in milliseconds and stops at "一个月前".
 */
package com.zalratec.tiexuereader.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期和时间处理的工具类
 * 
 */
public class DateTimeUtil {

	private static final String SIMPLE_DATE_FORMAT_STRING = "yyyy-MM-dd HH:mm";

	private static final String FILENAME_DATE_FORMAT_STRING = "yyyy_MM_dd_HH_mm_ss";

	private static final String DATE_ONLY_FORMAT_STRING = "yyyy-MM-dd";

	private static final String TIME_ONLY_FORMAT_STRING = "HH:mm:ss";

	private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat(
			SIMPLE_DATE_FORMAT_STRING, Locale.US);

	private static final SimpleDateFormat FILENAME_DATE_FORMAT = new SimpleDateFormat(
			FILENAME_DATE_FORMAT_STRING, Locale.US);

	private static final SimpleDateFormat DATE_ONLY_FORMAT = new SimpleDateFormat(
			DATE_ONLY_FORMAT_STRING, Locale.US);

	private static final SimpleDateFormat TIME_ONLY_FORMAT = new SimpleDateFormat(
			TIME_ONLY_FORMAT_STRING, Locale.US);

	/**
	 * These four constants are in seconds, matching getInterval, which divides milliseconds by
	 * 1000 first.
	 */
	private static final long MIN = 60L;

	private static final long HOUR = 3600L;

	private static final long DAY = 86400L;

	private static final long WEEK = 604800L;

	/**
	 * 输出yyyy-MM-dd HH:mm格式的日期时间
	 * 
	 * @param date
	 * @return
	 */
	public static String formatDate(Date date) {
		return formatDate(date, SIMPLE_DATE_FORMAT);
	}

	/**
	 * 格式化日期
	 * 
	 * @param date
	 * @param sdf
	 * @return
	 */
	public static String formatDate(Date date, SimpleDateFormat sdf) {
		if (date == null) {
			return "";
		}
		// A null formatter falls back to the yyyy-MM-dd HH:mm formatter; a null date has already
		// returned an empty string.
		return sdf == null ? SIMPLE_DATE_FORMAT.format(date) : sdf.format(date);
	}

	/**
	 * 输出yyyy_MM_dd_HH_mm_ss格式的日期时间
	 * 
	 * @param date
	 * @return
	 */
	public static String formatDateFileName(Date date) {
		return formatDate(date, FILENAME_DATE_FORMAT);
	}

	/**
	 * 输出yyyy-MM-dd格式的日期
	 * 
	 * @param date
	 * @return
	 */
	public static String formatDateOnly(Date date) {
		return formatDate(date, DATE_ONLY_FORMAT);
	}

	/**
	 * 输出HH:mm:ss格式的时间
	 * 
	 * @param date
	 * @return
	 */
	public static String formatTimeOnly(Date date) {
		return formatDate(date, TIME_ONLY_FORMAT);
	}

	/**
	 * 将时间格式化为具体的文字信息，是多久之前
	 * 
	 * @param date
	 * @return
	 */
	public static String getInterval(Date date) {
		
		if (date == null)
			return "";

		// Integer division truncates. Example: 7500 s is at least HOUR but below DAY, giving
		// 7500/3600 = 2 and "2小时前". A future date makes differ negative, which falls into the
		// first branch.
		long differ = (System.currentTimeMillis() - date.getTime()) / 1000;

		String interval = "";
		if (differ < 3) {
			interval = "刚刚";
		} else if (differ < MIN) {
			interval = differ + "秒钟前";
		} else if (differ < HOUR) {
			interval = differ / MIN + "分钟前";
		} else if (differ < DAY) {
			interval = differ / HOUR + "小时前";
		} else if (differ < WEEK) {
			interval = differ / DAY + "天前";
		} else {
			interval = formatDate(date);
		}
		return interval;
	}

	public static long interval(Date date) {
		// getTimeInMillis is epoch milliseconds whatever the calendar's time zone, so the
		// GMT+08:00 zone does not change the result, which is the elapsed time in seconds.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		long currTimeInMillis = cal.getTimeInMillis();
		return (currTimeInMillis - date.getTime()) / 1000;
	}

	public static String getDate(String unixDate) {
		// 注意格式的转换，前为源格式，后为转换格式
		SimpleDateFormat fm1 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		SimpleDateFormat fm2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 首先将String转为Long ，乘以1000这里才可以正常转
		long unixLong = 0;
		String date = "";
		try {
			// The input is seconds. If parsing fails, unixLong stays 0, so the epoch instant is
			// formatted instead.
			unixLong = Long.parseLong(unixDate) * 1000;
		} catch (Exception ex) {
			System.out.println("String转换Long错误，请确认数据可以转换！");
		}
		// 强制转换为String类型
		try {
			date = fm1.format(unixLong);
			// fm1's text is parsed again with the Date(String) constructor and then rewritten in
			// fm2's pattern. Both formatters use the default time zone.
			date = fm2.format(new Date(date));
		} catch (Exception ex) {
			System.out.println("String转换Date错误，请确认数据可以转换！");
		}
		System.out.println(date);
		return date;
	}

	public static long getTimestamp() throws ParseException {
		long temp;
		Date date1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
				.parse("2009/12/11 00:00:00");
		Date date2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
				.parse("1970/01/01 08:00:00");
		// Returns the absolute difference in milliseconds between two fixed moments, both parsed
		// in the device's default time zone.
		if (date1.getTime() - date2.getTime() > 0) {
			temp = date1.getTime() - date2.getTime();
		} else {
			temp = date2.getTime() - date1.getTime();
		}
		return temp;
	}

	public static long string2Timestamp(String dateString) throws ParseException {
		// 这里面的时间是你所要转化的时间
		Date date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.parse(dateString);
		return date1.getTime();
	}
	
	/**
	 * 获取简单的时间显示
	 * @param timestamp
	 * @return
	 */
	public static String getSimpleDate(long timestamp){
		Date date = new Date(timestamp);
		return formatDate(date);
	}
	
	/**
	 * 获取多久之前的统计时间值
	 * @param timestamp
	 * @return
	 */
	public static String getElapseDes(long timestamp){
		long now = System.currentTimeMillis();
		long interval = now - timestamp;
		String des = "";
		// Thresholds are in milliseconds. Example: 90,000 ms is below one hour, giving 90000/60000
		// = 1 and "1分钟前".
		if(interval < (60 * 1000)){
			des = (interval/1000) + "秒前";
		}else if(interval < (60 * 60 * 1000)){
			des = (interval / (1000 *60)) + "分钟前";
		}else if(interval < (24 * 60 * 60* 1000)){
			des = (interval / (60 * 60 *1000)) + "小时前";
		}else if(interval < (30L * 24 * 60 * 60 *1000)){
			des = (interval / (24 * 60 * 60 *1000)) + "天前";
		}else{
			des = "一个月前";
		}
		return des;
	}
}
