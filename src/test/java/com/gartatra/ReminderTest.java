/*
 * Drives the event editor the way a user would, then checks that saving schedules the reminder and
 * that firing it posts a notification. Each picker row is answered by `answer`, which hands back a
 * prepared result for the activity the row's click started. The test then inspects Robolectric's
 * AlarmManager shadow for the single repeating alarm. It sends the alarm's PendingIntent, runs the
 * main looper, and reads the posted notification.
 */
package com.gartatra;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.gartatra.receiver.AlarmReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: saving an event sets its alarm (Reminder); the alarm shows the event as a notification (AlarmReceiver). */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    @After
    public void tearDown() throws Exception {
        // Closes and clears DatabaseHelper's shared helper, so the next test's fresh application
        // opens its own database.
        TestSupport.resetDatabase();
    }

    @Test
    public void savedEventsAlarmShowsItsTitle() throws Exception {
        // a start on the half hour, 2.5 to 3 hours from now (tomorrow near midnight)
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MINUTE, 180);
        // Whole-half-hour rounding: for example, 14:47 plus 180 minutes is 17:47, and 47 / 30 * 30
        // = 30 gives 17:30. The start therefore lies 150 to 180 minutes ahead, and the
        // two-hour-earlier trigger is still 30 to 60 minutes in the future.
        start.set(Calendar.MINUTE, start.get(Calendar.MINUTE) / 30 * 30);
        // Seconds and milliseconds are cleared because the picker result carries only "HH:mm", so
        // the app's start has none; without this the exact trigger comparison below would fail.
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        CalendarActivity editor = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        ((EditText) editor.findViewById(R.id.et_activityname)).setText("看牙医");
        answer(editor, R.id.ll_start, new Intent().putExtra("day", new SimpleDateFormat("yyyy-M-dd").format(start.getTime()))
                .putExtra("time", new SimpleDateFormat("HH:mm").format(start.getTime())));
        answer(editor, R.id.rl_tixing, new Intent().putExtra("remind_id", 6)); // 2 hours before
        answer(editor, R.id.rl_repeat, new Intent().putExtra("id", 2).putExtra("text", "每周")); // weekly
        editor.findViewById(R.id.btn_done).performClick();

        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The expected trigger time is computed exactly from the start, which holds only because
        // the start was cleared to whole minutes above.
        assertEquals(start.getTimeInMillis() - 2 * AlarmManager.INTERVAL_HOUR, alarm.getTriggerAtMs());
        // A weekly repeat gives an interval of 7 × INTERVAL_DAY.
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Sending the PendingIntent only queues the broadcast; idling the main looper runs
        // AlarmReceiver before the notifications are read.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("看牙医", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /**
     * Clicks a row that starts a picker for a result, then returns RESULT_OK with `result` against
     * the very intent that was started, so the editor's onActivityResult sees the matching
     * request.
     */
    private static void answer(Activity editor, int row, Intent result) {
        editor.findViewById(row).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, result);
    }
}
