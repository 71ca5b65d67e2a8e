/*
 * Exercises syncing against the local server process that TestSupport starts once per class, using
 * a fresh user id and settings for every test. Each test drives CalendarActivity through `done`
 * (or CheatActivity through its Done view) and waits with TestSupport.waitFor until the activity
 * finishes, since answers come back through the main looper. It then reads rows straight from
 * DatabaseHelper's DAOs. `post` and `get` talk to the server directly, acting as another device or
 * as the test itself. `failedSyncsStillCloseTheEditorsAndKeepTheRows` stops the server and
 * restarts it in `finally`, so later tests can still reach it.
 */
package com.gartatra;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.gartatra.db.DatabaseHelper;
import com.gartatra.dbbean.Events;
import com.gartatra.dbbean.Memo;
import com.gartatra.dbbean.Remind;
import com.gartatra.dbdao.EventsDao;
import com.gartatra.utils.CommonUtil;
import com.gartatra.utils.SharedPreferencesUtils;
import com.gartatra.utils.Upload;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 12-14 against the server stand-in: event sync with voice notes (CalendarActivity.commit),
 * memo sync over https (CheatActivity.upload), the member check (checkvip), and saving while the
 * server is down. Each test is its own user, since the stand-in keeps data for the whole run.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * Base for URLs that the test builds itself: the sync route, the member route and voice
     * download paths.
     */
    private static final String SERVER = "https://www.planner.example/";
    private String uid;

    @BeforeClass
    public static void startServer() throws Exception {
        // Returns at once if this JVM already started the process or something already listens on
        // the port, so running several test classes doesn't start a second one.
        TestSupport.startServer();
    }

    @Before
    public void settings() {
        // nanoTime makes the user id unique, so events and memos kept from earlier tests in the
        // same run never show up in this user's sync answer.
        uid = "sync" + System.nanoTime();
        TestSupport.setting("uid", uid);
        TestSupport.setting("upload", 1);
        // Baseline settings for every test; tests that need other values overwrite them after this
        // runs.
        TestSupport.setting("memberFlg", "0");
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    @Test
    public void savedEventComesBackWithServerIds() throws Exception {
        CalendarActivity activity = done(open(), "开会", CommonUtil.getTomorrow());
        // waitFor keeps idling the main looper, which delivers the sync answer; the editor
        // finishes only after handling it.
        assertTrue(TestSupport.waitFor(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<Events> events = rows(Events.class);
        assertEquals(1, events.size());
        Events event = events.get(0);
        assertEquals("开会", event.getTitle());
        // A new event goes up with no event_id and must come back with one, equal to its sever_id
        // and with sever_flg set to 1.
        assertNotEquals(0, event.getEvent_id());
        assertEquals(event.getEvent_id(), event.getSever_id());
        assertEquals(1, event.getSever_flg());
        List<Remind> reminds = rows(Remind.class);
        assertEquals(1, reminds.size());
        // The reminder shares the event's local ID and now carries the event's new server-side
        // event_id.
        assertEquals(event.getID(), reminds.get(0).getID());
        assertEquals(event.getEvent_id(), reminds.get(0).getEvent_id());
    }

    @Test
    public void otherDevicesEventArrivesAndVoiceNotesGoBothWays() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "gartatra");
        folder.mkdirs();
        // Names are prefixed with the user id; "a" and "c" are this device's notes and "b" is the
        // other device's.
        String mine = uid + "a.amr";
        String theirs = uid + "b.amr";
        byte[] myVoice = "my voice".getBytes("UTF-8");
        Files.write(new File(folder, mine).toPath(), myVoice);
        Files.write(new File(folder, uid + "c.amr").toPath(), myVoice);
        // The other device uploads and syncs first, so its event and file are already on the
        // server when this device syncs.
        byte[] theirVoice = otherDeviceSyncsVoice(theirs);
        // This device holds two voice events recorded earlier.
        new EventsDao(RuntimeEnvironment.getApplication()).add(voiceEvent("我的语音", mine));
        new EventsDao(RuntimeEnvironment.getApplication()).add(voiceEvent("我的语音2", uid + "c.amr"));

        CalendarActivity activity = done(open(), "开会", CommonUtil.getTomorrow());
        assertTrue(TestSupport.waitFor(activity::isFinishing));
        // only the other device's file is fetched, not this device's own ones back
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("TAG")) {
            // If nothing is logged under "TAG", this loop passes without checking anything; the
            // file check further down covers the download itself.
            assertTrue(log.msg, log.msg.endsWith("/gartatra/" + theirs));
        }
        List<Events> events = rows(Events.class);
        // Four rows: this device's two voice events, the new meeting, and the other device's event
        // taken from the sync answer.
        assertEquals(4, events.size());
        Events myRow = null;
        for (Events event : events) {
            if (mine.equals(event.getVoice_name())) {
                myRow = event;
            }
        }
        // The local note needs a server id before its download URL can be built.
        assertTrue(events.toString(), myRow != null && myRow.getSever_id() != 0);
        String myUrl = SERVER + "upload/voice/" + myRow.getSever_id() + "/" + mine;
        // `get` gives null for a non-200 answer, so this keeps waiting until the uploaded bytes
        // can be fetched and match exactly.
        assertTrue(TestSupport.waitFor(() -> Arrays.equals(myVoice, get(myUrl))));
        File downloaded = new File(folder, theirs);
        // The other device's note must end up in this device's folder byte for byte.
        assertTrue(TestSupport.waitFor(() -> downloaded.exists()
                && Arrays.equals(theirVoice, Files.readAllBytes(downloaded.toPath()))));
    }

    @Test
    public void deviceWithoutVoiceNotesGetsTheOtherDevicesVoice() throws Exception {
        String theirs = uid + "b.amr";
        byte[] theirVoice = otherDeviceSyncsVoice(theirs);
        CalendarActivity activity = done(open(), "开会", CommonUtil.getTomorrow());
        assertTrue(TestSupport.waitFor(activity::isFinishing));
        // This test never creates the folder, so the file can only appear where the app itself
        // writes it.
        File downloaded = new File(Environment.getExternalStorageDirectory(), "gartatra/" + theirs);
        assertTrue(TestSupport.waitFor(() -> downloaded.exists()
                && Arrays.equals(theirVoice, Files.readAllBytes(downloaded.toPath()))));
    }

    /** Another device records a voice note, uploads it and syncs its event; gives the note's bytes. */
    private byte[] otherDeviceSyncsVoice(String name) throws Exception {
        byte[] voice = new byte[20000];
        for (int i = 0; i < voice.length; i++) {
            // Bytes cycle through 0 to 250, so a shifted or truncated copy fails the byte-for-byte
            // comparisons.
            voice[i] = (byte) (i % 251);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), voice);
        // The file goes up before the event is synced, so it already exists on the server when
        // this device asks for it.
        Upload.upload(Collections.singletonMap("eventId", "1"), file);
        // The event is sent as the raw form field "json" under this test's user id, so it joins
        // the same user's data that this device's later sync reads back.
        post(SERVER + "synchroInterface/sync", "json", "{\"userId\":\"" + uid + "\",\"json\":{\"events\":["
                + new Gson().toJson(voiceEvent("他的语音", name)) + "]}}");
        return voice;
    }

    @Test
    public void savedMemoComesBackWithServerIds() throws Exception {
        CheatActivity activity = Robolectric.buildActivity(CheatActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.cheatEdt)).setText("买牛奶");
        // Memo syncs over https, like events; the assertions below mirror the event case with
        // memo_id, memo_sever_id and memo_sever_flg.
        activity.findViewById(R.id.doneTv).performClick();
        assertTrue(TestSupport.waitFor(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<Memo> memos = rows(Memo.class);
        assertEquals(1, memos.size());
        assertEquals("买牛奶", memos.get(0).getMemo_title());
        assertNotEquals(0, memos.get(0).getMemo_id());
        assertEquals(memos.get(0).getMemo_id(), memos.get(0).getMemo_sever_id());
        assertEquals(1, memos.get(0).getMemo_sever_flg());
    }

    @Test
    public void memberCheckDecidesWhetherEventsBeyondAMonthSave() throws Exception {
        TestSupport.setting("memberFlg", "1");   // a stale flag: the server's answer decides
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-M-dd");
        // 40L keeps the arithmetic in long: 40 × 24 × 3600 × 1000 = 3,456,000,000 ms, which is
        // more than an int can hold.
        String later = dayFormat.format(new java.util.Date(System.currentTimeMillis() + 40L * 24 * 3600 * 1000));
        CalendarActivity activity = open();
        // Opening the editor starts the member check; waiting until it rewrites the flag to "0"
        // ensures Done is tapped with the server's answer in place.
        assertTrue(TestSupport.waitFor(() -> "0".equals(memberFlg())));
        done(activity, "远期活动", later);
        // A non-member saving an event this far ahead gets the not_vip toast, and the editor
        // closes without writing a row.
        assertEquals(activity.getString(R.string.not_vip), ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.waitFor(activity::isFinishing));
        assertEquals(0, rows(Events.class).size());

        // Marks this user as a member on the server; the next editor's check should then store "1"
        // and let the same event save.
        post(SERVER + "stub/member", "userId", uid);
        activity = open();
        assertTrue(TestSupport.waitFor(() -> "1".equals(memberFlg())));
        done(activity, "远期活动", later);
        assertTrue(TestSupport.waitFor(activity::isFinishing));
        List<Events> events = rows(Events.class);
        assertEquals(1, events.size());
        assertEquals("远期活动", events.get(0).getTitle());
    }

    @Test
    public void failedSyncsStillCloseTheEditorsAndKeepTheRows() throws Exception {
        TestSupport.setting("uid", "");   // the server refuses a sync with no user
        CalendarActivity refused = done(open(), "无用户活动", CommonUtil.getTomorrow());
        assertTrue(TestSupport.waitFor(refused::isFinishing));
        // Even with the sync refused, the row stays in the local database.
        assertEquals("无用户活动", rows(Events.class).get(0).getTitle());

        TestSupport.setting("uid", uid);
        TestSupport.setting("memberFlg", "");   // never checked, and the check gets no answer
        // With the process gone, every later request in this block fails to connect, including the
        // member check.
        TestSupport.stopServer();
        try {
            CalendarActivity editor = done(open(), "离线活动", CommonUtil.getTomorrow());
            assertTrue(TestSupport.waitFor(editor::isFinishing));
            assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
            List<Events> events = rows(Events.class);
            assertEquals(2, events.size());
            // Expected second, after the row kept from the refused sync.
            assertEquals("离线活动", events.get(1).getTitle());

            CheatActivity memo = Robolectric.buildActivity(CheatActivity.class).setup().get();
            ((EditText) memo.findViewById(R.id.cheatEdt)).setText("离线备忘");
            memo.findViewById(R.id.doneTv).performClick();
            assertTrue(TestSupport.waitFor(memo::isFinishing));
            assertEquals(Activity.RESULT_OK, shadowOf(memo).getResultCode());
            assertEquals("离线备忘", rows(Memo.class).get(0).getMemo_title());
        } finally {
            // Restarted in `finally` so that later tests in the class still have a server, even
            // when an assertion above fails.
            TestSupport.startServer();
        }
    }

    private static CalendarActivity open() {
        return Robolectric.buildActivity(CalendarActivity.class).setup().get();
    }

    /** Picks day 10:00 as the start (as DataChooseDialog answers), types the title and taps Done. */
    private static CalendarActivity done(CalendarActivity activity, String title, String day) {
        // Clicking the start row opens a picker for a result; answering that started intent stands
        // in for the user's choice.
        activity.findViewById(R.id.ll_start).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("day", day).putExtra("time", "10:00"));
        ((EditText) activity.findViewById(R.id.et_activityname)).setText(title);
        // Returns right after tapping Done without waiting; each caller waits for the activity to
        // finish.
        activity.findViewById(R.id.btn_done).performClick();
        return activity;
    }

    private static Events voiceEvent(String title, String voiceName) {
        String day = CommonUtil.getTomorrow();
        Events event = new Events();
        event.setTitle(title);
        event.setVoice_flg(1);
        event.setVoice_name(voiceName);
        event.setStart_day(day);
        event.setEnd_day(day);
        event.setStart_time("09:00");
        event.setEnd_time("09:30");
        // CommonUtil.timeInMillis gives a string: the start is stored parsed to a long, while the
        // end takes the string as it is.
        event.setStart(Long.parseLong(CommonUtil.timeInMillis(day + " 09:00")));
        event.setEnd(CommonUtil.timeInMillis(day + " 09:30"));
        return event;
    }

    private static <T> List<T> rows(Class<T> type) throws Exception {
        // Reads every row of the table through the shared helper, bypassing the app's screens.
        return DatabaseHelper.getHelper(RuntimeEnvironment.getApplication()).getDao(type).queryForAll();
    }

    private static String memberFlg() {
        // Falls back to "" when the flag was never stored.
        return SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), "memberFlg", "").toString();
    }

    /** What another device or a test sends the stand-in, through the JVM's proxy settings. */
    private static void post(String url, String field, String value) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // A single form field; only the value is URL-encoded, so field names must already be
            // plain.
            out.write((field + "=" + URLEncoder.encode(value, "UTF-8")).getBytes("UTF-8"));
        }
        // Reading the response code sends the request; the input stream is closed afterwards to
        // finish the exchange.
        assertEquals(200, connection.getResponseCode());
        connection.getInputStream().close();
    }

    private static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Answers null instead of throwing for a missing file, so waitFor treats "not uploaded
        // yet" as a false condition.
        if (connection.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
