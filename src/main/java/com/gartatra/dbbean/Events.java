/*
 * Row type that ORMLite maps to a table and that Gson fills straight from JSON, both by field
 * name. ORMLite builds instances through the no-argument constructor and writes the fields
 * directly by reflection. Renaming a field therefore renames its column and its JSON key at once.
 * Every getter and setter only reads or writes its field.
 */
package com.gartatra.dbbean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An event (table tb_events). start is epoch millis, end the same as text; start_day and end_day are "yyyy-M-dd", start_time and end_time "HH:mm".
 * Field names are the column names and the JSON keys of the sync, so Gson reads the server's answer into it.
 */
@DatabaseTable(tableName = "tb_events")
public class Events {
    // generated, but may be given on insert
    @DatabaseField(columnName = "ID", generatedId = true, allowGeneratedIdInsert = true)
    private int ID;
    @DatabaseField
    private int event_id;
    /**
     * Any int key missing from the sync's JSON stays 0, and any missing String stays null.
     */
    @DatabaseField
    private int event_type;
    @DatabaseField
    private int done_flg;
    @DatabaseField
    private int delFlg;
    @DatabaseField
    private int allDay;
    @DatabaseField
    private int repeat_flg;
    @DatabaseField
    private int voice_flg;
    @DatabaseField
    private int sever_flg;
    @DatabaseField
    private int sever_id;
    @DatabaseField
    private int remind_type;
    @DatabaseField
    private int calendar_id;
    /**
     * Stored as a long column, so comparisons on start are numeric.
     */
    @DatabaseField
    private long start;
    @DatabaseField
    private String end;
    /**
     * Written in the same form as CalendarAdapter.CalendarDate.getDayString, so a grid cell's
     * string equals the start_day of events on that day.
     */
    @DatabaseField
    private String start_day;
    @DatabaseField
    private String end_day;
    @DatabaseField
    private String start_time;
    @DatabaseField
    private String end_time;
    @DatabaseField
    private String title;
    @DatabaseField
    private String voice_name;
    /**
     * Plain text column; nothing here parses or checks its format.
     */
    @DatabaseField
    private String updateTime;

    /**
     * ORMLite and Gson both create instances through this no-argument constructor before setting
     * fields.
     */
    public Events() {
    }

    /**
     * 0 until the row is inserted, when ORMLite writes the generated key back into this field.
     */
    public int getID() {
        return ID;
    }

    /**
     * ORMLite reads and writes fields directly by default, so logic added to setters would not run
     * when rows load.
     */
    public void setID(int ID) {
        this.ID = ID;
    }

    public int getEvent_id() {
        return event_id;
    }

    public void setEvent_id(int event_id) {
        this.event_id = event_id;
    }

    public int getEvent_type() {
        return event_type;
    }

    public void setEvent_type(int event_type) {
        this.event_type = event_type;
    }

    public int getDone_flg() {
        return done_flg;
    }

    public void setDone_flg(int done_flg) {
        this.done_flg = done_flg;
    }

    public int getDelFlg() {
        return delFlg;
    }

    public void setDelFlg(int delFlg) {
        this.delFlg = delFlg;
    }

    public int getAllDay() {
        return allDay;
    }

    public void setAllDay(int allDay) {
        this.allDay = allDay;
    }

    public int getRepeat_flg() {
        return repeat_flg;
    }

    public void setRepeat_flg(int repeat_flg) {
        this.repeat_flg = repeat_flg;
    }

    public int getVoice_flg() {
        return voice_flg;
    }

    public void setVoice_flg(int voice_flg) {
        this.voice_flg = voice_flg;
    }

    public int getSever_flg() {
        return sever_flg;
    }

    public void setSever_flg(int sever_flg) {
        this.sever_flg = sever_flg;
    }

    public int getSever_id() {
        return sever_id;
    }

    public void setSever_id(int sever_id) {
        this.sever_id = sever_id;
    }

    public int getRemind_type() {
        return remind_type;
    }

    public void setRemind_type(int remind_type) {
        this.remind_type = remind_type;
    }

    public int getCalendar_id() {
        return calendar_id;
    }

    public void setCalendar_id(int calendar_id) {
        this.calendar_id = calendar_id;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getStart_day() {
        return start_day;
    }

    public void setStart_day(String start_day) {
        this.start_day = start_day;
    }

    public String getEnd_day() {
        return end_day;
    }

    public void setEnd_day(String end_day) {
        this.end_day = end_day;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVoice_name() {
        return voice_name;
    }

    public void setVoice_name(String voice_name) {
        this.voice_name = voice_name;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
