/*
 * Broadcast receiver that turns a fired alarm or note reminder into a notification and also opens
 * a matching screen straight away. onReceive first makes sure the notification channel exists,
 * then deliverNotification picks the activity from the keys in the intent extras, posts the
 * notification, and starts that activity with the same extras. The channel must be created before
 * notify is called, because from Android O on a notification posted to a missing channel is not
 * shown.
 */
package com.brinono.udiary.reciever;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.brinono.udiary.R;
import com.brinono.udiary.activities.alarm.AlarmMessageActivity;
import com.brinono.udiary.activities.note.NoteReminderActivity;

public class Alarm extends BroadcastReceiver {

    private NotificationManager mNotificationManager;
    /**
     * Each alarm posts under the same id, so a new notification replaces the previous one instead
     * of stacking.
     */
    private static final int NOTIFICATION_ID = 0;
    private static final String PRIMARY_CHANNEL_ID = "primary_notification_channel";

    @Override
    public void onReceive(Context context, Intent intent) {

        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; on older versions the channel id given to
        // the builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(PRIMARY_CHANNEL_ID,
                    "Stand up notification",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setDescription("Notifies every 15 minutes to stand up and walk");
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        deliverNotification(context, intent);
    }

    private void deliverNotification(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Intent screenIntent = null;
        // When both keys are present, note_alarm wins and the alarm message screen opens.
        if (bundle.containsKey("note_alarm")) {
            screenIntent = new Intent(context, AlarmMessageActivity.class);
        } else if (bundle.containsKey("reminder_title")) {
            screenIntent = new Intent(context, NoteReminderActivity.class);
            Log.e("AlucarD 1 ", bundle.getString("reminder_text") + "\n" + bundle.getString("reminder_title"));
        }
        PendingIntent contentPendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, screenIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The later setSmallIcon call overrides the earlier one, so ic_my_diary is the icon shown.
        // DEFAULT_ALL asks for the default sound, vibration and lights on versions without
        // channels.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PRIMARY_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_vector_notification_icon)
                .setContentTitle(context.getString(R.string.notification_title))
                .setContentText(context.getString(R.string.notification_text))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_my_diary)
                .setDefaults(NotificationCompat.DEFAULT_ALL);

        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
        // A receiver has no activity task of its own, so starting an activity from its context
        // needs FLAG_ACTIVITY_NEW_TASK.
        screenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Copies every received extra, such as reminder_title and reminder_text, so the opened
        // screen reads the same keys the receiver checked.
        screenIntent.putExtras(bundle);
        context.startActivity(screenIntent);
    }
}
