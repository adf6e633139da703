/*
 * Checks how LocalNotificationService turns script calls into platform state: the notification
 * channel, one RTC alarm per scheduled notification whose PendingIntent starts the poster service
 * in the foreground, a JSON record of the alarm in the LocalNotifications preferences, and
 * cancelling that clears alarms, shown notifications and that record. Each test opens a fresh
 * activity first, since the service is built on it and Robolectric gives every test new system
 * services and preferences.
 */
package com.milera.bitesizeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationServiceTest {
    private BitesizeActivity activity;
    private LocalNotificationService service;
    private AlarmManager alarms;
    private NotificationManager manager;
    private SharedPreferences preferences;

    @Before
    public void openApp() {
        activity = Robolectric.buildActivity(BitesizeActivity.class).setup().get();
        service = new LocalNotificationService(activity);
        alarms = activity.getSystemService(AlarmManager.class);
        manager = activity.getSystemService(NotificationManager.class);
        // The file name must match the one the service writes to, or the stored-record checks
        // would read an empty file.
        preferences = activity.getSharedPreferences("LocalNotifications", Context.MODE_PRIVATE);
    }

    @Test
    public void createsTheRetentionChannel() {
        service.createNotificationChannel("Reminders", "Come back soon");

        NotificationChannel channel = manager.getNotificationChannel("retention_note_channel");
        assertEquals("Reminders", channel.getName().toString());
        assertEquals("Come back soon", channel.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());
    }

    @Test
    public void schedulesOneRtcAlarmThatStartsThePosterService() throws Exception {
        // The trigger is built from whole seconds of the wall clock, so bracketing the call with
        // before and after allows for a second ticking over; for example 1000 s now plus 90
        // expects 1090000 ms.
        long before = System.currentTimeMillis() / 1000;
        service.createLocalNotification(5, 90, "Lives are full", "notification", "Lives", "lives");
        long after = System.currentTimeMillis() / 1000;

        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // getNextScheduledAlarm removes the alarm it returns, so an empty list afterwards proves
        // exactly one was scheduled.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= (before + 90) * 1000 && alarm.getTriggerAtMs() <= (after + 90) * 1000);
        // A whole number of seconds shows the delay is added in seconds and only then multiplied
        // by 1000.
        assertEquals(0, alarm.getTriggerAtMs() % 1000);

        ShadowPendingIntent operation = shadowOf(alarm.operation);
        // The alarm must start the poster service as a foreground service, not through a
        // broadcast.
        assertTrue(operation.isForegroundService());
        Intent intent = operation.getSavedIntent();
        assertEquals(LocalNotificationPosterService.class.getName(), intent.getComponent().getClassName());
        Bundle extras = intent.getExtras();
        assertEquals(5, extras.getInt("ID"));
        assertEquals("Lives", extras.getString("Title"));
        assertEquals("Lives are full", extras.getString("Message"));
        assertEquals("lives", extras.getString("Metadata"));

        // With one alarm the record under intentArray is a plain object; its requestCode must
        // equal the PendingIntent's, since an alarm can only be cancelled through a PendingIntent
        // with the same request code.
        JSONObject stored = new JSONObject(preferences.getString("intentArray", "")).getJSONObject("intentArray");
        assertEquals(operation.getRequestCode(), stored.getInt("requestCode"));
        assertEquals("Lives are full", stored.getString("message"));
    }

    @Test
    public void cancelAllCancelsOneStoredAlarm() throws Exception {
        // A notification shown directly, not through an alarm, must also be cleared by cancelAll.
        manager.notify(3, new Notification());
        service.createLocalNotification(1, 60, "One", "notification", "Title", "a");

        service.cancelAllLocalNotifications();

        assertEquals(0, manager.getActiveNotifications().length);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertFalse(preferences.contains("intentArray"));
    }

    @Test
    public void cancelAllCancelsSeveralStoredAlarms() throws Exception {
        service.createLocalNotification(1, 60, "One", "notification", "Title", "a");
        service.createLocalNotification(2, 120, "Two", "notification", "Title", "b");
        service.createLocalNotification(3, 180, "Three", "notification", "Title", "c");
        // Three distinct ids give three alarms, so the stored record holds more than the single
        // case above.
        assertEquals(3, shadowOf(alarms).getScheduledAlarms().size());

        service.cancelAllLocalNotifications();

        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertFalse(preferences.contains("intentArray"));
    }

    @Test
    public void cancelAllWithNothingStoredLeavesPreferencesAlone() {
        // An unrelated key shows that cancelling with nothing stored does not wipe the whole
        // preferences file.
        preferences.edit().putString("other", "kept").commit();

        service.cancelAllLocalNotifications();

        assertEquals("kept", preferences.getString("other", null));
    }

    @Test
    public void permissionFollowsTheNotificationSwitch() {
        assertTrue(service.supportsLocalNotifications());
        assertTrue(service.hasPermissionForNotifications());

        // Turning off the app's notifications in the shadow manager must turn the permission check
        // false.
        shadowOf(manager).setNotificationsEnabled(false);

        assertFalse(service.hasPermissionForNotifications());
    }
}
