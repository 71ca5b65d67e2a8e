package com.gartatra.dbdao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.gartatra.db.DatabaseHelper;
import com.gartatra.dbbean.Memo;

import java.sql.SQLException;

/**
 * Inserts rows of Memo through the shared DatabaseHelper.
 */
public class MemoDao {
    private Dao<Memo, Integer> memoDao;

    public MemoDao(Context context) {
        try {
            memoDao = DatabaseHelper.getHelper(context).getDao(Memo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the row; its generated ID is set on it.
     */
    public void add(Memo memo) {
        try {
            memoDao.create(memo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
