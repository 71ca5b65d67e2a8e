/*
 * Row type for the memo table, mapped by ORMLite and filled by Gson from the sync's JSON through
 * the same field names. MainActivity lists memo_title values and passes ID, memo_title,
 * memo_done_flg, memo_sever_id and memo_sever_flg on to the memo screen.
 */
package com.gartatra.dbbean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A memo (table tb_memo).
 * Field names are the column names and the JSON keys of the sync, so Gson reads the server's answer into it.
 */
@DatabaseTable(tableName = "tb_memo")
public class Memo {
    // generated, but may be given on insert
    @DatabaseField(columnName = "ID", generatedId = true, allowGeneratedIdInsert = true)
    private int ID;
    @DatabaseField
    private int memo_id;
    @DatabaseField
    private int memo_sever_flg;
    @DatabaseField
    private int memo_sever_id;
    @DatabaseField
    private int memo_done_flg;
    @DatabaseField
    private int delFlg;
    @DatabaseField
    private String memo_title;
    /**
     * Plain text as received; no format is checked here.
     */
    @DatabaseField
    private String memo_update_time;

    /**
     * ORMLite and Gson need this constructor to create instances before filling fields.
     */
    public Memo() {
    }

    /**
     * MainActivity sends this as a String under memoId; it reads 0 until the row has been
     * inserted.
     */
    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getMemo_id() {
        return memo_id;
    }

    public void setMemo_id(int memo_id) {
        this.memo_id = memo_id;
    }

    public int getMemo_sever_flg() {
        return memo_sever_flg;
    }

    public void setMemo_sever_flg(int memo_sever_flg) {
        this.memo_sever_flg = memo_sever_flg;
    }

    public int getMemo_sever_id() {
        return memo_sever_id;
    }

    public void setMemo_sever_id(int memo_sever_id) {
        this.memo_sever_id = memo_sever_id;
    }

    public int getMemo_done_flg() {
        return memo_done_flg;
    }

    public void setMemo_done_flg(int memo_done_flg) {
        this.memo_done_flg = memo_done_flg;
    }

    public int getDelFlg() {
        return delFlg;
    }

    public void setDelFlg(int delFlg) {
        this.delFlg = delFlg;
    }

    public String getMemo_title() {
        return memo_title;
    }

    public void setMemo_title(String memo_title) {
        this.memo_title = memo_title;
    }

    public String getMemo_update_time() {
        return memo_update_time;
    }

    public void setMemo_update_time(String memo_update_time) {
        this.memo_update_time = memo_update_time;
    }
}
