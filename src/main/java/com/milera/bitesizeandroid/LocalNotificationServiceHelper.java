package com.milera.bitesizeandroid;

import android.content.Intent;

/**
 * Records how the app was opened from a notification. -1 in _receivedNotificationSource means
 * nothing was received.
 */
public class LocalNotificationServiceHelper {
    private static LocalNotificationServiceHelper instance;

    public int _receivedNotificationSource = -1;
    public String _receivedNotificationMetadata;

    public static synchronized LocalNotificationServiceHelper getInstance() {
        if (instance == null) {
            instance = new LocalNotificationServiceHelper();
        }
        return instance;
    }

    public void onAppLaunchedWithNotificationIntent(Intent intent, int notificationState) {
        _receivedNotificationSource = notificationState; //0 - app started, 1 - app resumed
        _receivedNotificationMetadata = intent.getStringExtra("NotificationMetadata");
    }
}
