package com.gartatra.dbdao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.gartatra.db.DatabaseHelper;
import com.gartatra.dbbean.Remind;

import java.sql.SQLException;

/**
 * Inserts rows of Remind through the shared DatabaseHelper.
 */
public class RemindDao {
    private Dao<Remind, Integer> remindDao;

    public RemindDao(Context context) {
        try {
            remindDao = DatabaseHelper.getHelper(context).getDao(Remind.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the row; its generated ID is set on it.
     */
    public void add(Remind remind) {
        try {
            remindDao.create(remind);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
