/*
 * Lets the user create a new calendar activity or edit an existing one, then saves it to the local
 * ORMLite tables, schedules its reminder alarm and can sync everything with the server. onCreate
 * builds the views, opens the Events and Remind DAOs and calls initData. initData fills the form
 * either from defaults or from the "event" bundle plus the stored rows, and fills the date-wheel
 * arrays on a background thread. Pickers and list screens return through onActivityResult, which
 * updates the shared form fields (endtext, repeat_flag, ware_flag). The done button validates the
 * form, inserts or updates the rows, sets the alarm, and then either finishes at once or runs
 * commit(), which uploads all rows and replaces the local tables with the server's copy.
 */
package com.gartatra;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.j256.ormlite.dao.Dao;
import com.gartatra.activity.ListActivity;
import com.gartatra.audio.AudioRecorderButton;
import com.gartatra.audio.MediaManager;
import com.gartatra.audio.Recorder;
import com.gartatra.base.BaseVolleyActivity;
import com.gartatra.bean.Synchronize;
import com.gartatra.bean.VipBean;
import com.gartatra.db.DatabaseHelper;
import com.gartatra.dbbean.Events;
import com.gartatra.dbbean.Remind;
import com.gartatra.dbdao.EventsDao;
import com.gartatra.dbdao.RemindDao;
import com.gartatra.dialog.DataChooseDialog;
import com.gartatra.receiver.AlarmReceiver;
import com.gartatra.receiver.Reminder;
import com.gartatra.utils.ColorUtil;
import com.gartatra.utils.CommonUtil;
import com.gartatra.utils.GetTimeUtil;
import com.gartatra.utils.ProgressDialogUtil;
import com.gartatra.utils.SharedPreferencesUtils;
import com.gartatra.utils.Upload;
import com.gartatra.utils.downloadTask;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加和修改活动时使用
 */
