package com.selvarix.happyskate.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("SimpleDateFormat")
public class DateUtils {

	/**
	 * 年月日DATE_FORMAT = "yyyy-MM-dd";
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * 年月日DATE_FORMAT = "yyyyMMdd";
	 */
	public static final String DATE_FORMAT_NUMBER = "yyyyMMdd";

	public static final String DATE_HH_MM_FORMAT = "yyyy-MM-dd HH:mm";

	/**
	 * 年月日DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	 */
	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * DATE_TIME_FORMAT_NUMBER ="yyyyMMddHHmmss";
	 */
	public static final String DATE_TIME_FORMAT_NUMBER = "yyyyMMddHHmmss";

	/**
	 * yyyy-MM-dd HH
	 */
	public static final String DATE_HH_FORMAT = "yyyy-MM-dd HH";

	/**
	 * MM-dd HH:mm:ss
	 */
	public static final String MM_DD_TIME_FORMAT = "MM-dd HH:mm:ss";

	/**
	 * TIME_FORMAT = "HH:mm:ss";
	 */
	public static final String TIME_FORMAT = "HH:mm:ss";

	/**
	 * TIMESTAMP_format = "yyyy-MM-dd HH:mm:ss.S";
	 */
	public static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss.S";

	/**
	 * Value 'month'
	 */
	public static final String TIME_INTERVAL_MONTH = "month";

	/**
	 * Value 'quarter'
	 */
	public static final String TIME_INTERVAL_QUARTER = "quarter";

	/**
	 * Value 'year'
	 */
	public static final String TIME_INTERVAL_YEAR = "year";

	/**
	 * Value 'day'
	 */
	public static final String TIME_INTERVAL_DAY = "day";

	/**
	 * Value 'hour'
	 */
	public static final String TIME_INTERVAL_HOUR = "hour";

	/**
	 * Value 'minute'
	 */
	public static final String TIME_INTERVAL_MINUTE = "minute";

	/**
	 * Value 'second'
	 */
	public static final String TIME_INTERVAL_SECOND = "second";

	/**
	 * Value 'week'
	 */
	public static final String TIME_INTERVAL_WEEK = "week";

	/**
	 * parse.
	 * 
	 * @param dateString
	 *            come from [parameter], null or empty gives null.
	 * @param dateFormat
	 *            come from [parameter], made the dateString format.
	 * @return Date: the date
	 */
	public static Date parse(String dateString, String dateFormat) {
		return parse(dateString, dateFormat, Date.class);
	}

	public static <T extends Date> T parse(String dateString, String dateFormat, Class<T> targetResultType) {
		if (StringUtils.isEmpty(dateString)) {
			return null;
		}
		DateFormat df = new SimpleDateFormat(dateFormat);
		try {
			return targetResultType.getConstructor(long.class).newInstance(df.parse(dateString).getTime());
		} catch (ParseException e) {
			String errorInfo = "cannot use dateformat:" + dateFormat + " parse datestring:" + dateString;
			throw new IllegalArgumentException(errorInfo, e);
		} catch (Exception e) {
			throw new IllegalArgumentException("error targetResultType:" + targetResultType.getName(), e);
		}

	}

	/**
	 * format.
	 * 
	 * @param date
	 *            come from [parameter], null gives null.
	 * @param dateFormat
	 *            come from [parameter].
	 * @return String [date of format]
	 */
	public static String format(Date date, String dateFormat) {
		return date == null ? null : new SimpleDateFormat(dateFormat).format(date);
	}

	/**
	 * format.
	 * 
	 * @param datePattern
	 *            come from {parameter]
	 * @return String
	 */
	public static String format(String datePattern) {
		Date dateToQuery = currentTime();
		SimpleDateFormat formatter = new SimpleDateFormat(datePattern);
		return formatter.format(dateToQuery);
	}

	/**
	 * dateAdd.
	 * 
	 * @param field
	 *            come from [parameter],may be Calendar.YEAR,etc.
	 * @param date
	 *            come from [parameter].
	 * @param value
	 *            come from [parameter]the value added
	 * @return Date have been add
	 */
	public static Date add(int field, Date date, int value) {
		if (0 == value)
			return date;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int fieldNewValue = c.get(field) + value;
		c.set(field, fieldNewValue);
		return c.getTime();
	}

