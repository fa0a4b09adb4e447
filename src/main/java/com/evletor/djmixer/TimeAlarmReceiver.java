/*
 * Turns a fired alarm into a notification: the title and text come from the broadcast's TITLE and
 * MESSAGE extras, and the MSG_ID extra serves as both the notification's ID and the request code
 * of the intent that reopens the game.
 */
package com.evletor.djmixer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the com.evletor.djmixer.TIME_ALARM broadcast that OpenGLRenderer.AddLocalNotification
 * schedules and posts its notification under MSG_ID. Tapping it opens the game.
 */
public class TimeAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int iID = intent.getIntExtra("MSG_ID", 0);
        Log.i("djmixer", "Local notification shown with ID: " + iID);

        // Using the ID as request code keeps one pending intent per ID, which FLAG_UPDATE_CURRENT
        // reuses for a repeated ID, and notify with the same ID replaces the earlier notification.
        PendingIntent openGame = PendingIntent.getActivity(context, iID,
                new Intent(context, DjMixerActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(intent.getStringExtra("TITLE"))
                .setContentText(intent.getStringExtra("MESSAGE"))
                .setContentIntent(openGame)
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(iID, notification);
    }
}
