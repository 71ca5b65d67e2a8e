package com.gartatra.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;

/**
 * Date and time helpers. Dates are written "yyyy-M-dd" (as start_day is stored) and read in
 * either form, "2026-3-05" or "2026-03-05"; times are "HH:mm".
 */
public class CommonUtil {
    private static final String DAY = "yyyy-M-dd";
    private static final String DAY_TIME = "yyyy-M-dd HH:mm";
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private static final String[] JP_WEEK = {"日曜日", "月曜日", "火曜日", "水曜日", "木曜日", "金曜日", "土曜日"};
    private static final String[] DAY_SIGN = {"日", "一", "二", "三", "四", "五", "六"};
    private static final String[] JP_DAY_SIGN = {"日", "月", "火", "水", "木", "金", "土"};
    // The modified Julian day of 1970-01-01 (epoch day 0).
    private static final long MJD_EPOCH = 40587;

    /**
     * Today, "yyyy-M-dd".
     */
    public static String getToday() {
        return dayAfter(0);
    }

    /**
     * Tomorrow, "yyyy-M-dd".
     */
    public static String getTomorrow() {
        return dayAfter(1);
    }

    /**
     * The day after tomorrow, "yyyy-M-dd".
     */
    public static String getTomorrowTom() {
        return dayAfter(2);
    }

    /**
     * Now, "yyyy-MM-dd HH:mm".
     */
    public static String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /**
     * Today at 00:00, in millis.
     */
    public static long getTimesmorning() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * The millis, as text, of a "date HH:mm" text or of a date alone (its 00:00).
     */
    public static String timeInMillis(String time) {
        return String.valueOf(parseDateOrDateTime(time).getTime());
    }

    /**
     * Millis to "yyyy-MM-dd HH:mm".
     */
    public static String stampToDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    /**
     * A "date HH:mm" text moved to the next full hour, "yyyy-M-dd HH:mm".
     */
    public static String addZeroTime(String time) {
        Calendar c = calendarOf(time);
        c.set(Calendar.MINUTE, 0);
        c.add(Calendar.HOUR_OF_DAY, 1);
        return format(DAY_TIME, c);
    }

    /**
     * A "date HH:mm" text moved to its hour's :30, "yyyy-M-dd HH:mm".
     */
    public static String formathalf(String time) {
        Calendar c = calendarOf(time);
        c.set(Calendar.MINUTE, 30);
        return format(DAY_TIME, c);
    }

    /**
     * The time an hour after a "date HH:mm" text, "HH:mm".
     */
    public static String addTime(String time) {
        Calendar c = calendarOf(time);
        c.add(Calendar.HOUR_OF_DAY, 1);
        return format("HH:mm", c);
    }

    /**
     * The "date HH:mm" an hour after a "date HH:mm" text, across midnight, "yyyy-M-dd HH:mm".
     */
    public static String AlladdTime(String time) {
        Calendar c = calendarOf(time);
        c.add(Calendar.HOUR_OF_DAY, 1);
        return format(DAY_TIME, c);
    }

    /**
     * Millis a month after now. Declares ParseException, which its call site catches.
     */
    public static long addMonth() throws ParseException {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, 1);
        return c.getTimeInMillis();
    }

    /**
     * Millis a month before now. Declares ParseException, which its call site catches.
     */
    public static long subtractMonth() throws ParseException {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        return c.getTimeInMillis();
    }

    /**
     * A date's {"(dd日)", "(MM月dd日)"}.
     */
    public static String[] interceptmd(String date) {
        Date d = parse("yyyy-MM-dd", date);
        return new String[]{new SimpleDateFormat("(dd日)").format(d), new SimpleDateFormat("(MM月dd日)").format(d)};
    }

    /**
     * The weekday of a millis text: "周四", or with language 1 "木曜日".
     */
    public static String getWeekOfDate(String time, int language) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Long.parseLong(time));
        int i = c.get(Calendar.DAY_OF_WEEK) - 1;
        return language == 1 ? JP_WEEK[i] : WEEK[i];
    }

    /**
     * The weekday of a date as one sign: 日一二三四五六, or with language 1 日月火水木金土.
     */
    public static String getday(String date, int language) {
        Calendar c = Calendar.getInstance();
        c.setTime(parse("yyyy-MM-dd", date));
        int i = c.get(Calendar.DAY_OF_WEEK) - 1;
        return language == 1 ? JP_DAY_SIGN[i] : DAY_SIGN[i];
    }

    /**
     * A date text read with oldPattern and written with newPattern.
     */
    public static String StringPattern(String date, String oldPattern, String newPattern) {
        return new SimpleDateFormat(newPattern).format(parse(oldPattern, date));
    }

    /**
     * "am" before 12:00, else "pm", of an "HH:mm" text.
     */
    public static String timeAMPM(String time) {
        return Integer.parseInt(time.split(":")[0]) < 12 ? "am" : "pm";
    }

    /**
     * The modified Julian day of a date (month 1 to 12).
     */
    public static long GetMJd(long year, long month, long day) {
        return LocalDate.of((int) year, (int) month, (int) day).toEpochDay() + MJD_EPOCH;
    }

    /**
     * The date of a modified Julian day text, "yyyy-M-dd".
     */
    public static String GetDateTimeByMJD(String mjd) {
        return LocalDate.ofEpochDay(Long.parseLong(mjd) - MJD_EPOCH).format(DateTimeFormatter.ofPattern(DAY));
    }

    /**
     * Minutes since midnight, as text, to "HH:mm".
     */
    public static String getHourMinute(String minutes) {
        int m = Integer.parseInt(minutes);
        return String.format("%02d:%02d", m / 60, m % 60);
    }

    private static String dayAfter(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return format(DAY, c);
    }

    private static Date parseDateOrDateTime(String time) {
        return time.contains(" ") ? parse("yyyy-MM-dd HH:mm", time) : parse("yyyy-MM-dd", time);
    }

    private static Calendar calendarOf(String time) {
        Calendar c = Calendar.getInstance();
        c.setTime(parse("yyyy-MM-dd HH:mm", time));
        return c;
    }

    private static String format(String pattern, Calendar c) {
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    /**
     * Parses text with pattern; one-digit months and days are read too. Text that does not
     * parse is a caller's error and is thrown unchecked.
     */
    private static Date parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Unparseable date \"" + text + "\" for " + pattern, e);
        }
    }
}
