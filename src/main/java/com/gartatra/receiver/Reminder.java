/*
 * Schedules the AlarmManager broadcast that makes AlarmReceiver show an event's reminder. The
 * start date and time are parsed to millis through CommonUtil and shifted earlier by the offset
 * remindType selects. The alarm is then set once or with a fixed repeat interval. The event ID
 * names the intent, the request code and the extra, so each event owns one alarm.
 */
package com.gartatra.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.gartatra.utils.CommonUtil;

import java.util.Calendar;

/**
 * 设置事件提醒：在开始时间减去提醒提前量时由AlarmReceiver提醒，按重复方式重复
 */
public class Reminder {

    /**
     * @param startDay   开始日期 "yyyy-M-dd"
     * @param startTime  开始时间 "HH:mm"
     * @param remindType 提醒方式：0无，1活动发生时，2 5分钟前，3 15分钟前，4 30分钟前，5 1小时前，6 2小时前，7 1天前，8 2天前，9 1周前
     * @param id         事件ID（广播的action、请求码和DB_INDEX）
     * @param repeatFlag 重复方式：0一次，1每天，2每周，3每月，4每年
     */
    public static void remind(Context context, String startDay, String startTime, int remindType, int id, int repeatFlag) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(CommonUtil.timeInMillis(startDay + " " + startTime)));
        // Type 0 sets no alarm, while type 1 and any value outside 0 to 9 keep the start time. For
        // example, 09:00 with type 3 gives 08:45, and type 7 moves to the day before, with
        // Calendar rolling back across a month start.
        switch (remindType) {
            case 0:
                return;
            case 2:
                calendar.add(Calendar.MINUTE, -5);
                break;
            case 3:
                calendar.add(Calendar.MINUTE, -15);
                break;
            case 4:
                calendar.add(Calendar.MINUTE, -30);
                break;
            case 5:
                calendar.add(Calendar.HOUR_OF_DAY, -1);
                break;
            case 6:
                calendar.add(Calendar.HOUR_OF_DAY, -2);
                break;
            case 7:
                calendar.add(Calendar.DATE, -1);
                break;
            case 8:
                calendar.add(Calendar.DATE, -2);
                break;
            case 9:
                calendar.add(Calendar.DATE, -7);
                break;
        }
        Intent intent = new Intent(context, AlarmReceiver.class);
        // The action and the request code both carry the ID, so the intents of two events never
        // match. Calling again with the same ID finds the existing PendingIntent, updates its
        // extra and makes AlarmManager replace the earlier alarm.
        intent.setAction("" + id);
        intent.putExtra("DB_INDEX", id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Monthly and yearly repeats use fixed 30-day and 365-day intervals; a repeatFlag outside
        // 0 to 4 sets no alarm.
        switch (repeatFlag) {
            case 0:
                am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                break;
            case 1:
                am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
                break;
            case 2:
                am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
                break;
            case 3:
                am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 30, pendingIntent);
                break;
            case 4:
                am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 365, pendingIntent);
                break;
        }
    }
}
