/*
 * Records a voice note in the event editor and follows it from the editor to saving and then to
 * MainActivity's list. A media-info provider logs every DataSource that MediaPlayer opens and
 * gives each a 3000 ms duration. The recording is held for three seconds of shadow clock, then
 * played until the looper passes that duration, saved, and read back from the database. Finally
 * the main screen's list is expected to show the note's player row with the same length.
 */
package com.gartatra;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartatra.db.DatabaseHelper;
import com.gartatra.dbbean.Events;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 7: a note recorded with AudioRecorderButton (Robolectric's MediaRecorder and MediaPlayer stand in for the
 * device) shows as a player in the editor, plays through MediaManager, is saved, and is listed with its player.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    @Test
    @Config(qualifiers = "h1500dp") // the month calendar above leaves the list no room on a short screen
    public void recordedNoteShowsPlaysSavesAndIsListed() throws Exception {
        List<DataSource> played = new ArrayList<>();
        // Every source the app plays is collected here, so the saved file can later be compared
        // with what was actually played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // MediaInfo(3000, 0): a 3000 ms duration with no preparation delay, so playback
            // completes once the main looper has run 3 seconds.
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });
        ActivityController<CalendarActivity> controller = Robolectric.buildActivity(CalendarActivity.class).setup();
        CalendarActivity editor = controller.get();
        // Tomorrow is computed as now plus 24 hours, formatted "yyyy-M-dd" like the picker's day
        // extra.
        String tomorrow = new SimpleDateFormat("yyyy-M-dd").format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
        editor.findViewById(R.id.ll_start).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("day", tomorrow).putExtra("time", "10:00"));

        editor.findViewById(R.id.btn_mac).performClick();
        View talk = editor.findViewById(R.id.btn_talk);
        long t = SystemClock.uptimeMillis();
        // The button is pressed at t; the clock is then advanced 3 seconds and the release is
        // stamped t + 3000, so both the clock and the event times show three seconds held.
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rl_player).getVisibility());
        assertEquals("3″", ((TextView) editor.findViewById(R.id.tv_time)).getText().toString());

        editor.findViewById(R.id.rl_player).performClick();
        View anim = editor.findViewById(R.id.id_recorder_anim);
        assertTrue(anim.getBackground() instanceof AnimationDrawable);
        // Four seconds is past the 3000 ms duration, so completion runs and the animation
        // background is replaced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse("played to its end", anim.getBackground() instanceof AnimationDrawable);

        editor.findViewById(R.id.btn_done).performClick();
        controller.destroy();
        Events event = DatabaseHelper.getHelper(editor).getDao(Events.class).queryForAll().get(0);
        assertEquals(1, event.getVoice_flg());
        // No title was typed, so the saved event is expected to carry the event_viove string as
        // its title.
        assertEquals(editor.getString(R.string.event_viove), event.getTitle());
        File file = new File(Environment.getExternalStorageDirectory(), "gartatra/" + event.getVoice_name());
        // The first source played is the saved file's absolute path, tying the editor's player to
        // the file that was kept.
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), played.get(0));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button1).performClick();
        // Idling lets the list fill after the button's click before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        // rows: today's placeholder, the note (tomorrow), the day after's placeholder
        View row = ((ViewGroup) main.findViewById(R.id.listView)).getChildAt(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_player).getVisibility());
        assertEquals("3″", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
    }
}
