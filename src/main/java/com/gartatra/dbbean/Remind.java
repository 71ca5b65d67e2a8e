/*
 * Row type for the reminder table, mapped by ORMLite and filled by Gson from the sync's JSON
 * through matching field names. It links to an event through two plain int columns, event_id and
 * eventID. No foreign key is declared, so matching them to Events rows is left to whoever writes
 * them.
 */
package com.gartatra.dbbean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An event's reminder (table tb_remind).
 * Field names are the column names and the JSON keys of the sync, so Gson reads the server's answer into it.
 */
@DatabaseTable(tableName = "tb_remind")
public class Remind {
    // generated, but may be given on insert (the sync gives a remind its event's ID)
    @DatabaseField(columnName = "ID", generatedId = true, allowGeneratedIdInsert = true)
    private int ID;
    /**
     * Missing ints in the sync's JSON stay 0, and missing Strings stay null.
     */
    @DatabaseField
    private int remind_id;
    @DatabaseField
    private int event_id;
    @DatabaseField
    private int remind_type;
    @DatabaseField
    private int remind_sever_id;
    @DatabaseField
    private int remind_sever_flg;
    /**
     * A column separate from event_id; the two names differ only in the underscore and letter
     * case.
     */
    @DatabaseField
    private int eventID;
    @DatabaseField
    private int delFlg;
    /**
     * remind_date and remind_time are text, so the columns hold whatever form the writer uses.
     */
    @DatabaseField
    private String remind_date;
    @DatabaseField
    private String remind_time;
    @DatabaseField
    private String updateTime;

    /**
     * ORMLite and Gson create instances through this constructor before setting fields.
     */
    public Remind() {
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        // ORMLite sets ID by reflection, so this setter does not run when rows load or after an
        // insert.
        this.ID = ID;
    }

    public int getRemind_id() {
        return remind_id;
    }

    public void setRemind_id(int remind_id) {
        this.remind_id = remind_id;
    }

    public int getEvent_id() {
        return event_id;
    }

    public void setEvent_id(int event_id) {
        this.event_id = event_id;
    }

    public int getRemind_type() {
        return remind_type;
    }

    public void setRemind_type(int remind_type) {
        this.remind_type = remind_type;
    }

    public int getRemind_sever_id() {
        return remind_sever_id;
    }

    public void setRemind_sever_id(int remind_sever_id) {
        this.remind_sever_id = remind_sever_id;
    }

    public int getRemind_sever_flg() {
        return remind_sever_flg;
    }

    public void setRemind_sever_flg(int remind_sever_flg) {
        this.remind_sever_flg = remind_sever_flg;
    }

    public int getEventID() {
        return eventID;
    }

    public void setEventID(int eventID) {
        this.eventID = eventID;
    }

    public int getDelFlg() {
        return delFlg;
    }

    public void setDelFlg(int delFlg) {
        this.delFlg = delFlg;
    }

    public String getRemind_date() {
        return remind_date;
    }

    public void setRemind_date(String remind_date) {
        this.remind_date = remind_date;
    }

    public String getRemind_time() {
        return remind_time;
    }

    public void setRemind_time(String remind_time) {
        this.remind_time = remind_time;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
