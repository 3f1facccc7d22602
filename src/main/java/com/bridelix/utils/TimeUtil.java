/*
 * Formats Date values and epoch-millisecond times as text in the default time zone. The overloads
 * that take a pattern build a new formatter on each call, while the others share one yyyy-MM-dd
 * formatter.
 */
package com.bridelix.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

	private static final String DEFAULT_FORMAT = "yyyy-MM-dd";
	public static String format(Date date, String format){
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINESE);
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(date);
	}
	
	public static String format(long date, String format){
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINESE);
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(new Date(date));
	}

	/**
	 * SimpleDateFormat is not thread-safe, so this shared instance must be used by one thread at a
	 * time.
	 */
	private static final SimpleDateFormat default_formater = new SimpleDateFormat(DEFAULT_FORMAT, Locale.CHINA);
	/**
	 * The input is in milliseconds, so a value in seconds must be multiplied by 1000 first, as
	 * UserOrderFragment does.
	 */
	public static String format(long time) {
		return default_formater.format(time);
	}
	
	public static String format(Date time){
		return default_formater.format(time);
	}
	
}
