package com.melnolix.server.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date reading and writing in the formats the messages carry.
 */
public class DateUtil {

	public static final String YMD_HMS = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Reads "yyyy-MM-dd HH:mm:ss"; text in another form throws IllegalArgumentException.
	 */
	public static Date getDate(String text) {
		return getDate(text, YMD_HMS);
	}

	public static Date getDate(String text, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		try {
			return format.parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException(text + " is not " + pattern, e);
		}
	}

	/**
	 * Null gives "".
	 */
	public static String format(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}

	public static String formatDateYMD_HMSToStr(Date date) {
		return format(date, YMD_HMS);
	}

	/**
	 * Seconds from midnight of a time of day written "HH:mm:ss" (or "HH:mm").
	 */
	public static Integer getSeconds(String time) {
		String[] parts = time.trim().split(":");
		int seconds = 0;
		for (int i = 0; i < 3; i++) {
			seconds = seconds * 60 + (i < parts.length ? Integer.parseInt(parts[i]) : 0);
		}
		return seconds;
	}
}
