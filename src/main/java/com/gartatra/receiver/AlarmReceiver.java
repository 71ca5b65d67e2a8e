/*
 * Turns a fired reminder alarm into a notification. The event ID that Reminder put in the DB_INDEX
 * extra selects an Events row, and that row's title becomes the notification text. A database
 * error or a missing row ends the broadcast with nothing shown.
 */
package com.gartatra.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.j256.ormlite.dao.Dao;
import com.gartatra.MainActivity;
import com.gartatra.R;
import com.gartatra.db.DatabaseHelper;
import com.gartatra.dbbean.Events;

import java.sql.SQLException;

/**
 * 提醒的闹钟到时：按DB_INDEX读出事件，用通知显示它的标题，点击打开MainActivity
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // This is -1 when the extra is absent; the lookup still runs, and a null result ends
        // below.
        int id = intent.getIntExtra("DB_INDEX", -1);
        Events events;
        try {
            Dao<Events, Integer> eventsDao = DatabaseHelper.getHelper(context).getDao(Events.class);
            events = eventsDao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        }
        if (events == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; the builder names the same "remind" channel on every
        // version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel("remind", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Using the event ID as the request code gives each event its own PendingIntent; a tap
        // opens MainActivity without telling it which event fired.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, new Intent(context, MainActivity.class), 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "remind")
                .setSmallIcon(R.mipmap.icon0)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(events.getTitle())
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Using the event ID again as the notification ID makes a repeat alarm for the same event
        // replace its earlier notification.
        nm.notify(id, builder.build());
    }
}
