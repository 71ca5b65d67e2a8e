package com.gartatra;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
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
        String[] week = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar day = Calendar.getInstance();
        day.set(year, Calendar.JANUARY, 31);
        CalendarActivity editor = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        editor.findViewById(R.id.ll_start).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("day", year + "-1-31").putExtra("time", "10:00"));
        editor.findViewById(R.id.ll_start).performClick();
        Intent started = shadowOf(editor).getNextStartedActivity();
        DataChooseDialog picker = Robolectric.buildActivity(DataChooseDialog.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = picker.findViewById(R.id.tv_001);
        assertEquals("开始时间 " + year + "年1月31日" + week[day.get(Calendar.DAY_OF_WEEK) - 1], title.getText().toString());

        // one row up on the day wheel (it wraps to the 1st) and on the hour wheel
        drag(picker.findViewById(R.id.wl_day));
        drag(picker.findViewById(R.id.wl_hour));
        day.set(Calendar.DATE, 1);
        assertEquals("开始时间 " + year + "年1月1日" + week[day.get(Calendar.DAY_OF_WEEK) - 1], title.getText().toString());

        picker.findViewById(R.id.tv_ok).performClick();
        Intent answer = shadowOf(picker).getResultIntent();
        assertEquals(year + "-1-01 11:00", answer.getStringExtra("day") + " " + answer.getStringExtra("time"));
        shadowOf(editor).receiveResult(started, shadowOf(picker).getResultCode(), answer);
        assertEquals(year + "-1-01 11:00", ((TextView) editor.findViewById(R.id.tv_start_day)).getText() + " "
                + ((TextView) editor.findViewById(R.id.tv_start_time)).getText());
    }

    /** Drags the wheel up by a little more than one of its five rows. */
    private static void drag(View wheel) {
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - wheel.getHeight() / 5f - 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - wheel.getHeight() / 5f - 2, 0));
    }
}
