/*
 * Posts one reminder notification each time it is started, then stops itself at once. Nothing can
 * bind to it, because onBind returns null.
 */
package com.soldetro.gamonic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

// Started daily by the alarm that QuizFragment.createNotification sets: reminds the user of the quizzes.
public class MyService extends Service {

    private static final String CHANNEL = "daily";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Android 8.0 and later need a channel before a notification can show. Creating a channel
        // with an existing id again does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Daily reminder", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        // The fixed id 1 makes each reminder replace the previous one if it is still shown.
        // Auto-cancel clears it when tapped.
        manager.notify(1, builder.setSmallIcon(R.drawable.quiz_logo_new)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("New quiz tournaments are waiting for you")
                .setAutoCancel(true)
                .build());
        stopSelf();
        // Not sticky: the system does not restart the service if it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
