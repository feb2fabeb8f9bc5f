/*
 * Builds notifications through NotificationCompat and passes them to the system
 * NotificationManager, always under one fixed id.
 */
package com.velvatra.smsfilter;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * Posts and removes the app's single new-message notification. Posting again replaces the one
 * shown, and tapping it opens MainActivity and clears it.
 */
public class MessageNotification {

    /**
     * Shared by notify and cancel, so cancelNotification removes whatever displayNotification last
     * posted.
     */
    private static final int NOTIFICATION_ID = 1;

    public static void displayNotification(Context context, String title, String text) {
        Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes each call reuse one PendingIntent,
        // refreshing it rather than adding another.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.sym_action_email)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        getNotificationManager(context).notify(NOTIFICATION_ID, builder.build());
    }

    public static void cancelNotification(Context context) {
        getNotificationManager(context).cancel(NOTIFICATION_ID);
    }

    /**
     * Looked up from the given context on each call; nothing is cached.
     */
    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
