/*
 * Plain JUnit checks of the static date helpers in CommonUtil and GetTimeUtil, with no Robolectric
 * runner and no database. Each assertion passes fixed date text in and compares the exact text
 * out, so none of them depends on today's date.
 */
package com.gartatra;

import com.gartatra.utils.CommonUtil;
import com.gartatra.utils.GetTimeUtil;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The date rules that the editor, the picker and the lists rest on: "yyyy-M-dd" dates, the start
 * rounded to the half hour, an hour later across midnight, weekday names in both languages.
 */
public class DateRulesTest {

    @Test
    public void startRoundsToTheHalfHourAndEndsAnHourLaterAcrossMidnight() {
        // 09:10 rounds up to the next half hour, 09:30.
        assertEquals("2026-3-05 09:30", CommonUtil.formathalf("2026-3-05 09:10"));
        // 23:45 rounds up to midnight, which carries into the next day, month and year at once.
        assertEquals("2027-1-01 00:00", CommonUtil.addZeroTime("2026-12-31 23:45"));
        // One hour is added across the year's end: AlladdTime returns the full date and time,
        // while addTime returns only the time.
        assertEquals("2027-1-01 00:30", CommonUtil.AlladdTime("2026-12-31 23:30"));
        assertEquals("00:30", CommonUtil.addTime("2026-12-31 23:30"));
    }

    @Test
    public void weekdaysInChineseAndJapanese() {
        String thursday = CommonUtil.timeInMillis("2026-3-05");
        // A date with no time gives the same milliseconds as that day at 00:00 written with zero
        // padding.
        assertEquals(CommonUtil.timeInMillis("2026-03-05 00:00"), thursday);
        // A second argument of -1 gives the Chinese weekday form and 1 gives the Japanese form,
        // both for full names and for getday's one-character names.
        assertEquals("周四", CommonUtil.getWeekOfDate(thursday, -1));
        assertEquals("木曜日", CommonUtil.getWeekOfDate(thursday, 1));
        assertEquals("日", CommonUtil.getday("2026-3-08", -1));
        assertEquals("土", CommonUtil.getday("2026-3-07", 1));
        assertEquals("周四", GetTimeUtil.dayForWeek("2026年3月5日"));
    }

    @Test
    public void dateTextsConvertBetweenTheForms() throws Exception {
        // Converting to "yyyy-M-dd" drops the month's leading zero but keeps the day's.
        assertEquals("2026-3-05", CommonUtil.StringPattern("2026-03-05", "yyyy-MM-dd", "yyyy-M-dd"));
        assertArrayEquals(new String[]{"(05日)", "(03月05日)"}, CommonUtil.interceptmd("2026-3-05"));
        assertEquals("2026-3-05", GetTimeUtil.changeYMDTime("2026年3月5日"));
        // Milliseconds from timeInMillis feed the GetTimeUtil readers. getYMDTime pads neither
        // month nor day, while stampToDate pads both.
        long millis = Long.parseLong(CommonUtil.timeInMillis("2026-3-05 10:30"));
        assertEquals("3月", GetTimeUtil.getMTime(millis));
        assertEquals("5日", GetTimeUtil.getDTime(millis));
        assertEquals("2026-3-5", GetTimeUtil.getYMDTime(millis));
        assertEquals("2026-03-05 10:30", CommonUtil.stampToDate(millis));
    }
}
