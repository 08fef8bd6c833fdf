/*
 * Turns a millisecond timestamp into a short Chinese label, read against the device clock on each
 * call. Under a minute gives "刚刚", under an hour gives minutes ago, and under a day gives hours
 * ago. Anything older falls through formatDateMillis to formatDate, which writes month and day,
 * adding a two-digit year only when it differs from the current year.
 */
package com.ixmerel.tools.time;

import java.util.Calendar;

public class TimeFormatter
{

	public static String formatTimeAgo(long timeInMillis)
	{
		long nowMillis = Calendar.getInstance().getTimeInMillis();

		// Both values are truncated to whole seconds before subtracting, so 1999 ms and 2001 ms
		// count as 1 second apart.
		long nowSeconds = nowMillis / 1000;
		long timeInSeconds = timeInMillis / 1000;

		long sec = nowSeconds - timeInSeconds;
		long min = sec / 60;
		long hour = min / 60;
		long day = hour / 24;
		long month = day / 30;
		long year = day / 365;

		// A timestamp in the future gives a negative sec and also lands here.
		if (sec < 60)
		{
			return "刚刚";
		} else if (min < 60)
		{
			return min + "分钟前";
		} else if (hour < 24)
		{
			return hour + "小时前";
		} else {
			return formatDateMillis(timeInMillis);
		}
	}

	/**
	 * 根据毫秒数返回友好格式时间
	 * 
	 * @param timeInMillis
	 * @return
	 */
	public static String formatDateMillis(long timeInMillis)
	{

		Calendar c = Calendar.getInstance();

		c.setTimeInMillis(timeInMillis);

		return formatDate(c);
	}

	/**
	 * 根据Calendar化成友好格式返回时间
	 * 
	 * @param c
	 * @return
	 */
	public static String formatDate(Calendar c)
	{
		StringBuffer buf = new StringBuffer();
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so January (0) becomes 1.
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int seconde = c.get(Calendar.SECOND);
		int millseconde = c.get(Calendar.MILLISECOND);

		Calendar nowc = Calendar.getInstance();
		int nowYear = nowc.get(Calendar.YEAR);

		if (nowYear != year)
		{ // 只显示年的后2位
			// For example, 2009 gives 9, which is padded to "09年".
			int y = year % 100;
			if (y < 10)
				buf.append(0);
			buf.append(y);
			buf.append("年");
		}

		if (month < 10)
			buf.append(0);
		buf.append(month);
		buf.append("月");
		if (day < 10)
			buf.append(0);
		buf.append(day);
		buf.append("日");

		// 不显示时间
		return buf.toString();
	}

}
