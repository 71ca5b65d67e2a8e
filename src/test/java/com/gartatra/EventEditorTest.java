/*
 * Drives CalendarActivity, the event editor, under Robolectric and reads what it saved straight
 * from the ORMLite tables. Helpers stand in for the other screens: open builds the editor either
 * new or with an "event" bundle for editing, answer returns a day and time as the date picker
 * would, and choose runs the ListActivity the editor starts and hands its result back. Each tap
 * that starts a screen is followed by getNextStartedActivity, which takes that intent off
 * Robolectric's list of started intents.
 */
package com.gartatra;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartatra.activity.ListActivity;
import com.gartatra.db.DatabaseHelper;
import com.gartatra.dbbean.Events;
import com.gartatra.dbbean.Remind;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2, 3, 5: CalendarActivity adds and edits events, refuses bad input, takes repeat and reminder from ListActivity. */
@RunWith(RobolectricTestRunner.class)
public class EventEditorTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    @Test
    public void doneStoresTheScreensEventAndReminder() throws Exception {
        // The new event starts tomorrow at 10:00, set through answer.
        CalendarActivity editor = open(null, "开会", day(1));
        editor.findViewById(R.id.rb_trip).performClick();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, 1);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes the names; the weekly
        // entry names the start's weekday.
        String weekly = "每周(" + new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"}[start.get(Calendar.DAY_OF_WEEK) - 1] + ")";
        // The repeat list opens with entry 1 checked, and position 2 picks the weekly entry.
        ListActivity repeats = choose(editor, R.id.rl_repeat, 1, 2);
        // The monthly and yearly entries carry the start's day and month: a start on March 6 gives
        // "每月(06日)" and "每年(03月06日)". The CJK characters and "|" are literal text to
        // SimpleDateFormat.
        assertEquals("一次性活动|每天|" + weekly + "|每月" + new SimpleDateFormat("(dd日)|每年(MM月dd日)").format(start.getTime()), shown(repeats));
        assertEquals(weekly, text(editor, R.id.tv_repeat));
        // The reminder list opens with entry 4 checked, and position 5 picks "1小时前".
        ListActivity reminders = choose(editor, R.id.rl_tixing, 4, 5);
        assertEquals("无|活动发生时|5分钟前|15分钟前|30分钟前|1小时前|2小时前|1天前|2天前|1周前", shown(reminders));
        assertEquals("1小时前", text(editor, R.id.tv_remind));

        // Toggles all day before saving. The stored row has allDay 1, repeat 2 and reminder 5, and
        // ends at 12:00 on the start day.
        editor.findViewById(R.id.tb_check).performClick(); // all day
        editor.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Events event = rows(Events.class).get(0);
        assertEquals("开会 1 1 2 5 " + day(1) + " 10:00 " + day(1) + " 12:00", event.getTitle() + " " + event.getEvent_type() + " " + event.getAllDay() + " "
                + event.getRepeat_flg() + " " + event.getRemind_type() + " " + event.getStart_day() + " " + event.getStart_time()
                + " " + event.getEnd_day() + " " + event.getEnd_time());
        Remind reminder = rows(Remind.class).get(0);
        // The Remind row points at the event's ID and repeats its reminder type 5 with the start
        // day and time.
        assertEquals(event.getID() + " 5 " + day(1) + " 10:00", reminder.getEvent_id() + " " + reminder.getRemind_type() + " " + reminder.getRemind_date());
    }

    @Test
    public void badInputIsRefusedWithItsToast() throws Exception {
        // An empty title is refused first, with the eventsname toast.
        CalendarActivity editor = open(null, "", day(1));
        editor.findViewById(R.id.btn_done).performClick();
        assertEquals(editor.getString(R.string.eventsname), ShadowToast.getTextOfLatestToast());

        ((EditText) editor.findViewById(R.id.et_activityname)).setText("开会");
        // An end equal to the 10:00 start is refused with time_compare, and the editor stays open.
        answer(editor, R.id.ll_end, day(1), "10:00");
        editor.findViewById(R.id.btn_done).performClick();
        assertEquals(editor.getString(R.string.time_compare), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        // A start 40 days ahead is refused with not_vip. After all three refusals no event row
        // exists.
        answer(editor, R.id.ll_start, day(40), "10:00");
        editor.findViewById(R.id.btn_done).performClick();
        assertEquals(editor.getString(R.string.not_vip), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(Events.class).size());
    }

    @Test
    public void aListedEventOpensForEditingAndDoneUpdatesItsRow() throws Exception {
        MainActivityTest.addEvent(0, day(3), "09:00", "旧活动"); // no reminder: the next one's ID lags its event's
        CalendarActivity editor = open(null, "开会", day(2));
        // Picks the one-time repeat (0) and "15分钟前" (3). The list's first row is the older event,
        // so this one is row 1.
        choose(editor, R.id.rl_repeat, 1, 0);
        choose(editor, R.id.rl_tixing, 4, 3);
        editor.findViewById(R.id.btn_done).performClick();
        Events saved = rows(Events.class).get(1);
        DatabaseHelper.getHelper(editor).getDao(Events.class) // synced since
                .updateRaw("UPDATE tb_events SET sever_flg = 1 WHERE ID = ?", String.valueOf(saved.getID()));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) editor.getSystemService(Context.ALARM_SERVICE));
        // The saved reminder schedules exactly one alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());

        Bundle bundle = new Bundle(); // as CalendarItemOnclickListener builds it
        bundle.putInt("id", saved.getID());
        bundle.putString("title", saved.getTitle());
        bundle.putString("startday", saved.getStart_day());
        bundle.putString("starttime", saved.getStart_time());
        bundle.putString("endday", saved.getEnd_day());
        bundle.putString("endtime", saved.getEnd_time());
        // The "remind" key carries the repeat flag, as in the bundle that MainActivityTest reads
        // from a tapped day's row.
        bundle.putInt("remind", saved.getRepeat_flg());
        CalendarActivity edit = open(bundle, null, null);
        // In edit mode the title reads editActivity. The fields come from the bundle, and the
        // reminder text comes from the stored event.
        assertEquals(edit.getString(R.string.editActivity) + " 开会 " + day(2) + " 10:00 一次性活动 15分钟前", text(edit, R.id.tv_title) + " "
                + text(edit, R.id.et_activityname) + " " + text(edit, R.id.tv_start_day) + " " + text(edit, R.id.tv_start_time) + " "
                + text(edit, R.id.tv_repeat) + " " + text(edit, R.id.tv_remind));
        ((EditText) edit.findViewById(R.id.et_activityname)).setText("开会改");
        // Choosing entry 0, "无", removes the reminder. The same row is updated, so there are still
        // two events, with reminder type 0. The Remind row's remind_time now holds the new title,
        // its delFlg is 0, and no alarm is left.
        choose(edit, R.id.rl_tixing, 3, 0);
        edit.findViewById(R.id.btn_done).performClick();
        Events updated = rows(Events.class).get(1);
        assertEquals(2, rows(Events.class).size());
        assertEquals(saved.getID() + " 开会改 0", updated.getID() + " " + updated.getTitle() + " " + updated.getRemind_type());
        Remind reminder = rows(Remind.class).get(0);
        assertEquals("开会改 0", reminder.getRemind_time() + " " + reminder.getDelFlg());
        assertEquals("no reminder, no alarm", 0, alarms.getScheduledAlarms().size());

        // Opening the editor again and tapping back closes it without a save.
        edit = open(bundle, null, null);
        edit.findViewById(R.id.ll_back).performClick();
        assertTrue(edit.isFinishing());
    }

    /** The editor, with the "event" bundle or new with the title and a start at day 10:00 as the picker answers it. */
    private static CalendarActivity open(Bundle event, String title, String day) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class);
        // The bundle goes in as the "event" extra only when editing; a plain intent makes a new
        // event.
        CalendarActivity editor = Robolectric.buildActivity(CalendarActivity.class, event == null ? intent : intent.putExtra("event", event)).setup().get();
        // A null title means edit mode, so the bundle's fields stay as they are.
        if (title != null) {
            ((EditText) editor.findViewById(R.id.et_activityname)).setText(title);
            answer(editor, R.id.ll_start, day, "10:00");
        }
        return editor;
    }

    /** Taps the row, runs the ListActivity that it starts (checking its checked entry), picks an entry, answers back. */
    private static ListActivity choose(Activity editor, int row, int checked, int position) {
        editor.findViewById(row).performClick();
        Intent started = shadowOf(editor).getNextStartedActivity();
        ListActivity screen = Robolectric.buildActivity(ListActivity.class, started).setup().get();
        ListView list = screen.findViewById(R.id.lv_list);
        // Checks which entry the editor passed as checked before picking another one.
        assertEquals(checked, list.getCheckedItemPosition());
        shadowOf(list).performItemClick(position);
        // Hands the list's result code and intent back to the editor as its activity result.
        shadowOf(editor).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    private static String shown(ListActivity screen) {
        ListView list = screen.findViewById(R.id.lv_list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            texts.add(list.getItemAtPosition(i).toString());
        }
        return String.join("|", texts);
    }

    private static void answer(Activity editor, int row, String day, String time) {
        editor.findViewById(row).performClick();
        // Answers the day/time screen that the tap started with RESULT_OK, putting day and time as
        // extras.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("day", day).putExtra("time", time));
    }

    private static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        // Same "yyyy-M-dd" form the app stores; for example, March 5 gives "2026-3-05".
        return new SimpleDateFormat("yyyy-M-dd").format(c.getTime());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T> List<T> rows(Class<T> type) throws Exception {
        // Returns every row of the type in the order queryForAll gives them; the tests index them
        // in insertion order.
        return DatabaseHelper.getHelper(RuntimeEnvironment.getApplication()).getDao(type).queryForAll();
    }
}
