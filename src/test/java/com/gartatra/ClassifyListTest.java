/*
 * Checks the main screen's per-type list under Robolectric. Each test stores events through
 * MainActivityTest.addEvent, builds a fresh MainActivity so it reads them, then checks the type
 * buttons' counts and the rows the ListView's adapter builds for the opened type. The @After hook
 * resets the database, so each test's counts start from its own rows. After the settings are
 * changed through TestSupport.setting, the test builds a new MainActivity before it checks
 * anything.
 */
package com.gartatra;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartatra.dbbean.Events;
import com.gartatra.db.DatabaseHelper;
import com.gartatra.utils.CommonUtil;
import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static com.gartatra.MainActivityTest.addEvent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8, the list by type: counts on the buttons, a type's list with date headers and placeholder
 * rows for today, tomorrow and the day after, and back; the settings that filter it.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassifyListTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    /**
     * Finds a TextView under row by id and returns its text; the cast throws if the id names some
     * other kind of view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void typeListShowsEventsWithDateHeadersAndPlaceholders() {
        // Tomorrow's event is stored before today's, so the today-first order asserted below must
        // come from the list itself and not from insertion order.
        addEvent(0, CommonUtil.getTomorrow(), "15:00", "写报告");
        addEvent(0, CommonUtil.getToday(), "23:00", "开会");
        addEvent(1, CommonUtil.getToday(), "23:00", "订票");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Type 0 holds two events and type 1 holds one, which gives "(2件)" and "(1件)" on the first
        // two buttons.
        assertEquals("工作(2件)", text(activity.getWindow().getDecorView(), R.id.type_group1));
        assertEquals("行程(1件)", text(activity.getWindow().getDecorView(), R.id.type_group2));

        // button1 opens type 0's list and hides the body that holds the buttons; the opened list
        // repeats the count in type_group.
        activity.findViewById(R.id.button1).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.main_type_linear_body).getVisibility());
        assertEquals("工作(2件)", text(activity.getWindow().getDecorView(), R.id.type_group));
        ListView list = activity.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        // Three rows: one for today's event, one for tomorrow's, and one placeholder for the day
        // after, which has no event.
        assertEquals(3, adapter.getCount());
        View today = adapter.getView(0, null, list);
        // The content text ends in two spaces as the row is built. The time range ends at 23:30
        // because addEvent stores that end for every event.
        assertEquals("开会  ", text(today, R.id.type_event_content));
        assertEquals("23:00-23:30", text(today, R.id.type_event_starttime));
        assertEquals("今天", text(today, R.id.textView26));
        View tomorrow = adapter.getView(1, null, list);
        assertEquals("写报告  ", text(tomorrow, R.id.type_event_content));
        assertEquals("明天", text(tomorrow, R.id.textView26));
        View placeholder = adapter.getView(2, null, list);
        assertEquals("无活动  ", text(placeholder, R.id.type_event_content));
        // The placeholder row has an empty time but still carries its day header.
        assertEquals("", text(placeholder, R.id.type_event_starttime));
        assertEquals("后天", text(placeholder, R.id.textView26));

        // show_linear_up goes back: the buttons' body is shown again and the list container is
        // hidden.
        activity.findViewById(R.id.show_linear_up).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_type_linear_body).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_list).getVisibility());
    }

    @Test
    public void doneAndPastEventsShowOnlyWhenTheSettingsAskForThem() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Builds yesterday's date as year-month-day without zero padding. One is added to
        // Calendar.MONTH because it counts from 0, so March 5 gives "2026-3-5".
        addEvent(2, yesterday.get(Calendar.YEAR) + "-" + (yesterday.get(Calendar.MONTH) + 1) + "-" + yesterday.get(Calendar.DATE), "08:00", "跑步");
        int done = addEvent(2, CommonUtil.getToday(), "23:00", "洗衣");
        Dao<Events, Integer> dao = DatabaseHelper.getHelper(RuntimeEnvironment.getApplication()).getDao(Events.class);
        // Marks today's event done with raw SQL, using the ID that addEvent returned.
        dao.updateRaw("UPDATE tb_events SET done_flg = 1 WHERE ID = ?", String.valueOf(done));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Under the default settings neither the past event nor the done one is counted.
        assertEquals("生活(0件)", text(activity.getWindow().getDecorView(), R.id.type_group3));

        // Both settings are turned on and a new activity is built, so its count of type 2 now
        // takes in both events.
        TestSupport.setting("eventend", 1);
        TestSupport.setting("expire", 1);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("生活(2件)", text(activity.getWindow().getDecorView(), R.id.type_group3));
        activity.findViewById(R.id.button3).performClick();
        ListView list = activity.findViewById(R.id.listView);
        // Row 0 holds yesterday's past event, so the done event is row 1. Its rl_line view is
        // visible.
        View doneRow = list.getAdapter().getView(1, null, list);
        assertEquals("洗衣  ", text(doneRow, R.id.type_event_content));
        assertEquals(View.VISIBLE, doneRow.findViewById(R.id.rl_line).getVisibility());
    }

    @Test
    public void placeholderRowsTakeTheirGroupsIconOncePerDay() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No events at all, so the life list's first row is a placeholder.
        assertEquals(R.mipmap.icon2, icon(activity, R.id.button3, 0));   // life, no events
        addEvent(2, CommonUtil.getToday(), "23:00", "洗衣");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.mipmap.icon1, icon(activity, R.id.button2, 0));   // trip, no events
        // Row 0 now holds today's event, so row 1 is tomorrow's placeholder, and it still uses the
        // life icon.
        assertEquals(R.mipmap.icon2, icon(activity, R.id.button3, 1));   // life, none tomorrow

        // the list's view is made again: still one placeholder a day
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Detaching and attaching the fragment makes its view again. commitNow runs each
        // transaction at once, so the click below reaches the new view.
        Fragment list = fragments.findFragmentById(R.id.fl_classify);
        fragments.beginTransaction().detach(list).commitNow();
        fragments.beginTransaction().attach(list).commitNow();
        activity.findViewById(R.id.button1).performClick();
        // Type 0 has no events here, so three rows means exactly one placeholder for each of the
        // three days, with none doubled by the rebuilt view.
        assertEquals(3, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
    }

    /**
     * Opens a type's list by its button, builds the row view at row, and returns the resource id
     * that the row's iv_type drawable was created from, as Robolectric's shadow records it.
     */
    private static int icon(MainActivity activity, int button, int row) {
        activity.findViewById(button).performClick();
        ListView list = activity.findViewById(R.id.listView);
        View view = list.getAdapter().getView(row, null, list);
        return shadowOf(((ImageView) view.findViewById(R.id.iv_type)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aVoiceNoteWhoseFileIsMissingIsListedAsText() throws Exception {
        // The title is empty, then raw SQL marks the row as a voice note whose file name does not
        // exist on disk.
        int id = addEvent(0, CommonUtil.getToday(), "23:00", "");
        DatabaseHelper.getHelper(RuntimeEnvironment.getApplication()).getDao(Events.class)
                .updateRaw("UPDATE tb_events SET voice_flg = 1, voice_name = 'lost.amr' WHERE ID = ?", String.valueOf(id));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.button1).performClick();
        ListView list = activity.findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list);
        // The row shows the event_viove string in place of the empty title.
        assertEquals(activity.getString(R.string.event_viove), text(row, R.id.type_event_content));
    }
}
