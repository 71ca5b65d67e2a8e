/*
 * Gives the grid column of a month's first day in a week starting on Sunday: DAY_OF_WEEK runs from
 * 1 for Sunday to 7 for Saturday, so subtracting 1 gives 0 to 6.
 */
package com.gartatra.calendar.activity;

import java.util.Calendar;

/**
 * 日历计算
 */
public class SpecialCalendar {

    /**
     * 某月第一天是星期几(0 为星期日), 即月视图前面空出的格数
     */
    public int getWeekdayOfMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, 1);
        return cal.get(Calendar.DAY_OF_WEEK) - 1;
    }
}
