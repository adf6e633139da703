/*
 * Unity player activity that exposes itself and its application context through static getters and
 * hands notification launch intents to LocalNotificationServiceHelper. Both onCreate and
 * onNewIntent go through the same check and differ only in the state value, 0 or 1, that they
 * pass.
 */
package com.milera.bitesizeandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class BitesizeActivity extends UnityPlayerActivity {
    private static Activity activity;
    private PlatformService platformService;
    private static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static fields stay null until onCreate runs, so getActivity and getAppContext return
        // null before that.
        activity = this;
        context = getApplicationContext();
        Log.d("BitesizeActivity", "onCreate called!");
        Intent intent = getIntent();

        int notificationState = 0; //0 - app started, 1 - app resumed
        checkIfLaunchedFromLocalNotification(intent, notificationState);
    }

    @Override
    protected void onDestroy() {
        // The listener is unset only if SetPlatformService was called first.
        if (platformService != null) {
            platformService.unsetAudioListener();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs when this existing instance is handed a new intent; the check reads the parameter,
        // and setIntent then makes later getIntent calls return this intent instead of the launch
        // one.
        int notificationState = 1; //0 - app started, 1 - app resumed
        checkIfLaunchedFromLocalNotification(intent, notificationState);

        setIntent(intent);
    }

    private void checkIfLaunchedFromLocalNotification(Intent intent, int notificationState) {
        if (intent.hasExtra("NotificationMetadata")) {
            LocalNotificationServiceHelper localNotifService = LocalNotificationServiceHelper.getInstance();
            localNotifService.onAppLaunchedWithNotificationIntent(intent, notificationState);
        }
    }


    public void SetPlatformService(PlatformService service) {
        platformService = service;
    }

    public static Context getAppContext() {
        return BitesizeActivity.context;
    }

    public static Activity getActivity() {
        return activity;
    }

}
