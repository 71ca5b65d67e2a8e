/*
 * Opens the SQLite file through ORMLite and, on the first open, creates the tables for Events,
 * Remind and Memo. getHelper is synchronized and keeps one instance built on the application
 * context. Raising DB_VERSION makes onUpgrade drop all three tables and create them afresh,
 * discarding their rows.
 */
package com.gartatra.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.gartatra.dbbean.Events;
import com.gartatra.dbbean.Memo;
import com.gartatra.dbbean.Remind;

import java.sql.SQLException;

/**
 * The app's database "gartatra.db" (ORMLite): tables tb_events, tb_remind and tb_memo.
 * One instance is shared through getHelper.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DB_NAME = "gartatra.db";
    private static final int DB_VERSION = 1;
    private static DatabaseHelper helper;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DatabaseHelper getHelper(Context context) {
        if (helper == null) {
            // The application context is used because the static field outlives whichever Activity
            // asked first.
            helper = new DatabaseHelper(context.getApplicationContext());
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Events.class);
            TableUtils.createTable(connectionSource, Remind.class);
            TableUtils.createTable(connectionSource, Memo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true argument tells dropTable to ignore errors, such as a table that is not
            // there.
            TableUtils.dropTable(connectionSource, Events.class, true);
            TableUtils.dropTable(connectionSource, Remind.class, true);
            TableUtils.dropTable(connectionSource, Memo.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
