/*
 * Provides static date helpers built on SimpleDateFormat and Calendar. They format epoch times in
 * a chosen zone, turn durations into countdown or localized unit strings, and test whether a
 * day-based interval has elapsed. The formatting overloads all lead into formatDateAsMilliSec, and
 * formatRestTime passes the result of getRestTime to formatRestTimeInner.
 */
package com.quatera.moo.logic;

import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.LocalizeHolder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DatetimeUtils {
	/*****************************************************************
	 * 日時フォーマットを行います。
	 * @param sec １Jan./1970 00:00:00以降の秒単位の時間
	 * @return フォーマット後の日時文字列
	 *****************************************************************/
	public static String formatDate(final long sec) {
		final String format = "yyyy/MM/dd HH:mm:ss";
		// Input is in seconds and is scaled to milliseconds before formatting; this overload fixes
		// the zone to UTC.
		return formatDateAsMilliSec(format, TimeZone.getTimeZone("UTC"), sec*1000L);
	}

	public static String formatDate(final TimeZone timeZone, final long sec) {
		final String format = "yyyy/MM/dd HH:mm:ss";
		return formatDateAsMilliSec(format, timeZone, sec*1000L);
	}

	public static int formatDateInt(final TimeZone timeZone, final long milliSec) {
		final String format = "yyyyMMdd";
		final String formatted = formatDateAsMilliSec(format, timeZone, milliSec);
		// The eight-digit yyyyMMdd text parses to an int that grows with the date, so in a given
		// zone later days compare as larger numbers.
		return Integer.parseInt(formatted);
	}

	/*****************************************************************
	 * 日時フォーマットを行います。
	 * @param format フォーマットパターン 例)yyyy/MM/dd HH:mm:ss
	 * @param milliSec １Jan./1970 00:00:00以降のミリ秒単位の時間
	 * @return フォーマット後の日時文字列
	 *****************************************************************/
	@Deprecated
	public static String formatDateAsMilliSec(final String format, final long milliSec) {
		return formatDateAsMilliSec(format, TimeZone.getTimeZone("UTC"), milliSec);
	}

	public static String formatDateAsMilliSec(final String format, final TimeZone timeZone, final long milliSec) {
		// A new SimpleDateFormat is built on each call, so no formatter instance is shared between
		// calls.
		final SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(timeZone);
		final Date time = new Date(milliSec);
		final String formatValue = sdf.format(time);
		return formatValue;
	}

	/*****************************************************************
	 * 秒単位の時間を時間/分/秒のローカライズ文字列に組み立てます
	 * 0となる単位は出力しません
	 * @param lang 言語
	 * @param seconds 秒単位
	 * @return 文字列
	 *****************************************************************/
	public static String formatSecTime(final Lang lang, final int seconds) {
		int sec = seconds;
		// Example: 3725 seconds gives hour 1; the remaining 125 gives min 2 and sec 5, so the
		// output is 1, 2 and 5, each followed by its localized unit word. Zero or negative input
		// leaves every part at or below zero and returns an empty string.
		final int hour = sec/3600;
		sec = sec-hour*3600;
		final int min = sec/60;
		sec = sec-min*60;
		final StringBuilder sb = new StringBuilder();
			if (hour > 0) {
				sb.append(hour).append(LocalizeHolder.INSTANCE.getText("w_hr"));
			}

			if (min > 0) {
				sb.append(min).append(LocalizeHolder.INSTANCE.getText("w_min"));
			}

			if (sec > 0) {
				sb.append(sec).append(LocalizeHolder.INSTANCE.getText("w_sec"));
			}
		return sb.toString();
	}

	/***************************************************************************************
	 * 指定した時間(ミリ秒)までの差分を時間文字列として取得
	 * @param milliSec ミリ秒
	 * @return 00:00形式での時間文字列。1時間未満の場合はmm:ss、1時間以上の場合はhh:mm:ss
	 *****************************************************************************************/
	public static String formatRestTime(final long milliSec) {
		final long rest = getRestTime(milliSec);
		return formatRestTimeInner(rest);
	}

    static String formatRestTimeInner(final long rest) {
		final String fmt;
		// A deadline at or already past now shows as 00:00 instead of negative digits.
		if (rest <= 0) {
			fmt = "00:00";
		} else {
			// Example: 3725000 ms gives 01:02:05. 65400 ms gives 01:05: the leftover 400 ms is
			// truncated and the hour field is left out below one hour.
			final int hour = (int)(rest/3600000);
			final long remain = rest - (hour*3600000L);
			final int min = (int)(remain/60000);
			final int sec = (int)((remain - (60*min*1000))/1000);

			final StringBuilder sb = new StringBuilder();
			if (hour > 0) {
				sb.append(String.format("%02d:", hour));
			}
			sb.append(String.format("%02d:%02d", min, sec));
			fmt = sb.toString();
		}
		return fmt;
	}

	/***************************************************************************************
	 * 指定した時間(ミリ秒)までの差分を取得
	 * @param milliSec ミリ秒
	 * @return ミリ秒での差分
	 *****************************************************************************************/
	public static long getRestTime(final long milliSec) {
		final long now = System.currentTimeMillis();
		// Positive while the target is in the future, negative once it has passed.
		return milliSec - now;
	}

	/**
	 * 一定日数経過したかどうかを計算する
	 *
	 * @param timeZone タイムゾーン
	 * @param fromMilliSec 比較元
	 * @param toMilliSec 比較先
	 * @param diffDays 比較元の日付に加算する日数
	 * @return true:比較元の日付の0時から指定日数後の時刻に比較先が達している
	 */
	public static boolean isDateChanged(final TimeZone timeZone, final long fromMilliSec, final long toMilliSec, final int diffDays) {
		Calendar fromCalendar = Calendar.getInstance(timeZone);
		fromCalendar.setTimeInMillis(fromMilliSec);

		Calendar toCalendar = Calendar.getInstance(timeZone);
		toCalendar.setTimeInMillis(toMilliSec);

		// Rebuilt from the from-date's year, month and day at midnight in the given zone, so the
		// time of day in fromMilliSec is ignored.
		Calendar checkCalendar = Calendar.getInstance();
		checkCalendar.clear();
		checkCalendar.setTimeZone(timeZone);
		checkCalendar.set(fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		checkCalendar.add(Calendar.DAY_OF_MONTH, diffDays);

		// Example with diffDays 1: for a from time anywhere in a day, the result is true once
		// toMilliSec reaches the next midnight in that zone. With diffDays 0 it is true from the
		// from-day's midnight onward.
		return checkCalendar.before(toCalendar) || checkCalendar.equals(toCalendar);
	}

	/**
	 * Private constructor, because the class holds only static methods.
	 */
	private DatetimeUtils() {
	}
}
