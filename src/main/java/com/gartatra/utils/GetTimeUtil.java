package com.gartatra.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date texts for the date and time picker (DataChooseDialog) and the editor's wheel data.
 */
public class GetTimeUtil {
    /**
     * The number of days in the month of date.
     */
    public static int getDaysOfMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Millis to "yyyy-M-d".
     */
    public static String getYMDTime(long time) {
        return new SimpleDateFormat("yyyy-M-d").format(new Date(time));
    }

    /**
     * Millis to "MM月dd日".
     */
    public static String getMDTime(long time) {
        return new SimpleDateFormat("MM月dd日").format(new Date(time));
    }

    /**
     * Millis to the month, "3月", as DataChooseDialog's month entries.
     */
    public static String getMTime(long time) {
        return new SimpleDateFormat("M月").format(new Date(time));
    }

    /**
     * Millis to the day, "5日", as DataChooseDialog's day entries.
     */
    public static String getDTime(long time) {
        return new SimpleDateFormat("d日").format(new Date(time));
    }

    /**
     * The weekday name, "周四", of a "yyyy年M月d日" text.
     */
    public static String dayForWeek(String date) {
        return CommonUtil.getWeekOfDate(String.valueOf(parseYMD(date).getTime()), -1);
    }

    /**
     * A "yyyy年M月d日" text as "yyyy-M-dd".
     */
    public static String changeYMDTime(String date) {
        return new SimpleDateFormat("yyyy-M-dd").format(parseYMD(date));
    }

    /**
     * Parses "yyyy年M月d日"; text that does not parse is a caller's error and is thrown unchecked.
     */
    private static Date parseYMD(String date) {
        try {
            return new SimpleDateFormat("yyyy年M月d日").parse(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Unparseable date \"" + date + "\"", e);
        }
    }
}
