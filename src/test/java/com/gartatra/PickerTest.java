/*
 * Tests DataChooseDialog as started from the editor's start row. Each test builds the dialog from
 * the intent the editor started, idles the main looper so work posted while it opens has run,
 * turns wheels with synthetic touch drags, then reads the title in tv_001 and the result intent.
 * Dates fall in next year so the picker cannot get them right by falling back to the current year.
 */
package com.gartatra;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartatra.dialog.DataChooseDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: DataChooseDialog opens on the editor's start, its wheels turn by touch, and OK answers the editor. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    @Test
    public void pickerOpensOnTheShownStartAndItsWheelsSetTheEditor() {
        // a start in another year and month than today's: the picker must keep both
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // Weekday names indexed by DAY_OF_WEEK minus 1, matching the title's suffix.
        String[] week = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar day = Calendar.getInstance();
        // Next year's January 31, used to work out the weekday the title should show.
        day.set(year, Calendar.JANUARY, 31);
        CalendarActivity editor = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        Intent started = openPicker(editor, year + "-1-31");
        DataChooseDialog picker = Robolectric.buildActivity(DataChooseDialog.class, started).setup().get();
        // Runs the tasks posted on the main looper so the wheels and title are set before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = picker.findViewById(R.id.tv_001);
        // The title is "开始时间 " followed by the start as year年month月day日 and the weekday.
        assertEquals("开始时间 " + year + "年1月31日" + week[day.get(Calendar.DAY_OF_WEEK) - 1], title.getText().toString());

        // one row up on the day wheel (it wraps to the 1st) and on the hour wheel
        drag(picker.findViewById(R.id.wl_day));
        drag(picker.findViewById(R.id.wl_hour));
        // The day wheel wraps from 31 to 1, so the expected weekday is taken from January 1.
        day.set(Calendar.DATE, 1);
        assertEquals("开始时间 " + year + "年1月1日" + week[day.get(Calendar.DAY_OF_WEEK) - 1], title.getText().toString());

        picker.findViewById(R.id.tv_ok).performClick();
        Intent answer = shadowOf(picker).getResultIntent();
        // The hour wheel moved from 10 to 11. The day comes back in "yyyy-M-dd" form, so the 1st
        // reads "-1-01".
        assertEquals(year + "-1-01 11:00", answer.getStringExtra("day") + " " + answer.getStringExtra("time"));
        // Handing the picker's answer to the editor sets the editor's start day and time fields.
        shadowOf(editor).receiveResult(started, shadowOf(picker).getResultCode(), answer);
        assertEquals(year + "-1-01 11:00", ((TextView) editor.findViewById(R.id.tv_start_day)).getText() + " "
                + ((TextView) editor.findViewById(R.id.tv_start_time)).getText());
    }

    @Test
    public void turningTheMonthKeepsTheDayWithinTheNewMonth() {
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        Calendar day = Calendar.getInstance();
        day.set(year, Calendar.APRIL, 30);
        CalendarActivity editor = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        // The start is March 31. Turning the month wheel up once gives April, which has only 30
        // days, so the day drops to 30.
        DataChooseDialog picker = Robolectric.buildActivity(DataChooseDialog.class, openPicker(editor, year + "-3-31")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        drag(picker.findViewById(R.id.wl_month));
        assertEquals("开始时间 " + year + "年4月30日" + new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"}
                [day.get(Calendar.DAY_OF_WEEK) - 1], ((TextView) picker.findViewById(R.id.tv_001)).getText().toString());
        ViewGroup days = picker.findViewById(R.id.wl_day);
        StringBuilder shown = new StringBuilder();
        // The day wheel shows five rows centred on 30; they wrap within April's 30 days, giving
        // 28, 29, 30, 1, 2.
        for (int i = 0; i < days.getChildCount(); i++) {
            shown.append(((TextView) days.getChildAt(i)).getText());
        }
        assertEquals("28日29日30日1日2日", shown.toString());
        picker.findViewById(R.id.tv_ok).performClick();
        assertEquals(year + "-4-30", shadowOf(picker).getResultIntent().getStringExtra("day"));
    }

    /** Sets the editor's start to day 10:00, as the picker answers, and taps the start row again. */
    private static Intent openPicker(CalendarActivity editor, String day) {
        // The first tap and answer set the editor's start; the second tap opens the picker on that
        // start.
        editor.findViewById(R.id.ll_start).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("day", day).putExtra("time", "10:00"));
        editor.findViewById(R.id.ll_start).performClick();
        return shadowOf(editor).getNextStartedActivity();
    }

    /** Drags the wheel up by a little more than one of its five rows. */
    private static void drag(View wheel) {
        // Drags from the wheel's centre, moving up by a fifth of its height plus 2 pixels, with
        // the down, move and up events 50 ms apart.
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - wheel.getHeight() / 5f - 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - wheel.getHeight() / 5f - 2, 0));
    }
}