public class CalendarActivity extends BaseVolleyActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private Button btn_done;
    private TextView textStartTime, textEndTime, textStartDate, textEndDate, tv_title;
    private EditText editTextName;
    /**
     * Rebuilt by addEvent and updEvent on every save, so its earlier contents are never reused.
     */
    private Events events;
    private Dao<Events, Integer> eventsDao;
    private DatabaseHelper helper;
    private Remind remind;
    private Dao<Remind, Integer> remindDao;
    //活动ID
    private int eventId = -1;
    //活动内容
    private String eventTitle = "";
    //开始日期
    private String eventStartDate = "";
    //开始时间
    private String eventStartTime = "";
    //结束时间
    private String eventEndTime = "";
    //是否做完标志
    private int done_flg;
    //是否删除标志
    private int del_flg;
    //数据库自增长ID
    private int eventAutoID;
    /**
     * Local row ID of the event; used as the request code for alarms. It stays 0 for a new event
     * until addEvent sets it to the inserted row's ID.
     */
    private int id;
    //備忘服务器flg
    private int server_flg;
    //備忘服务器id
    private int server_id;
    //提醒方式
    private int ware_flag = 4;
    //重复方式
    private int repeat_flag = 1;
    //提醒ID
    private int remindID;
    /**
     * Read from the "remind" preference in onCreate; it is static, so every instance of this
     * screen shares one value.
     */
    private static int remindFlg;
    private static String repeatFlg = "";
    private static int REMIND_REQUEST_CODE = 90010;
    private TextView tv_repeat, tv_ware;
    /**
     * Indexed by ware_flag: index 0 means no reminder and indexes 1 to 9 are the lead times. A
     * stored remind_type outside 0..9 would overflow this array.
     */
    private static String[] arrayRemind = {"无", "活动发生时", "5分钟前", "15分钟前", "30分钟前", "1小时前", "2小时前", "1天前", "2天前", "1周前"};
    private RadioGroup rg;
    private RadioButton rb_work, rb_life, rb_trip;
    private LinearLayout ll_work, ll_trip, ll_life, ll_back, ll_end, ll_start;
    private ToggleButton checkAllDay;
    private ImageButton btn_key, btn_mac;
    private AudioRecorderButton btn_talk;
    private int rb_flag, voiceflag;
    private ImageView imageLive, imageSchedule;
    //语音文件名
    private String filename;
    //语音文件地址
    private String filepath;
    private EditText et_name;
    private RelativeLayout rl_player, rl_tixing, rl_repeat;
    private TextView tv_time;
    private View mAnimView;
    /**
     * Maps the type keys "1", "2" and "3" to colour ints kept as strings; filled by ColorUtil in
     * initData and used to tint the three type buttons.
     */
    private HashMap typeColor;
    /**
     * 文件存储根目录
     */
    private final String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gartatra/";
    SimpleDateFormat sdf = new SimpleDateFormat("(MM月dd日)");
    /**
     * Formatted once when the screen is created, so the yearly repeat label shows today's month
     * and day until a start date is picked.
     */
    String date = sdf.format(new Date());
    SimpleDateFormat sdf1 = new SimpleDateFormat("(dd日)");
    /**
     * Day-of-month label for the monthly repeat option, also fixed to today at creation.
     */
    String date1 = sdf1.format(new Date());
    /**
     * Timestamp pattern written into updateTime for both events and reminds.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Pattern shared by compare_date; start and end text must follow "yyyy-MM-dd HH:mm" for
     * comparisons to work.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    final int RESULT_CODE = 100;
    /**
     * Labels for the five repeat options, indexed by repeat_flag; rebuilt whenever the start date
     * changes so the weekly, monthly and yearly labels match that date.
     */
    private String[] arrayRepeat;
    private String HistoryViewId;
    /**
     * Local row ID of the event's reminder; -1 means no reminder row was found, and updEvent then
     * leaves the reminder table untouched.
     */
    private int remindAutoID = -1;
    private TextView txtRemind, txtRepeat;
    private boolean alldayflag = true;
    private static int allDayMin = 1440;
    /**
     * Loading dialog shown while commit() waits for the server; each response path dismisses it.
     */
    Dialog dialog;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private int languageFlag;
    /**
     * 1095 entries cover about three years of days, from 360 days before the chosen start to 734
     * days after it.
     */
    private String[] startymdData = new String[1095];
    /**
     * Parallel arrays for the start and end pickers: the ymd arrays hold full dates and the md
     * arrays hold month-day text for the same index.
     */
    private String startmdData[] = new String[1095], endymdData[] = new String[1095], endmdData[] = new String[1095];
    /**
     * End day used for saving, validation and the end picker; it starts as the start day because
     * textEndDate is blank for a new event.
     */
    private String endtext;
    private int dialogflag;
    private String vip;
    /**
     * Accumulates one entry per voice event during commit(); on a sync response, a voice file
     * named here is not downloaded again.
     */
    private List<Map<String, String>> voicelist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initView, because initView looks up every widget by ID.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_work);
        initView();
        // Needed before arrayRepeat is built, since getWeekOfDate uses it to choose the weekday
        // wording.
        languageFlag = (Integer) SharedPreferencesUtils.getParam(CalendarActivity.this, "language", -1);
        // Default labels use the current time, so a new event's weekly option names today's
        // weekday.
        arrayRepeat = new String[]{"一次性活动", "每天", "每周(" + CommonUtil.getWeekOfDate(String.valueOf(System.currentTimeMillis()), languageFlag) + ")", "每月" + date1, "每年" + date};
        // repeat_flag starts at 1, so a new event first shows the second label.
        tv_repeat.setText(arrayRepeat[repeat_flag]);
        helper = DatabaseHelper.getHelper(this);
        // If a DAO cannot be created, the error is only printed and the DAO stays null; initData
        // and the save paths need both DAOs.
        try {
            eventsDao = helper.getDao(Events.class);
            remindDao = helper.getDao(Remind.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Runs after the DAOs are ready, because the edit path queries both tables.
        initData();
        // Once recording ends, the record button is swapped for the player and the clip length is
        // shown in seconds.
        btn_talk.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {
            @Override
            public void onFinish(float seconds, String filePath) {
                Recorder recorder = new Recorder(seconds, filePath);
                filepath = recorder.getFilePath().toString();
                btn_talk.setVisibility(View.GONE);
                rl_player.setVisibility(View.VISIBLE);
                tv_time.setText(recorder.getTime() + "″");
                // Keeps only the part of the path after "gartatra/", so filename is relative to
                // the voice folder; a path without that marker would make index 1 fail.
                String filenames[] = filePath.split("gartatra/");
                filename = filenames[1];
            }
        });
        remindFlg = (Integer) SharedPreferencesUtils.getParam(CalendarActivity.this, "remind", 1);
        // Only focuses the text field, and opens the keyboard after a short delay, when text input
        // (not voice) is showing.
        if(et_name.getVisibility()==View.VISIBLE){
            et_name.setFocusable(true);
            et_name.requestFocus();
            onFocusChange(et_name.isFocusable());
        }
        String userid = SharedPreferencesUtils.getParam(CalendarActivity.this,"uid","").toString();
        // A logged-in user has the cached membership flag read now; checkvip runs asynchronously
        // and overwrites vip when its response arrives. Users who are not logged in are always
        // treated as non-members.
        if(!userid.equals("")){
            checkvip(userid);
            vip = SharedPreferencesUtils.getParam(CalendarActivity.this,"memberFlg","").toString();
        }else{
            vip = "0";
        }

    }

    /**
     * 初始化界面
     */
    private void initView() {
        btn_done = findViewById(R.id.btn_done);
        textStartDate = findViewById(R.id.tv_start_day);
        textEndDate = findViewById(R.id.tv_end_day);
        textStartTime = findViewById(R.id.tv_start_time);
        textEndTime = findViewById(R.id.tv_end_time);
        checkAllDay = findViewById(R.id.tb_check);
        btn_key = findViewById(R.id.btn_key);
        btn_talk = findViewById(R.id.btn_talk);
        btn_mac = findViewById(R.id.btn_mac);
        et_name = findViewById(R.id.et_activityname);
        rl_player = findViewById(R.id.rl_player);
        tv_time = findViewById(R.id.tv_time);
        rl_tixing = findViewById(R.id.rl_tixing);
        rl_repeat = findViewById(R.id.rl_repeat);
        tv_ware = findViewById(R.id.tv_remind);
        tv_repeat = findViewById(R.id.tv_repeat);
        rg = findViewById(R.id.radiogroup);
        rb_work = findViewById(R.id.rb_work);
        rb_trip = findViewById(R.id.rb_trip);
        rb_life = findViewById(R.id.rb_life);
        ll_work = findViewById(R.id.ll_work);
        ll_trip = findViewById(R.id.ll_trip);
        ll_life = findViewById(R.id.ll_life);
        ll_back = findViewById(R.id.ll_back);
        tv_title = findViewById(R.id.tv_title);
        ll_start = findViewById(R.id.ll_start);
        ll_end = findViewById(R.id.ll_end);
        // Starts unchecked, so a new event is not all-day; initData checks it again for stored
        // all-day events.
        checkAllDay.setChecked(false);
        ll_start.setOnClickListener(this);
        ll_end.setOnClickListener(this);
        btn_done.setOnClickListener(this);
        rl_player.setOnClickListener(this);
        checkAllDay.setOnClickListener(this);
        textStartDate.setOnClickListener(this);
        textEndDate.setOnClickListener(this);
        textStartTime.setOnClickListener(this);
        textEndTime.setOnClickListener(this);
        rl_repeat.setOnClickListener(this);
        btn_mac.setOnClickListener(this);
        btn_key.setOnClickListener(this);
        rl_tixing.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        // This activity handles every click and the event-type radio changes in its own onClick
        // and onCheckedChanged.
        rg.setOnCheckedChangeListener(this);
        // Creates the loading dialog up front so commit() can show it without building one.
        dialog = ProgressDialogUtil.createLoadingDialog(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Keeps the time part of the current timestamp and joins it to today's date before
        // rounding.
        String currTime = CommonUtil.getTime().toString();
        String[] arr = currTime.split(" ");
        currTime = CommonUtil.getToday() + " " + arr[1];
        // Branches on the minutes: for example 10:45 goes through addZeroTime, while 10:20 or
        // 10:30 goes through formathalf.
        if (Integer.parseInt(arr[1].split(":")[1]) > 30) {
            currTime = CommonUtil.addZeroTime(currTime);
        } else {
            currTime = CommonUtil.formathalf(currTime);
        }
        arr = currTime.split(" ");
        textStartDate.setText(arr[0]);
        endtext = arr[0];
        textStartTime.setText(arr[1]);
        textEndDate.setText("");
        textEndTime.setText("23:30");
        // Tint colours for the three type buttons come from ColorUtil and are applied with
        // MULTIPLY, so the button's own shading stays visible.
        typeColor = new HashMap<String, String>();
        ColorUtil.setTypeColor(typeColor, CalendarActivity.this);
        ll_work.getBackground().setColorFilter(Integer.parseInt(typeColor.get("1").toString()), PorterDuff.Mode.MULTIPLY);
        ll_trip.getBackground().setColorFilter(Integer.parseInt(typeColor.get("2").toString()), PorterDuff.Mode.MULTIPLY);
        ll_life.getBackground().setColorFilter(Integer.parseInt(typeColor.get("3").toString()), PorterDuff.Mode.MULTIPLY);
        // The "event" bundle is present only when an existing activity is edited; otherwise the
        // defaults above stay.
        Bundle baseInfo = getIntent().getBundleExtra("event");
        if (baseInfo != null) {
            String startMillis = CommonUtil.timeInMillis((String) baseInfo.get("startday"));
            String[] d = CommonUtil.interceptmd((String) baseInfo.get("startday"));
            // Rebuilds the repeat labels from the stored start day so weekly, monthly and yearly
            // options name that day and not today.
            arrayRepeat = new String[]{"一次性活动", "每天", "每周(" + CommonUtil.getWeekOfDate(startMillis, languageFlag) + ")", "每月" + d[0], "每年" + d[1]};
            tv_title.setText(getResources().getString(R.string.editActivity));
            eventId = (Integer) baseInfo.get("id");
            eventTitle = (String) baseInfo.get("title");
            eventStartDate = (String) baseInfo.get("startday");
            eventStartTime = (String) baseInfo.get("starttime");
            textEndDate.setText(baseInfo.getString("endday").toString());
            endtext = baseInfo.getString("endday").toString();
            eventEndTime = (String) baseInfo.get("endtime");
            repeat_flag = baseInfo.getInt("remind");
            tv_repeat.setText(arrayRepeat[repeat_flag]);
            // The bundle's id is first used as a local row ID; after the lookup eventId is
            // replaced with the stored event_id.
            if (eventId != -1) {
                try {
                    List<Events> eventsList = eventsDao.queryBuilder().where().eq("ID", eventId).query();
                    List<Remind> remindList = remindDao.queryBuilder().where().eq("ID", eventId).query();
                    // Looks for the reminder three ways and stops at the first hit: by its own ID,
                    // then by event_id equal to the passed id, then by the event row's event_id.
                    if (remindList.size() == 0) {
                        remindList = remindDao.queryBuilder().where().eq("event_id", eventId).query();
                    }
                    if (remindList.size() == 0) {
                        remindList = remindDao.queryBuilder().where().eq("event_id", eventsList.get(0).getEvent_id()).query();
                    }
                    // The first matching reminder supplies the row ID and remind_id needed for the
                    // later update, and the reminder type that sets ware_flag and its label.
                    if (remindList.size() > 0) {
                        remindAutoID = remindList.get(0).getID();
                        remindID = remindList.get(0).getRemind_id();
                        ware_flag = remindList.get(0).getRemind_type();
                        tv_ware.setText(arrayRemind[ware_flag]);
                    } else {
                        tv_ware.setText(arrayRemind[0]);
                    }
                    // These stored values are copied into fields so updEvent can write them back
                    // unchanged.
                    done_flg = eventsList.get(0).getDone_flg();
                    del_flg = eventsList.get(0).getDelFlg();
                    eventAutoID = eventsList.get(0).getID();
                    id = eventsList.get(0).getID();
                    eventId = eventsList.get(0).getEvent_id();
                    server_id =eventsList.get(0).getSever_id();
                    server_flg = eventsList.get(0).getSever_flg();
                    et_name.setText(eventsList.get(0).getTitle());
                    textStartDate.setText(eventsList.get(0).getStart_day());
                    textStartTime.setText(eventsList.get(0).getStart_time());
                    textEndTime.setText(eventsList.get(0).getEnd_time());
                    // Event types 0, 1 and 2 map to the work, trip and life buttons; any other
                    // value leaves no button checked.
                    int eventType = eventsList.get(0).getEvent_type();
                    if (eventType == 0) {
                        rb_work.setChecked(true);
                    } else if (eventType == 1) {
                        rb_trip.setChecked(true);
                    } else if (eventType == 2) {
                        rb_life.setChecked(true);
                    }
                    if (eventsList.get(0).getAllDay() == 1) {
                        checkAllDay.setChecked(true);
                        alldayflag = true;
                    } else {
                        checkAllDay.setChecked(false);
                        alldayflag = false;
                    }
                    // Puts the cursor after the loaded title.
                    et_name.setSelection(et_name.length());
                    voiceflag = eventsList.get(0).getVoice_flg();
                    // Voice events hide the text field and show the player with the clip length,
                    // which is read from the file in the voice folder.
                    if (voiceflag == 1) {
                        et_name.setVisibility(View.GONE);
                        rl_player.setVisibility(View.VISIBLE);
                        filename = eventsList.get(0).getVoice_name();
                        filepath = dir + eventsList.get(0).getVoice_name();
                        int t = voiceTime(CalendarActivity.this, filepath);
                        tv_time.setText(t+"″");
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        // Fills the picker arrays off the UI thread; each pass advances one day from 360 days
        // before the start (and the end) date and time. For example i = 360 gives the chosen day
        // itself.
        new Thread() {
            @Override
            public void run() {
                super.run();
                long lastYear = settingDate(textStartDate.getText().toString(), textStartTime.getText().toString()) - 360 * DAY_IN_MILLIS;
                long endyear = settingDate(endtext, textEndTime.getText().toString()) - 360 * DAY_IN_MILLIS;
                for (int i = 0; i < 1095; i++) {
                    long time = lastYear + i * DAY_IN_MILLIS;
                    long endtime = endyear + i * DAY_IN_MILLIS;
                    startymdData[i] = GetTimeUtil.getYMDTime(time);
                    changeWheelWeek(startymdData[i]);
                    startmdData[i] = GetTimeUtil.getMDTime(time);
                    endymdData[i] = GetTimeUtil.getYMDTime(endtime);
                    changeWheelWeek(endymdData[i]);
                    endmdData[i] = GetTimeUtil.getMDTime(endtime);
                }
            }
        }.start();
        // Cancels any alarm already set for this row, using the same action and request code that
        // Reminder is given. For a new event id is still 0 at this point.
        Intent cancelIntent = new Intent(this, AlarmReceiver.class);
        cancelIntent.setAction("" + id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.btn_done:
                // Nothing is saved, and the screen stays open, until isvalidate passes.
                if (isvalidate()) {
                    // Non-members can save only when the start lies between
                    // CommonUtil.subtractMonth() and CommonUtil.addMonth() and the end is before
                    // addMonth(); otherwise a toast is shown.
                    if(!vip.equals("1")){
                        try {
                            if(CommonUtil.addMonth() > Long.parseLong(CommonUtil.timeInMillis(textStartDate.getText().toString()+" "+textStartTime.getText().toString())) &&
                                    CommonUtil.subtractMonth() <Long.parseLong(CommonUtil.timeInMillis(textStartDate.getText().toString()+" "+textStartTime.getText().toString()))
                                    && CommonUtil.addMonth()>Long.parseLong(CommonUtil.timeInMillis(endtext+" "+textEndTime.getText().toString()))){
                                // eventId -1 means a new event: addEvent inserts rows, and
                                // updEvent overwrites the row with ID eventAutoID.
                                if (eventId == -1) {
                                    addEvent(CalendarActivity.this);

                                } else {
                                    updEvent(CalendarActivity.this, eventAutoID);
                                }
                                // An alarm is set only when a reminder type is chosen and the
                                // current time is before the start or between start and end. When
                                // the start is already past, the start date and time are still
                                // what Reminder.remind receives.
                                if (ware_flag > 0) {
                                    if ( Long.parseLong(CommonUtil.timeInMillis(CommonUtil.getTime())) < Long.parseLong(CommonUtil.timeInMillis(textStartDate.getText().toString() + " " + textStartTime.getText().toString()))) {
                                        // id now holds the local row ID, either from initData or
                                        // from the insert in addEvent.
                                        Reminder.remind(CalendarActivity.this, textStartDate.getText().toString(),textStartTime.getText().toString(),ware_flag,id,repeat_flag);

                                    }else if(Long.parseLong(CommonUtil.timeInMillis(CommonUtil.getTime())) > Long.parseLong(CommonUtil.timeInMillis(textStartDate.getText().toString() + " " + textStartTime.getText().toString()))
                                            && Long.parseLong(CommonUtil.timeInMillis(CommonUtil.getTime())) < Long.parseLong(CommonUtil.timeInMillis(endtext + " " + textEndTime.getText().toString()))){
                                        Reminder.remind(CalendarActivity.this, textStartDate.getText().toString(),textStartTime.getText().toString(),ware_flag,id,repeat_flag);

                                    }
                                }
                            }else{
                                Toast.makeText(this, getResources().getString(R.string.not_vip), Toast.LENGTH_SHORT).show();

                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }else if(vip.equals("1")){
                        if (eventId == -1) {
                            addEvent(CalendarActivity.this);
                        } else {
                            updEvent(CalendarActivity.this, eventAutoID);
                        }
                        if (ware_flag > 0) {
                            if ( Long.parseLong(CommonUtil.timeInMillis(CommonUtil.getTime())) < Long.parseLong(CommonUtil.timeInMillis(textStartDate.getText().toString() + " " + textStartTime.getText().toString()))) {
                                Reminder.remind(CalendarActivity.this, textStartDate.getText().toString(),textStartTime.getText().toString(),ware_flag,id,repeat_flag);

                            }else if(Long.parseLong(CommonUtil.timeInMillis(CommonUtil.getTime())) > Long.parseLong(CommonUtil.timeInMillis(textStartDate.getText().toString() + " " + textStartTime.getText().toString()))
                                    && Long.parseLong(CommonUtil.timeInMillis(CommonUtil.getTime())) < Long.parseLong(CommonUtil.timeInMillis(endtext + " " + textEndTime.getText().toString()))){
                                Reminder.remind(CalendarActivity.this, textStartDate.getText().toString(),textStartTime.getText().toString(),ware_flag,id,repeat_flag);

                            }
                        }
                    }
                    // With the "upload" preference at 0 the screen returns RESULT_OK at once;
                    // otherwise commit() syncs first and finishes when the server responds.
                    int i = (Integer) SharedPreferencesUtils.getParam(CalendarActivity.this, "upload", 0);
                    if(i==0){
                        setResult(RESULT_OK, new Intent(CalendarActivity.this, MainActivity.class));
                        finish();
                    }else{
                        commit();
                    }

                }

                break;
            case R.id.rl_player:
                // Resets the icon of any earlier animation before starting a new one.
                if (mAnimView != null) {
                    mAnimView.setBackgroundResource(R.mipmap.home_icon_voice03);
                    mAnimView = null;
                }
                mAnimView = findViewById(R.id.id_recorder_anim);
                mAnimView.setBackgroundResource(R.drawable.play_anim);
                AnimationDrawable anim = (AnimationDrawable) mAnimView.getBackground();
                anim.start();
                // When playback completes, the static voice icon is restored.
                MediaManager.playSound(filepath, new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mAnimView.setBackgroundResource(R.mipmap.home_icon_voice03);
                    }
                });
                break;
            // Switches to voice input: the record button replaces the text field, and the keyboard
            // button replaces the microphone button.
            case R.id.btn_mac:
                et_name.setVisibility(View.GONE);
                btn_talk.setVisibility(View.VISIBLE);
                btn_mac.setVisibility(View.GONE);
                btn_key.setVisibility(View.VISIBLE);
                break;
            // Switches back to text input, the reverse of the microphone case.
            case R.id.btn_key:
                btn_talk.setVisibility(View.GONE);
                et_name.setVisibility(View.VISIBLE);
                btn_key.setVisibility(View.GONE);
                btn_mac.setVisibility(View.VISIBLE);
                break;
            // Checking all-day disables the time fields. Unchecking enables them and sets the end
            // time from the start date and time through CommonUtil.addTime.
            case R.id.tb_check:
                if (checkAllDay.isChecked()) {
                    textStartTime.setEnabled(false);
                    textEndTime.setEnabled(false);
                } else {
                    textStartTime.setEnabled(true);
                    textEndTime.setEnabled(true);
                    textStartTime.setVisibility(View.VISIBLE);
                    textEndTime.setVisibility(View.VISIBLE);
                    String currTime = CommonUtil.addTime(textStartDate.getText().toString() + " " + textStartTime.getText().toString());
                    textEndTime.setText(currTime);
                }
                break;
            // The start row, start day and start time all open the same picker with request code
            // 1, seeded with the current start in millis and the start arrays.
            case R.id.ll_start:
                long lTime = settingDate(textStartDate.getText().toString(), textStartTime.getText().toString());
                startActivityForResult(new Intent(this, DataChooseDialog.class).putExtra("title", "开始时间").putExtra("time", lTime).putExtra("year", startymdData).putExtra("moth", startmdData), 1);
                break;
            case R.id.tv_start_day:
                long lTime1 = settingDate(textStartDate.getText().toString(), textStartTime.getText().toString());
                startActivityForResult(new Intent(this, DataChooseDialog.class).putExtra("title", "开始时间").putExtra("time", lTime1).putExtra("year", startymdData).putExtra("moth", startmdData), 1);
                break;
            case R.id.tv_start_time:
                long lTime2 = settingDate(textStartDate.getText().toString(), textStartTime.getText().toString());
                startActivityForResult(new Intent(this, DataChooseDialog.class).putExtra("title", "开始时间").putExtra("time", lTime2).putExtra("year", startymdData).putExtra("moth", startmdData), 1);
                break;
            // The end row, end day and end time open the picker with request code 2, seeded from
            // endtext and the end arrays.
            case R.id.ll_end:
                long eTime = settingDate(endtext, textEndTime.getText().toString());
                startActivityForResult(new Intent(this, DataChooseDialog.class).putExtra("title", "结束时间").putExtra("time", eTime).putExtra("year", endymdData).putExtra("moth", endmdData), 2);
                break;
            case R.id.tv_end_day:
                long eTime1 = settingDate(endtext, textEndTime.getText().toString());
                startActivityForResult(new Intent(this, DataChooseDialog.class).putExtra("title", "结束时间").putExtra("time", eTime1).putExtra("year", endymdData).putExtra("moth", endmdData), 2);
                break;
            case R.id.tv_end_time:
                long eTime2 = settingDate(endtext, textEndTime.getText().toString());
                startActivityForResult(new Intent(this, DataChooseDialog.class).putExtra("title", "结束时间").putExtra("time", eTime2).putExtra("year", endymdData).putExtra("moth", endmdData), 2);
                break;
            // Request code 0 returns a repeat choice. The start date is passed so the list can
            // label its options.
            case R.id.rl_repeat:
                startActivityForResult(new Intent(this, ListActivity.class).putExtra("repeat_flag", repeat_flag).putExtra("flag", 2).putExtra("startdate",textStartDate.getText().toString()), 0);
                break;
            // Request code 3 returns a reminder choice, seeded with the current ware_flag.
            case R.id.rl_tixing:
                startActivityForResult(new Intent(this, ListActivity.class).putExtra("ware_flag", ware_flag).putExtra("flag", 1), 3);
                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused and resumed with the screen and released when the screen is
        // destroyed.
        MediaManager.pause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset to 1 every time the screen returns to the foreground.
        dialogflag = 1;
        MediaManager.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaManager.release();
    }

    //done
    protected void DoneActivity() {
        events = new Events();
        if (!check()) {

        }
    }

    //repeat
    protected void RepeatActivity() {
        Intent intent = new Intent();
        intent.setClass(this, ListActivity.class);
        intent.putExtra("strRepeat", repeatFlg);
        startActivityForResult(intent, REMIND_REQUEST_CODE);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_in);
    }

    private boolean check() {
        Boolean resultFlag = true;

        String title = editTextName.getText().toString();
        if (title != null && title.length() > 100) {
            Toast.makeText(getBaseContext(), "活动内容超过100个字符。", Toast.LENGTH_SHORT).show();
            resultFlag = false;
        }
        return resultFlag;
    }

    /*添加活动*/
    private void addEvent(Context context) {
        events = new Events();
        if (checkAllDay.isChecked()) {
            events.setAllDay(1);
        } else {
            events.setAllDay(0);
        }
        //start_time
        events.setStart_time(textStartTime.getText().toString());
        //end_time
        events.setEnd_time(textEndTime.getText().toString());
        events.setStart(Long.parseLong(CommonUtil.timeInMillis(textStartDate.getText().toString()+" "+textStartTime.getText().toString())));
        String t = CommonUtil.timeInMillis(endtext+" "+textEndTime.getText().toString());
        // The end timestamp combines endtext with the end time, so an end day picked in the end
        // picker is used even when textEndDate is blank.
        events.setEnd(t);
        events.setEvent_id(0);
        // Voice mode is detected from the player's visibility; the stored title is then a fixed
        // resource string instead of the typed text.
        int isVisibel = rl_player.getVisibility();
        if (isVisibel == View.VISIBLE) {
            if (!TextUtils.isEmpty(tv_time.getText())) {
                events.setVoice_flg(1);
                events.setVoice_name(filename);
                events.setTitle(getString(R.string.event_viove));
            }
        } else {
            events.setVoice_flg(0);
            events.setTitle(et_name.getText().toString());
        }
        events.setRepeat_flg(repeat_flag);
        events.setRemind_type(ware_flag);
        events.setStart_day(textStartDate.getText().toString());
        events.setEnd_day(endtext);
        // New rows get server flag and server ID 0.
        events.setSever_flg(0);
        events.setSever_id(0);
        if (rb_work.isChecked()) {
            events.setEvent_type(0);
        } else if (rb_trip.isChecked()) {
            events.setEvent_type(1);
        } else if (rb_life.isChecked()) {
            events.setEvent_type(2);
        }
        Date now = new Date();
        String date = format.format(now);
        events.setUpdateTime(date);
        events.setDone_flg(0);
        events.setDelFlg(0);
        // EventsDao.add returns the new row's ID; it links the reminder row through both event_id
        // and eventID.
        eventId = new EventsDao(this).add(events);
        id = eventId;
        remind = new Remind();
        remind.setEvent_id(eventId);
        remind.setRemind_id(0);
        // The reminder stores the start date and time and, in remind_time, the event's title text.
        remind.setRemind_date(textStartDate.getText().toString() + " " + textStartTime.getText().toString());
        if (isVisibel == View.VISIBLE) {
            remind.setRemind_time(getString(R.string.event_viove));
        } else {
            remind.setRemind_time(et_name.getText().toString());
        }
        remind.setRemind_type(ware_flag);
        remind.setRemind_sever_flg(0);
        remind.setRemind_sever_id(0);
        remind.setEventID(eventId);
        remind.setDelFlg(0);
        remind.setUpdateTime(date);
        new RemindDao(this).add(remind);
    }

    /*更新活动*/
    private void updEvent(Context context, int autoId) {

        events = new Events();
        Date now = new Date();
        String date = format.format(now);
        //allday
        if (checkAllDay.isChecked()) {
            events.setAllDay(1);
        } else {
            events.setAllDay(0);
        }
        events.setUpdateTime(date);
        //开始时间
        events.setStart_time(textStartTime.getText().toString());
        //结束时间
        events.setEnd_time(textEndTime.getText().toString());
        events.setStart(Long.parseLong(CommonUtil.timeInMillis(textStartDate.getText().toString()+" "+textStartTime.getText().toString())));
        String t = CommonUtil.timeInMillis(endtext+" "+textEndTime.getText().toString());
        events.setEnd(t);
        // End day is set here from textEndDate and set again below from endtext, so endtext is the
        // value that gets saved.
        events.setStart_day(textStartDate.getText().toString());
        events.setEnd_day(textEndDate.getText().toString());
        events.setEvent_id(eventId);
        events.setRepeat_flg(repeat_flag);
        //提醒方法
        events.setRemind_type(ware_flag);
        int isVisibel = rl_player.getVisibility();
        //title
        //查看语音是否可见
        if (isVisibel == View.VISIBLE) {
            if (!TextUtils.isEmpty(tv_time.getText())) {
                events.setVoice_flg(1);
                events.setVoice_name(filename);
                events.setTitle("您有一条语音消息");
            }
        } else {
            events.setVoice_flg(0);
            events.setTitle(et_name.getText().toString());
        }
        events.setStart_day(textStartDate.getText().toString());
        //结束日期
        events.setEnd_day(endtext);
        //服务器标志
        events.setSever_flg(server_flg);
        //服务器ID
        events.setSever_id(server_id);
        //是否删除
        events.setDelFlg(del_flg);
        //是否作完
        events.setDone_flg(done_flg);
        if (rb_work.isChecked()) {
            events.setEvent_type(0);
        } else if (rb_trip.isChecked()) {
            events.setEvent_type(1);
        } else if (rb_life.isChecked()) {
            events.setEvent_type(2);
        }
        // ORMLite updates by ID, so the row must exist; the new Events object replaces every
        // column with the values set above.
        events.setID(autoId);
        try {
            eventsDao.update(events);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Updates the reminder only when initData found one; its server flag and server ID are
        // reset to 0.
        if (remindAutoID != -1) {

            remind = new Remind();
            remind.setUpdateTime(date);
            //提醒时间
            remind.setRemind_date(textStartDate.getText().toString() + " " + textStartTime.getText().toString());
            //提醒方法
            remind.setRemind_type(ware_flag);
            //活动名称
            if (isVisibel == View.VISIBLE) {
                remind.setRemind_time(getString(R.string.event_viove));
            } else {
                remind.setRemind_time(et_name.getText().toString());
            }
            remind.setRemind_sever_flg(0);
            remind.setRemind_sever_id(0);
            remind.setDelFlg(del_flg);
            remind.setRemind_id(remindID);
            //活动id
            remind.setEvent_id(eventId);
            remind.setEventID(eventId);
            remind.setID(remindAutoID);
            try {
                remindDao.update(remind);
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

    }

    //setRemind
    private void remind() {
        try {
            Date d = df.parse(textStartDate.getText().toString() + " " + textStartTime.getText().toString());
            switch (ware_flag) {
                case 1:
                    Calendar specialDate = Calendar.getInstance();
                    specialDate.setTime(d);
                    specialDate.add(Calendar.MINUTE, 0);
                    mYear = specialDate.get(Calendar.YEAR);
                    mMonth = specialDate.get(Calendar.MONTH);
                    mDay = specialDate.get(Calendar.DAY_OF_MONTH);
                    mHour = specialDate.get(Calendar.HOUR_OF_DAY);
                    mMinute = specialDate.get(Calendar.MINUTE);
                    remindreceiver(eventId);
                    break;
                case 2:
                    Calendar specialDate2 = Calendar.getInstance();
                    specialDate2.setTime(d);
                    specialDate2.add(Calendar.MINUTE, -5);
                    mYear = specialDate2.get(Calendar.YEAR);
                    mMonth = specialDate2.get(Calendar.MONTH);
                    mDay = specialDate2.get(Calendar.DAY_OF_MONTH);
                    mHour = specialDate2.get(Calendar.HOUR_OF_DAY);
                    mMinute = specialDate2.get(Calendar.MINUTE);
                    remindreceiver(eventId);
                    break;
                case 3:
                    Calendar specialDate3 = Calendar.getInstance();
                    specialDate3.setTime(d);
                    specialDate3.add(Calendar.MINUTE, -15);
                    mYear = specialDate3.get(Calendar.YEAR);
                    mMonth = specialDate3.get(Calendar.MONTH);
                    mDay = specialDate3.get(Calendar.DAY_OF_MONTH);
                    mHour = specialDate3.get(Calendar.HOUR_OF_DAY);
                    mMinute = specialDate3.get(Calendar.MINUTE);
                    remindreceiver(eventId);
                    break;
                case 4:
                    Calendar specialDate4 = Calendar.getInstance();
                    specialDate4.setTime(d);
                    specialDate4.add(Calendar.MINUTE, -30);
                    mYear = specialDate4.get(Calendar.YEAR);
                    mMonth = specialDate4.get(Calendar.MONTH);
                    mDay = specialDate4.get(Calendar.DAY_OF_MONTH);
                    mHour = specialDate4.get(Calendar.HOUR_OF_DAY);
                    mMinute = specialDate4.get(Calendar.MINUTE);
                    remindreceiver(eventId);
                    break;
                case 5:
                    Calendar specialDate5 = Calendar.getInstance();
                    specialDate5.setTime(d);
                    specialDate5.add(Calendar.HOUR_OF_DAY, -1);
                    mYear = specialDate5.get(Calendar.YEAR);
                    mMonth = specialDate5.get(Calendar.MONTH);
                    mDay = specialDate5.get(Calendar.DAY_OF_MONTH);
                    mHour = specialDate5.get(Calendar.HOUR_OF_DAY);
                    mMinute = specialDate5.get(Calendar.MINUTE);
                    remindreceiver(eventId);
                    break;
                case 6:
                    Calendar specialDate6 = Calendar.getInstance();
                    specialDate6.setTime(d);
                    specialDate6.add(Calendar.HOUR_OF_DAY, -3);
                    mYear = specialDate6.get(Calendar.YEAR);
                    mMonth = specialDate6.get(Calendar.MONTH);
                    mDay = specialDate6.get(Calendar.DAY_OF_MONTH);
                    mHour = specialDate6.get(Calendar.HOUR_OF_DAY);
                    mMinute = specialDate6.get(Calendar.MINUTE);
                    remindreceiver(eventId);
                    break;
                case 7:
                    Calendar specialDate7 = Calendar.getInstance();
                    specialDate7.setTime(d);
                    specialDate7.add(Calendar.DATE, -1);
                    mYear = specialDate7.get(Calendar.YEAR);
                    mMonth = specialDate7.get(Calendar.MONTH);
                    mDay = specialDate7.get(Calendar.DAY_OF_MONTH);
                    mHour = specialDate7.get(Calendar.HOUR_OF_DAY);
                    mMinute = specialDate7.get(Calendar.MINUTE);
                    remindreceiver(eventId);
                    break;
                case 8:
                    Calendar specialDate8 = Calendar.getInstance();
                    specialDate8.setTime(d);
                    specialDate8.add(Calendar.DATE, -2);
                    mYear = specialDate8.get(Calendar.YEAR);
                    mMonth = specialDate8.get(Calendar.MONTH);
                    mDay = specialDate8.get(Calendar.DAY_OF_MONTH);
                    mHour = specialDate8.get(Calendar.HOUR_OF_DAY);
                    mMinute = specialDate8.get(Calendar.MINUTE);
                    remindreceiver(eventId);
                    break;
                case 9:
                    Calendar specialDate9 = Calendar.getInstance();
                    specialDate9.setTime(d);
                    specialDate9.add(Calendar.DATE, -7);
                    mYear = specialDate9.get(Calendar.YEAR);
                    mMonth = specialDate9.get(Calendar.MONTH);
                    mDay = specialDate9.get(Calendar.DAY_OF_MONTH);
                    mHour = specialDate9.get(Calendar.HOUR_OF_DAY);
                    mMinute = specialDate9.get(Calendar.MINUTE);
                    remindreceiver(eventId);
                    break;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    //提醒
    private void remindreceiver(int id) {
        // Worked as: 1000 ms × 60 = 60,000 per minute, × 60 = 3,600,000 per hour, × 24 =
        // 86,400,000 per day; the month is a fixed 30 days and the year a fixed 365 days.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        calendar.set(mYear, mMonth, mDay, mHour, mMinute, 0);
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.setAction("" + id);
        intent.putExtra("DB_INDEX", id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        switch (repeat_flag) {
            case 0:
                am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                break;
            case 1:
                am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), DAY_IN_MILLIS, pendingIntent);
                break;
            case 2:
                am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), WEEK_IN_MILLIS, pendingIntent);
                break;
            case 3:
                am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), MONTH_IN_MILLIS, pendingIntent);
                break;
            case 4:
                am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), YEAR_IN_MILLIS, pendingIntent);
                break;
        }
    }

    public static final long SECOND_IN_MILLIS = 1000;
    public static final long MINUTE_IN_MILLIS = SECOND_IN_MILLIS * 60;
    public static final long HOUR_IN_MILLIS = MINUTE_IN_MILLIS * 60;
    public static final long DAY_IN_MILLIS = HOUR_IN_MILLIS * 24;
    public static final long WEEK_IN_MILLIS = DAY_IN_MILLIS * 7;
    public static final long MONTH_IN_MILLIS = DAY_IN_MILLIS * 30;
    public static final long YEAR_IN_MILLIS = DAY_IN_MILLIS * 365;

    /**
     * check date and set
     *
     * @param check
     * @param date
     */
    public void checkDateAndSet(int check, String date, TextView text1, TextView text2) {
        String startDate = textStartDate.getText().toString();
        String strStartTime = textStartTime.getText().toString();
        String strEndDate = textEndDate.getText().toString();
        String strEndTime = textEndTime.getText().toString();
        int hour = Integer.parseInt(date.split(" ")[1].split(":")[0]);
        int min = Integer.parseInt(date.split(" ")[1].split(":")[1]);
        // check 0 sets both views to the day only.
        if (check == 0) {
            text1.setText(date.split(" ")[0]);
            text2.setText(date.split(" ")[0]);
        } else if (check == 1) {
            //choose start date
            int endHour = Integer.parseInt(strEndTime.split(":")[0]);
            int endMin = Integer.parseInt(strEndTime.split(":")[1]);
            text2.setText(date.split(" ")[1]);
            if (endHour < hour) {
                textEndTime.setText(date.split(" ")[1]);
            } else if (endHour == hour) {
                if (endMin < min) {
                    textEndTime.setText(date.split(" ")[1]);
                } else {
                    textStartDate.setText(date.split(" ")[0]);
                    if (!date.split(" ")[0].equals(startDate)) {
                        textEndDate.setText(date.split(" ")[0]);
                    }
                }
            } else {
                textStartDate.setText(date.split(" ")[0]);
                if (!date.split(" ")[0].equals(startDate)) {
                    textEndDate.setText(date.split(" ")[0]);
                }
            }
        } else if (check == 2) {
            //choose end date
            int startHour = Integer.parseInt(strStartTime.split(":")[0]);
            int startMin = Integer.parseInt(strStartTime.split(":")[1]);
            if (hour < startHour) {
                text2.setText(strStartTime);
            } else if (hour == startHour) {
                if (min < startMin) {
                    text2.setText(strStartTime);
                } else {
                    text2.setText(date.split(" ")[1]);
                    long jyuStartDate = CommonUtil.GetMJd(Long.parseLong(startDate.split("-")[0]), Long.parseLong(startDate.split("-")[1]), Long.parseLong(startDate.split("-")[2]));
                    long jyuResultDate = CommonUtil.GetMJd(Long.parseLong(date.split(" ")[0].split("-")[0]), Long.parseLong(date.split(" ")[0].split("-")[1]), Long.parseLong(date.split(" ")[0].split("-")[2]));
                    if (jyuResultDate < jyuStartDate) {
                        textEndDate.setText(startDate);
                    } else {
                        textEndDate.setText(date.split(" ")[0]);
                    }
                }
            } else {
                text2.setText(date.split(" ")[1]);
                long jyuStartDate = CommonUtil.GetMJd(Long.parseLong(startDate.split("-")[0]), Long.parseLong(startDate.split("-")[1]), Long.parseLong(startDate.split("-")[2]));
                long jyuResultDate = CommonUtil.GetMJd(Long.parseLong(date.split(" ")[0].split("-")[0]), Long.parseLong(date.split(" ")[0].split("-")[1]), Long.parseLong(date.split(" ")[0].split("-")[2]));
                if (jyuResultDate < jyuStartDate) {
                    textEndDate.setText(startDate);
                } else {
                    textEndDate.setText(date.split(" ")[0]);
                }
            }
        }
    }

    /**
     * Same rules as checkDateAndSet for a time-only pick. For example, a start of 14:00 with an
     * end of 13:30 pushes the end to 14:00, and an end pick of 13:00 against a start of 14:00 is
     * replaced by 14:00.
     */
    public void checkTimeAndSet(int check, String time, TextView text1) {
        String strStartTime = textStartTime.getText().toString();
        String strEndTime = textEndTime.getText().toString();
        int hour = Integer.parseInt(time.split(":")[0]);
        int min = Integer.parseInt(time.split(":")[1]);
        if (check == 0) {
            text1.setText(time);
        } else if (check == 1) {
            //choose start date
            int endHour = Integer.parseInt(strEndTime.split(":")[0]);
            int endMin = Integer.parseInt(strEndTime.split(":")[1]);
            text1.setText(time);
            if (endHour < hour) {
                textEndTime.setText(time);
            } else if (endHour == hour) {
                if (endMin == min) {
                    textEndTime.setText(time);

                } else if (endMin < min) {
                    textEndTime.setText(time);
                }
            }
        } else if (check == 2) {
            //choose end date
            int startHour = Integer.parseInt(strStartTime.split(":")[0]);
            int startMin = Integer.parseInt(strStartTime.split(":")[1]);
            if (hour < startHour) {
                text1.setText(strStartTime);
            } else if (hour == startHour) {
                if (min < startMin) {
                    text1.setText(strStartTime);
                } else {
                    text1.setText(time);
                }
            } else {
                text1.setText(time);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers change nothing; requestCode selects which field the result belongs to.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // repeat_flag becomes -1 when the "id" extra is missing.
                    repeat_flag = data.getIntExtra("id", -1);
                    tv_repeat.setText(data.getStringExtra("text").toString());
                    break;
                case 1:
                    dialogflag = 1;
                    String startday = data.getStringExtra("day").toString();
                    String time = data.getStringExtra("time").toString();
                    String olddate = textStartDate.getText().toString() + " " + textStartTime.getText().toString();
                    // Any change to the start date or time turns all-day off.
                    if (!startday.equals(textStartDate.getText().toString()) || !time.equals(textStartTime.getText().toString())) {
                        checkAllDay.setChecked(false);
                    }
                    textStartDate.setText(startday);
                    // The weekday label is computed from midnight of the new start day.
                    String timeSdf = CommonUtil.timeInMillis(startday + " 00:00");
                    String d[] = CommonUtil.interceptmd(startday);
                    arrayRepeat = new String[]{"一次性活动", "每天", "每周(" + CommonUtil.getWeekOfDate(timeSdf, languageFlag) + ")", "每月" + d[0], "每年" + d[1]};
                    textStartTime.setText(time);
                    // The end time is recomputed from the new start with CommonUtil.AlladdTime,
                    // and only its time part is kept.
                    String t = CommonUtil.AlladdTime(startday + " " + textStartTime.getText().toString());
                    textEndTime.setText(t.split(" ")[1]);
                    String newdate = textStartDate.getText().toString() + " " + time;
                    // When the start moves later, AlladdTime is applied a second time to give the
                    // end day, and also the end time unless all-day is on. compare_date returns 1
                    // when the first time is after the second.
                    if (compare_date(newdate, olddate) == 1) {
                        String t1 = CommonUtil.AlladdTime(t);
                        endtext = t1.split(" ")[0];
                        if (!checkAllDay.isChecked()) {
                            textEndTime.setText(t1.split(" ")[1]);
                        }
                    }
                    if (compare_date(newdate, olddate) == -1) {
                        if (checkAllDay.isChecked()) {
                            textStartTime.setText("09:00");
                        }
                    }
                    // Re-applies the current repeat label from the rebuilt array so it names the
                    // new start day.
                    tv_repeat.setText(arrayRepeat[repeat_flag]);
                    et_name.setFocusableInTouchMode(true);
                    et_name.requestFocus();
                    break;
                case 2:
                    dialogflag = 1;
                    String endday = data.getStringExtra("day").toString();
                    String endtime = data.getStringExtra("time").toString();
                    // An end time of 23:30, the default end of a day, switches all-day on; any
                    // other end time switches it off.
                    if (!endtime.equals("23:30")) {
                        checkAllDay.setChecked(false);
                    }else{
                        checkAllDay.setChecked(true);
                    }
                    // A different end day is copied into both textEndDate and endtext; the same
                    // day only updates the time.
                    if (endtext.equals(endday)) {
                        textEndDate.setVisibility(View.VISIBLE);
                        textEndTime.setText(endtime);
                    } else {
                        textEndDate.setVisibility(View.VISIBLE);
                        textEndDate.setText(endday);
                        endtext = textEndDate.getText().toString();
                        textEndTime.setText(endtime);
                    }
                    break;
                case 3:
                    // A missing extra gives -1, which matches no branch, so the label stays as
                    // before.
                    ware_flag = data.getIntExtra("remind_id", -1);
                    if (ware_flag == 0) {
                        tv_ware.setText(R.string.event_remind_none);
                    } else if (ware_flag == 1) {
                        tv_ware.setText(R.string.event_remind_happen);
                    } else if (ware_flag == 2) {
                        tv_ware.setText(R.string.event_remind_fiveMinuteBefore);
                    } else if (ware_flag == 3) {
                        tv_ware.setText(R.string.event_remind_fifteenMinuteBefore);
                    } else if (ware_flag == 4) {
                        tv_ware.setText(R.string.event_remind_thirtyMinuteBefore);
                    } else if (ware_flag == 5) {
                        tv_ware.setText(R.string.event_remind_oneHourBefore);
                    } else if (ware_flag == 6) {
                        tv_ware.setText(R.string.event_remind_twoHourBefore);
                    } else if (ware_flag == 7) {
                        tv_ware.setText(R.string.event_remind_oneDayBefore);
                    } else if (ware_flag == 8) {
                        tv_ware.setText(R.string.event_remind_twoDayBefore);
                    } else if (ware_flag == 9) {
                        tv_ware.setText(R.string.event_remind_oneWeekBefore);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == rb_work.getId()) {
            // rb_flag uses the same 0, 1, 2 codes as event_type; saving reads the radio buttons
            // directly.
            rb_flag = 0;
        } else if (checkedId == rb_trip.getId()) {
            rb_flag = 1;
        } else if (checkedId == rb_life.getId()) {
            rb_flag = 2;
        }
    }

    /**
     * Returns 1 if the first time is later, -1 if it is earlier, and 0 when they are equal or
     * either string fails to parse with df. For example 10:00 against 09:30 on the same day gives
     * 1.
     */
    public int compare_date(String DATE1, String DATE2) {
        int i = 0;
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            if (dt1.getTime() > dt2.getTime()) {
                System.out.println("开始日在结束日之后");
                i = 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                System.out.println("开始日在结束日之前");
                i = -1;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return i;
    }

    /**
     * Requires a title in text mode or a clip length in voice mode, and a start strictly before
     * the end. compare_date must return -1 here, so equal times or unparsable text are rejected.
     */
    private boolean isvalidate() {
        boolean valid = false;
        int isVisibel = rl_player.getVisibility();
        String date1 = textStartDate.getText().toString() + " " + textStartTime.getText().toString();
        // The end uses endtext, not the end-day view, which can be blank.
        String date2 = endtext + " " + textEndTime.getText().toString();
        if (isVisibel == View.GONE && TextUtils.isEmpty(et_name.getText())) {
            Toast.makeText(this, getString(R.string.eventsname), Toast.LENGTH_LONG).show();
        } else if (isVisibel == View.VISIBLE && TextUtils.isEmpty(tv_time.getText().toString())) {
            Toast.makeText(this, getString(R.string.eventsname), Toast.LENGTH_LONG).show();
        } else if (compare_date(date1, date2) != -1) {
            Toast.makeText(this, getString(R.string.time_compare), Toast.LENGTH_LONG).show();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Turns day text and time text into epoch millis using "yyyy-MM-dd HH:mm"; both parts must
     * match that pattern, because dt2 is read after a parse error too.
     */
    private long settingDate(String s1, String s2) {
        String sDt = s1 + " " + s2;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date dt2 = null;
        try {
            dt2 = sdf.parse(sDt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long lTime = dt2.getTime();
        return lTime;
    }

    private void onFocusChange(boolean hasFocus) {
        // The 500 ms delay lets the window settle before the keyboard is toggled open or hidden.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) et_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    imm.hideSoftInputFromWindow(et_name.getWindowToken(), 0);
                }
            }

        }, 500);
    }
    /**
     * Asks the server whether the user is a member: status 1 stores "1" in vip and in the
     * memberFlg preference, and any other status stores "0". On a network error both keep their
     * earlier values.
     */
    private void checkvip(String userId){
        HashMap<String,String> map = new HashMap<>();
        map.put("userId",userId);
        doPost(VipBean.class, "http://www.planner.example/loginInterface/checkUser", map, new Response.Listener<VipBean>() {
            @Override
            public void onResponse(VipBean baseBean) {
                if(baseBean.getStatus()==1){
                    vip = "1";
                    SharedPreferencesUtils.setParam(CalendarActivity.this,"memberFlg",vip);
                }else{
                    vip = "0";
                    SharedPreferencesUtils.setParam(CalendarActivity.this,"memberFlg",vip);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

    }
    /**
     * voice time
     *
     * @param context
     * @param filepath
     * @return
     */
    private int voiceTime(Context context, String filepath) {
        // Returns the clip length in whole seconds, truncated (for example 2,900 ms gives 2), or
        // -1 when the file is missing or MediaPlayer cannot open it. The player is released after
        // the duration is read.
        File f = new File(filepath);
        int i;
        if (!f.exists()) {
            i = -1;
        } else {
            MediaPlayer player = MediaPlayer.create(context, Uri.fromFile(new File(filepath)));
            if (player == null) {
                i = -1;
            } else {
                int d = player.getDuration();
                i = d / 1000;
                player.release();
            }
        }
        return i;
    }

    /**
     * Holds the weekday name most recently worked out by changeWheelWeek.
     */
    String lastweek = "周一";
    String week_str[] = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    String JpWeek_str[] = {"日曜日", "月曜日", "火曜日", "水曜日", "木曜日", "金曜日", "土曜日"};

    /**
     * Splits a "yyyy-M-d" style value at its first and last hyphen. Calendar.DAY_OF_WEEK runs 1
     * (Sunday) to 7, so subtracting 1 indexes the name arrays; language 1 picks the Japanese
     * names. For example, a Monday gives 2 and so index 1.
     */
    private String changeWheelWeek(String value) {
        int year = Integer.parseInt(value.substring(0, value.indexOf("-")));
        int month = Integer.parseInt(value.substring(value.indexOf("-")+1, value.lastIndexOf("-")));
        int day = Integer.parseInt(value.substring(value.lastIndexOf("-") + 1, value.length()));
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day);
        int i = calendar.get(Calendar.DAY_OF_WEEK);
        int language = (int)SharedPreferencesUtils.getParam(CalendarActivity.this,"language",-1);
        if (language == 1) {
            lastweek = JpWeek_str[i - 1];
        } else {
            lastweek = week_str[i - 1];
        }
        return lastweek;
    }
    /**
     * Synchronize data
     */
    private void commit() {
        // Builds one JSON payload from every event and reminder row, in the shape {"userId",
        // "json": {"events": [...], "remind": [...]}}.
        String userId = SharedPreferencesUtils.getParam(CalendarActivity.this, "uid", "").toString();
        List<Events> events = null;
        List<Remind> remind = null;
        try {
            events = eventsDao.queryForAll();
            remind = remindDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        JSONObject saveDataAry = new JSONObject();
        JSONObject json = new JSONObject();
        // Shown before the request; every outcome below dismisses it.
        dialog.show();
        try {
            // events and remind are null if the queries failed, so both DAOs must be working.
            if (events.size() > 0) {
                JSONArray jsonArr = new JSONArray();
                for (int i = 0; i < events.size(); i++) {
                    JSONObject jsonObjArr = new JSONObject();
                    jsonObjArr.put("start", events.get(i).getStart());
                    jsonObjArr.put("end", events.get(i).getEnd());
                    jsonObjArr.put("start_time", events.get(i).getStart_time());
                    jsonObjArr.put("end_time", events.get(i).getEnd_time());
                    try {
                        // Parsing and re-formatting writes each day to the server in the
                        // yyyy-MM-dd pattern; a day that cannot be parsed is left out of the
                        // object.
                        jsonObjArr.put("start_day", format.format(format.parse(events.get(i).getStart_day())));
                        jsonObjArr.put("end_day", format.format(format.parse(events.get(i).getEnd_day())));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    jsonObjArr.put("title", events.get(i).getTitle());
                    jsonObjArr.put("allDay", events.get(i).getAllDay());
                    jsonObjArr.put("repeat_flg", events.get(i).getRepeat_flg());
                    jsonObjArr.put("event_type", events.get(i).getEvent_type());
                    jsonObjArr.put("done_flg", events.get(i).getDone_flg());
                    jsonObjArr.put("voice_flg", events.get(i).getVoice_flg());
                    jsonObjArr.put("voice_name", events.get(i).getVoice_name());
                    jsonObjArr.put("sever_flg", events.get(i).getSever_flg());
                    jsonObjArr.put("sever_id", events.get(i).getSever_id());
                    //local db
                    jsonObjArr.put("ID", events.get(i).getID());
                    jsonObjArr.put("description", "");
                    jsonObjArr.put("location", "");
                    jsonObjArr.put("event", "");
                    jsonObjArr.put("calendar_id", "0");
                    //event_id
                    jsonObjArr.put("event_id", events.get(i).getEvent_id());
                    jsonObjArr.put("updateTime", events.get(i).getUpdateTime());
                    jsonObjArr.put("delFlg", events.get(i).getDelFlg());
                    // Voice events are queued by local ID and file name so their recordings can be
                    // uploaded and not downloaded again.
                    if(events.get(i).getVoice_flg()==1 ){
                        Map<String, String> maplist = new HashMap<>();
                        maplist.put("id", String.valueOf(events.get(i).getID()));
                        maplist.put("name",events.get(i).getVoice_name());
                        voicelist.add(maplist);
                    }
                    jsonArr.put(jsonObjArr);
                }
                json.put("events", jsonArr);
            }
            if (remind.size() > 0) {
                JSONArray jsonArr = new JSONArray();
                for (int y = 0; y < remind.size(); y++) {
                    JSONObject jsonObjArr = new JSONObject();
                    //remind id
                    jsonObjArr.put("remind_id", remind.get(y).getRemind_id());
                    //event id
                    jsonObjArr.put("event_id", remind.get(y).getEvent_id());
                    //remind date
                    jsonObjArr.put("remind_date", remind.get(y).getRemind_date());
                    jsonObjArr.put("remind_time", remind.get(y).getRemind_time());
                    //remind type
                    jsonObjArr.put("remind_type", remind.get(y).getRemind_type());
                    //remind_sever_id
                    jsonObjArr.put("remind_sever_id", remind.get(y).getRemind_sever_id());
                    //remind remind_sever_flg
                    jsonObjArr.put("remind_sever_flg", remind.get(y).getRemind_sever_flg());
                    // eventID
                    jsonObjArr.put("eventID", remind.get(y).getEventID());
                    jsonObjArr.put("updateTime", remind.get(y).getUpdateTime());
                    //del_flg
                    jsonObjArr.put("delFlg", remind.get(y).getDelFlg());
                    //local db ID
                    jsonObjArr.put("ID", remind.get(y).getID());
                    jsonArr.put(jsonObjArr);
                }
                json.put("remind", jsonArr);
            }
            saveDataAry.put("userId", userId);
            saveDataAry.put("json", json);
        } catch (JSONException e) {
            e.printStackTrace();
            dialog.dismiss();
        }
        Map<String, String> para = new HashMap<>();
        para.put("json", saveDataAry.toString());
        // Each recording is uploaded on its own thread, with its local event ID, and runs
        // alongside the sync request.
        if (voicelist.size() > 0) {
            for (int i = 0; i < voicelist.size(); i++) {
                HashMap<String, String> map = new HashMap<>();
                map.put("eventId", voicelist.get(i).get("id"));
                File file = new File(Environment.getExternalStorageDirectory() + "/gartatra", voicelist.get(i).get("name"));
                new Thread() {
                    public void run() {
                        super.run();
                        Upload.upload(map, file);
                    }
                }.start();
            }

        }
        doPost(Synchronize.class, "https://www.planner.example/synchroInterface/sync", para, new Response.Listener<Synchronize>() {
            @Override
            public void onResponse(Synchronize bean) {
                // Status 0 means the server sent back the full data set: both local tables are
                // emptied and rebuilt from it. Any other status just closes the screen.
                if (bean.getStatus() == 0) {
                    try {
                        eventsDao.executeRaw("delete from tb_events");
                        remindDao.executeRaw("delete from tb_remind");
                        if (bean.getEvents().size() > 0) {
                            for (int i = 0; i < bean.getEvents().size(); i++) {
                                Events events = new Events();
                                events.setTitle(bean.getEvents().get(i).getTitle());
                                events.setEvent_id(bean.getEvents().get(i).getEvent_id());
                                events.setDelFlg(bean.getEvents().get(i).getDelFlg());
                                events.setAllDay(bean.getEvents().get(i).getAllDay());
                                events.setEnd(bean.getEvents().get(i).getEnd());
                                events.setEnd_day(bean.getEvents().get(i).getEnd_day());
                                events.setEnd_time(bean.getEvents().get(i).getEnd_time());
                                events.setStart(bean.getEvents().get(i).getStart());
                                events.setStart_day(bean.getEvents().get(i).getStart_day());
                                events.setStart_time(bean.getEvents().get(i).getStart_time());
                                events.setRepeat_flg(bean.getEvents().get(i).getRepeat_flg());
                                events.setDone_flg(bean.getEvents().get(i).getDone_flg());
                                events.setVoice_name(bean.getEvents().get(i).getVoice_name());
                                events.setVoice_flg(bean.getEvents().get(i).getVoice_flg());
                                events.setCalendar_id(bean.getEvents().get(i).getCalendar_id());
                                events.setUpdateTime(bean.getEvents().get(i).getUpdateTime());
                                events.setEvent_type(bean.getEvents().get(i).getEvent_type());
                                events.setSever_flg(bean.getEvents().get(i).getSever_flg());
                                events.setSever_id(bean.getEvents().get(i).getSever_id());
                                // Reinserted events get remind_type 0; the real type comes with
                                // the matching remind rows.
                                events.setRemind_type(0);
                                int eventId = new EventsDao(CalendarActivity.this).add(events);
                                // Reminders are matched to an event by equal event_id; each match
                                // gets the new local event ID as its own ID, and an alarm is set
                                // if the event is not deleted.
                                for (int s = 0; s < bean.getRemind().size(); s++) {
                                    if (bean.getEvents().get(i).getEvent_id() == bean.getRemind().get(s).getEvent_id()) {
                                        Remind remind = new Remind();
                                        remind.setID(eventId);
                                        remind.setRemind_id(bean.getRemind().get(s).getRemind_id());
                                        remind.setRemind_date(bean.getRemind().get(s).getRemind_date());
                                        remind.setDelFlg(bean.getRemind().get(s).getDelFlg());
                                        remind.setRemind_type(bean.getRemind().get(s).getRemind_type());
                                        remind.setEventID(bean.getRemind().get(s).getEventID());
                                        remind.setRemind_time(bean.getRemind().get(s).getRemind_time());
                                        remind.setEvent_id(bean.getRemind().get(s).getEvent_id());
                                        remind.setUpdateTime(bean.getRemind().get(s).getUpdateTime());
                                        remind.setRemind_sever_id(bean.getRemind().get(s).getRemind_sever_id());
                                        remind.setRemind_sever_flg(bean.getRemind().get(s).getRemind_sever_flg());
                                        remindDao.create(remind);
                                        if (bean.getEvents().get(i).getDelFlg() == 0) {
                                            Reminder.remind(CalendarActivity.this, bean.getEvents().get(i).getStart_day(),bean.getEvents().get(i).getStart_time(),bean.getRemind().get(s).getRemind_type(),eventId,bean.getEvents().get(i).getRepeat_flg());
                                        }

                                    }
                                }
                                // Voice recordings are downloaded only when they were not uploaded
                                // in this same sync.
                                if(bean.getEvents().get(i).getVoice_flg()==1){
                                    boolean sent = false;
                                    for (int l = 0; l < voicelist.size(); l++) {
                                        if (voicelist.get(l).get("name").equals(bean.getEvents().get(i).getVoice_name().toString())) {
                                            sent = true;
                                        }
                                    }
                                    if (!sent) {
                                        doDownloadVoice(bean.getEvents().get(i).getVoice_name(), bean.getEvents().get(i).getSever_id());
                                    }
                                }
                            }
                        }
                        // Success returns RESULT_OK like the non-sync path. If an exception is
                        // thrown, the dialog is dismissed but the screen stays open.
                        dialog.dismiss();
                        setResult(RESULT_OK, new Intent(CalendarActivity.this, MainActivity.class));
                        finish();

                    } catch (Exception e) {
                        e.printStackTrace();
                        dialog.dismiss();
                    }

                } else {
                    dialog.dismiss();
                    setResult(RESULT_OK, new Intent(CalendarActivity.this, MainActivity.class));
                    finish();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error still returns RESULT_OK and closes the screen; local rows stay
                // as they were saved.
                dialog.dismiss();
                setResult(RESULT_OK, new Intent(CalendarActivity.this, MainActivity.class));
                finish();
            }
        });

    }

    /**
     * Downloads one recording into the voice folder, with the server ID and file name as the last
     * two parts of the URL. A null name, or one whose canonical path falls outside the folder (for
     * example "../x"), is skipped.
     */
    private void doDownloadVoice(String filename, int id) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gartatra/";
        File file = new File(path);
        // mkdir creates only the last folder level; the external storage root must already exist.
        if (!file.exists()) {
            file.mkdir();
        }
        String url = "https://www.planner.example/upload/voice/";
        String downloadUrl = url + id + "/" + filename;
        int threadNum = 5;
        try {
            String basePath = file.getCanonicalPath() + File.separator;
            if (filename == null || !new File(path, filename).getCanonicalPath().startsWith(basePath)) {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        String filepath = path + filename;
        Log.d("TAG", "download file  path:" + filepath);
        // downloadTask receives five threads, the source URL and the target path, and runs once
        // start() is called.
        downloadTask task = new downloadTask(downloadUrl, threadNum, filepath);
        task.start();
    }
}
