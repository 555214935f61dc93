/*
 * Static helpers that format, parse, build, shift and take apart Timestamps. Most of them start
 * from tf(), which fetches the calling thread's TimeFormat instance and sets its locale and time
 * zone from JDAFParam. They then chain TimeFormat setters and end with a conversion such as
 * toTimestamp or toYear. The rest work directly on epoch milliseconds.
 */
package com.vellatra.jdaf.global;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;

/**
 * Class with utility function that use Timestamp as input and output
 */
public class DateUtil {

	public static String format(Date d) {
		return format(d, TimeFormat.PAT_default);
	}

	public static String format(Date d, String pattern) {
		return tf().setFormat(pattern).setTime(d).toString();
	}

	public static Timestamp parse(String text) {
		return parse(text, TimeFormat.DEFAULT_PARSE_PATTERNS);
	}

	public static Timestamp parse(String text, String pattern) {
		try {
			return tf().setParsers(new String[]{pattern}).setTime(text).toTimestamp();
		}
		catch (ParseException e) {
			// A parse failure comes back as null rather than an exception, so callers must test
			// the result before using it.
			return null;
		}
	}

	public static Timestamp parse(String text, String[] patterns) {
		try {
			return tf().setParsers(patterns).setTime(text).toTimestamp();
		}
		catch (ParseException e) {
			return null;
		}
	}

	public static Timestamp toTimestamp() {
		return new Timestamp(System.currentTimeMillis());
	}

	public static Timestamp toTimestamp(Date d) {
		// An existing Timestamp is returned as the very same object, so a change to the result
		// also changes the argument. Other Dates become a new Timestamp with the same
		// milliseconds, and a null d throws NullPointerException at getTime.
		if (d instanceof Timestamp) {
			return (Timestamp)d;
		}
		return new Timestamp(d.getTime());
	}

	public static Timestamp toTimestamp(int year, int month, int day, int hour, int minute, int second, int millisecond) {
		return tf().setTime(year, month, day, hour, minute, second, millisecond).toTimestamp();
	}

	public static Timestamp toTimestamp(int year, int month, int day, int hour, int minute, int second) {
		return tf().setTime(year, month, day, hour, minute, second).toTimestamp();
	}

	public static Timestamp toTimestamp(int year, int month, int day, int hour, int minute) {
		return tf().setTime(year, month, day, hour, minute).toTimestamp();
	}

	public static Timestamp toTimestamp(int year, int month, int day, int hour) {
		return tf().setTime(year, month, day, hour).toTimestamp();
	}

	public static Timestamp toTimestamp(int year, int month, int day) {
		return tf().setTime(year, month, day).toTimestamp();
	}

	public static Timestamp startOfYear() {
		return tf().setTime().startOfYear().toTimestamp();
	}

	public static Timestamp startOfYear(Date d) {
		return tf().setTime(d).startOfYear().toTimestamp();
	}

	public static Timestamp startOfYear(int year) {
		return tf().setTime(year, 0, 1).toTimestamp();
	}

	public static Timestamp middleOfYear() {
		return tf().setTime().middleOfYear().toTimestamp();
	}

	public static Timestamp middleOfYear(int year) {
		return tf().middleOfYear(year).toTimestamp();
	}

	public static Timestamp middleOfYear(Date d) {
		return tf().setTime(d).middleOfYear().toTimestamp();
	}

	public static Timestamp endOfYear() {
		return tf().setTime().endOfYear().toTimestamp();
	}

	public static Timestamp endOfYear(int year) {
		return tf().endOfYear(year).toTimestamp();
	}

	public static Timestamp endOfYear(Date d) {
		return tf().setTime(d).endOfYear().toTimestamp();
	}

	public static Timestamp startOfMonth() {
		return tf().setTime().startOfMonth().toTimestamp();
	}

	public static Timestamp startOfMonth(int month) {
		return tf().setTime().startOfMonth(month).toTimestamp();
	}

	public static Timestamp endOfMonth() {
		return tf().setTime().endOfMonth().toTimestamp();
	}

	public static Timestamp endOfMonth(int month) {
		return tf().setTime().endOfMonth(month).toTimestamp();
	}

	public static Timestamp startOfDay() {
		return tf().setTime().startOfDay().toTimestamp();
	}

	public static Timestamp startOfDay(int day) {
		return tf().setTime().startOfDay(day).toTimestamp();
	}

	public static Timestamp add(Date d, int year, int month, int day) {
		// The shifts are applied one after another on the same instance: years first, then months,
		// then days.
		return tf().setTime(d).addYear(year).addMonth(month).addDay(day).toTimestamp();
	}

	public static Timestamp diff(Date d1, Date d2) {
		// The result is a duration stored as a Timestamp: d1 at 1000 ms and d2 at 4000 ms give
		// Timestamp(3000), three seconds after the epoch. If d2 is earlier than d1, the result
		// falls before the epoch.
		return new Timestamp(d2.getTime() - d1.getTime());
	}

	public static Timestamp diff(Date d) {
		// Same as diff(d, now), with now read from the system clock: the milliseconds elapsed
		// since d.
		return new Timestamp(System.currentTimeMillis() - d.getTime());
	}

	public static int getYear() {
		return tf().setTime().toYear();
	}

	public static int getYear(Date d) {
		return tf().setTime(d).toYear();
	}

	public static int getMonth() {
		return tf().setTime().toMonth();
	}

	public static int getMonth(Date d) {
		return tf().setTime(d).toMonth();
	}

	public static int getDay() {
		return tf().setTime().toDay();
	}

	/**
	 * Same toDay conversion as getDay, but applied to the given date.
	 */
	public static int getDayOfMonth(Date d) {
		return tf().setTime(d).toDay();
	}

	/**
	 * Declared as Date but returns the Timestamp built by TimeFormat.
	 */
	public static Date getCurrentDate() {
		return tf().setTime().toTimestamp();
	}

	public static int getCurrentYear() {
		return tf().setTime().toYear();
	}

	public static int getCurrentMonth() {
		return tf().setTime().toMonth();
	}

	public static int getCurrentDayOfMonth() {
		return tf().setTime().toDay();
	}

	private static TimeFormat tf() {
		// The thread's instance is reconfigured on every call, so each helper uses whatever locale
		// and zone JDAFParam returns at that moment.
		return TimeFormat.getThreadLocalInstance().setLocale(JDAFParam.Locale()).setTimeZone(JDAFParam.TimeZone());
	}
}
