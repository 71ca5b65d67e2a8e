package com.gartatra.bean;

import com.gartatra.dbbean.Events;
import com.gartatra.dbbean.Memo;
import com.gartatra.dbbean.Remind;

import java.util.List;

/**
 * The sync's answer (Gson): status 0 on success, with the user's events and reminders, or memos.
 */
public class Synchronize {
    private int status;
    private List<Events> events;
    private List<Remind> remind;
    private List<Memo> memo;

    public int getStatus() {
        return status;
    }

    public List<Events> getEvents() {
        return events;
    }

    public List<Remind> getRemind() {
        return remind;
    }

    public List<Memo> getMemo() {
        return memo;
    }
}
