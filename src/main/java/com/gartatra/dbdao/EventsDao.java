package com.gartatra.dbdao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.gartatra.db.DatabaseHelper;
import com.gartatra.dbbean.Events;

import java.sql.SQLException;

/**
 * Inserts rows of Events through the shared DatabaseHelper.
 */
public class EventsDao {
    private Dao<Events, Integer> eventsDao;

    public EventsDao(Context context) {
        try {
            eventsDao = DatabaseHelper.getHelper(context).getDao(Events.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the row; its generated ID is set on it. Returns the new row's ID (0 if the insert failed).
     */
    public int add(Events events) {
        try {
            eventsDao.create(events);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return events.getID();
    }
}
