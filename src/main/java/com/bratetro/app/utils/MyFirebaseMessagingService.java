/*
 * Turns each push into up to two outputs, a local broadcast and a notification. The notification
 * depends on MyApplication's foreground flags, which are only as current as the screens' resume
 * and pause calls. The notification path ensures the channel, builds a tap intent to MainActivity
 * and posts.
 */
package com.bratetro.app.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.bratetro.app.MainActivity;
import com.bratetro.app.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the server's push messages. Each data message's "code" goes out as the local
 * broadcast "MyData", which the chat screens act on; while no screen of the app is visible, a
 * notification with the code as its id is posted too.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String CHANNEL = "chat";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message without a code key gives null here. The broadcast still goes out with a null
        // extra, but no notification follows.
        String code = remoteMessage.getData().get("code");
        Intent intent = new Intent("MyData");
        intent.putExtra("code", code);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        if (code != null && !MyApplication.isActivityVisible()) {
            // The code string must parse as an integer. As the notification id, a later message
            // with the same code replaces the earlier notification instead of adding another.
            showNotification(Integer.parseInt(code));
        }
    }

    private void showNotification(int code) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from Android O, and creating an existing one again does no harm, so
        // this runs for every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(this, MainActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notificationText))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE));
        notificationManager.notify(code, builder.build());
    }
}
