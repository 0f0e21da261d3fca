package com.soldaria.caloriecounter.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Day arithmetic on local time.
 */
public class TimeUtils {

	private static final long MILLIS_PER_YEAR = (long) (365.25 * 24 * 60 * 60 * 1000);

	/**
	 * First and last millisecond of the day holding date: 00:00:00.000 and 23:59:59.999.
	 */
	public static Date[] getDayBounds(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date start = calendar.getTime();
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		Date end = new Date(calendar.getTimeInMillis() - 1);
		return new Date[] {start, end};
	}

	/**
	 * A new date days calendar days after date (before it when negative), same time of day.
	 */
	public static Date addDay(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

	public static boolean isToday(Date date) {
		Date[] today = getDayBounds(new Date());
		return !date.before(today[0]) && !date.after(today[1]);
	}

	/**
	 * Years, with fraction, from date until now (an age from a birthday).
	 */
	public static float getYearsBeforeNow(Date date) {
		return (float) (new Date().getTime() - date.getTime()) / MILLIS_PER_YEAR;
	}
}