	/**
	 * dateDiff.
	 * 
	 * @param timeInterval
	 *            come from [parameter],may be TIME_INTERVAL_DAY,etc.
	 * @param date1
	 *            come from [parameter].
	 * @param date2
	 *            come from [parameter]
	 * @return long the difference date1 - date2 in the given interval
	 */
	public static long dateDiff(String timeInterval, Date date1, Date date2) {
		long l = 0L;
		Calendar calendar = Calendar.getInstance();
		if (timeInterval.equals(TIME_INTERVAL_YEAR)) {
			calendar.setTime(date1);
			int time = calendar.get(Calendar.YEAR);
			calendar.setTime(date2);
			l = time - calendar.get(Calendar.YEAR);
		} else if (timeInterval.equals(TIME_INTERVAL_QUARTER)) {
			calendar.setTime(date1);
			int time = calendar.get(Calendar.YEAR) * 4;
			calendar.setTime(date2);
			time -= calendar.get(Calendar.YEAR) * 4;
			calendar.setTime(date1);
			time += (calendar.get(Calendar.MONTH) / 3);
			calendar.setTime(date2);
			l = time - (calendar.get(Calendar.MONTH) / 3);
		} else if (timeInterval.equals(TIME_INTERVAL_MONTH)) {
			calendar.setTime(date1);
			int time = calendar.get(Calendar.YEAR) * 12;
			calendar.setTime(date2);
			time -= calendar.get(Calendar.YEAR) * 12;
			calendar.setTime(date1);
			time += calendar.get(Calendar.MONTH);
			calendar.setTime(date2);
			l = time - calendar.get(Calendar.MONTH);
		} else if (timeInterval.equals(TIME_INTERVAL_WEEK)) {
			calendar.setTime(date1);
			int time = calendar.get(Calendar.YEAR) * 52;
			calendar.setTime(date2);
			time -= calendar.get(Calendar.YEAR) * 52;
			calendar.setTime(date1);
			time += calendar.get(Calendar.WEEK_OF_YEAR);
			calendar.setTime(date2);
			l = time - calendar.get(Calendar.WEEK_OF_YEAR);
		} else if (timeInterval.equals(TIME_INTERVAL_DAY)) {
			// days before each year: 365 a year plus one for each leap year before it
			calendar.setTime(date1);
			int year = calendar.get(Calendar.YEAR) - 1;
			int time = calendar.get(Calendar.DAY_OF_YEAR) + year * 365 + year / 4 - year / 100 + year / 400;
			calendar.setTime(date2);
			year = calendar.get(Calendar.YEAR) - 1;
			l = time - (calendar.get(Calendar.DAY_OF_YEAR) + year * 365 + year / 4 - year / 100 + year / 400);
		} else if (timeInterval.equals(TIME_INTERVAL_HOUR)) {
			long time = date1.getTime() / 1000 / 60 / 60;
			l = time - date2.getTime() / 1000 / 60 / 60;
		} else if (timeInterval.equals(TIME_INTERVAL_MINUTE)) {
			long time = date1.getTime() / 1000 / 60;
			l = time - date2.getTime() / 1000 / 60;
		} else if (timeInterval.equals(TIME_INTERVAL_SECOND)) {
			long time = date1.getTime() / 1000;
			l = time - date2.getTime() / 1000;
		} else {
			return date1.getTime() - date2.getTime();
		}
		return l;
	}

	/**
	 * dateDiff.
	 * 
	 * @param timeInterval
	 *            come from [parameter]
	 * @param unixTime1
	 *            come from [parameter], in milliseconds
	 * @param unixTime2
	 *            come from [parameter], in milliseconds
	 * @return long the difference unixTime1 - unixTime2 in the given interval
	 */
	public static long dateDiff(String timeInterval, Long unixTime1, Long unixTime2) {
		return dateDiff(timeInterval, new Date(unixTime1), new Date(unixTime2));
	}

	public static String tiemTOString(int time) {
		String tString = "";

		int hour = time / 3600;
		if (hour < 10) {
			tString += "0" + hour + ":";
		} else {
			tString += "" + hour + ":";
		}

		int rest = time % 3600;
		int min = rest / 60;
		if (min < 10) {
			tString += "0" + min + ":";
		} else {
			tString += "" + min + ":";
		}

		int sec = rest % 60;
		if (sec < 10) {
			tString += "0" + sec;
		} else {
			tString += "" + sec;
		}

		return tString;
	}

	/**
	 * 当前时间，Date类型
	 * 
	 * @return
	 */
	public static Date currentTime() {
		return new Date(currentMillis());
	}

	public static Long currentMillis() {
		return System.currentTimeMillis();
	}

	public static Long getBirthday(String string) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Long time;
		try {
			Date date = df.parse(string);
			time = date.getTime();
		} catch (ParseException e) {
			time = System.currentTimeMillis();
		}
		return time;
	}
	public static String getCurrenttime(){
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(currentTime());
		
	}

	public static Long currentSecs() {
		return currentMillis() / 1000;

	}

}
