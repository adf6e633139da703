/*
 * Runs on an IntentService worker thread when a scheduled alarm fires. It reads the Title,
 * Message, ID and Metadata extras set by LocalNotificationService, posts the notification through
 * NotificationPoster and moves the service to the foreground with it.
 */
package com.milera.bitesizeandroid;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class LocalNotificationPosterService extends IntentService {
    private static final String LOG_TAG = "LocalNotePosterService";

    public LocalNotificationPosterService() {
        super("LocalNotificationPosterService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(LOG_TAG, "On notification intent recieved");
        Bundle extras = intent.getExtras();
        int id = extras.getInt("ID");
        String title = extras.getString("Title");
        String message = extras.getString("Message");
        String metadata = extras.getString("Metadata");
        Notification foregroundNotification = NotificationPoster.postNotification(getApplicationContext(), id, title, message, metadata,0);
        // On API 26+ the alarm starts this as a foreground service, which must call
        // startForeground soon after it starts; id 1 is separate from the posted notification id.
        startForeground(1, foregroundNotification);
    }
}
