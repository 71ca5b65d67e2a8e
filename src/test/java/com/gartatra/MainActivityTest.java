/*
 * Tests MainActivity: the start screen, picking a day on the month grid, and opening a memo from
 * the memo list. The static addEvent is shared by ClassifyListTest and EventEditorTest. It writes
 * an Events row through EventsDao with the given type, day, start time and title, ends it at 23:30
 * the same day, sets repeat_flg to 2, and returns the value of add, which the tests use as the
 * row's ID.
 */
package com.gartatra;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartatra.dbbean.Events;
import com.gartatra.dbbean.Memo;
import com.gartatra.dbdao.EventsDao;
import com.gartatra.dbdao.MemoDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1, the start, and job 9, the month calendar and its day list; the memo list's way to a memo.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    static int addEvent(int type, String day, String time, String title) {
        Events events = new Events();
        events.setEvent_type(type);
        events.setTitle(title);
        events.setStart_day(day);
        events.setEnd_day(day);
        events.setStart_time(time);
        events.setEnd_time("23:30");
        // The day must be in a form that timeInMillis parses. The start is stored as a long, while
        // the end keeps the string timeInMillis returns.
        events.setStart(Long.parseLong(com.gartatra.utils.CommonUtil.timeInMillis(day + " " + time)));
        events.setEnd(com.gartatra.utils.CommonUtil.timeInMillis(day + " 23:30"));
        events.setRepeat_flg(2);
        return new EventsDao(RuntimeEnvironment.getApplication()).add(events);
    }

    @Test
    public void startShowsMonthTypeButtonsAndAddControls() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Calendar now = Calendar.getInstance();
        // The month title is year年month月, with one added to the zero-based Calendar.MONTH.
        assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月",
                ((TextView) activity.findViewById(R.id.tv_month)).getText().toString());
        assertEquals("工作(0件)", ((TextView) activity.findViewById(R.id.type_group1)).getText().toString());
        assertEquals("行程(0件)", ((TextView) activity.findViewById(R.id.type_group2)).getText().toString());
        assertEquals("生活(0件)", ((TextView) activity.findViewById(R.id.type_group3)).getText().toString());

        activity.findViewById(R.id.btn_add_event).performClick();
        // Each add button starts its editor; reading the next started intent after each click
        // keeps the two apart.
        assertEquals(CalendarActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_add_memo).performClick();
        assertEquals(CheatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingADayHighlightsItAndListsItsEventsWhichOpenForEditing() {
        Calendar now = Calendar.getInstance();
        // The first and second of the current month, in the unpadded month form the app stores.
        String first = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-01";
        String second = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-02";
        addEvent(0, first, "09:00", "开会");
        int tripId = addEvent(1, first, "14:30", "出差");
        addEvent(2, second, "10:00", "买菜");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridview);
        // The test takes this index as the grid cell of the month's first day: the two events
        // stored on the first are what the day list then shows.
        int position = FragmentCalendar.calV.getStartPositon();
        View cell = grid.getChildAt(position);
        grid.performItemClick(cell, position, position);

        // The highlight colour is read from the calendar_clike_bj drawable and compared with the
        // tapped cell's background colour.
        int highlight = ((GradientDrawable) activity.getDrawable(R.drawable.calendar_clike_bj)).getColor().getDefaultColor();
        assertEquals(highlight, ((GradientDrawable) cell.getBackground()).getColor().getDefaultColor());
        RecyclerView list = activity.findViewById(R.id.rv_todo);
        assertEquals(2, list.getAdapter().getItemCount());
        // Measuring and laying out the RecyclerView makes it create its row views; without this
        // step getChildAt would have no rows to return.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // Row 1 is the 14:30 trip, which comes after the 09:00 meeting.
        View row = list.getChildAt(1);
        assertEquals("出差", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("14:30", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());

        row.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Bundle bundle = intent.getBundleExtra("event");
        assertEquals(tripId, bundle.getInt("id"));
        // "remind" holds the repeat flag, which addEvent sets to 2.
        assertEquals(2, bundle.getInt("remind"));
        CalendarActivity editor = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
        assertEquals("出差", ((TextView) editor.findViewById(R.id.et_activityname)).getText().toString());

        // the next day takes the highlight and the list
        grid.performItemClick(grid.getChildAt(position + 1), position + 1, position + 1);
        // The first cell loses the highlight, and the list now shows the single event on the
        // second.
        assertNotEquals(highlight, ((GradientDrawable) cell.getBackground()).getColor().getDefaultColor());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void memoListOpensAMemoForEditing() {
        Memo memo = new Memo();
        memo.setMemo_title("带伞");
        // The test later reads memo.getID(), so it relies on add filling in the memo's ID.
        new MemoDao(RuntimeEnvironment.getApplication()).add(memo);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView memos = activity.findViewById(R.id.lv_memo);
        assertEquals("带伞", memos.getAdapter().getItem(0));

        // The click passes a null view, so the memo is opened by position alone.
        memos.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The memo's ID travels as a string under "memoId" in the "memo" bundle.
        assertEquals(String.valueOf(memo.getID()), intent.getBundleExtra("memo").getString("memoId"));
        CheatActivity editor = Robolectric.buildActivity(CheatActivity.class, intent).setup().get();
        assertEquals("带伞", ((TextView) editor.findViewById(R.id.cheatEdt)).getText().toString());
    }
}
