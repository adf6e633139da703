/*
 * Runs one whole path as a printed example rather than an assertion test: the launcher intent
 * opens the activity, a notification is scheduled, its alarm fires and starts the poster service,
 * and tapping the posted notification reopens the app with its metadata. It then schedules and
 * cancels again to print what is left. Each step relies on the side effects of the one before on
 * Robolectric's shadow alarm manager, started-service queue and notification manager, so the steps
 * cannot be reordered.
 */
package com.milera.bitesizeandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.lanratec.timeservice.AndroidTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start example: opens the app from its launcher intent, then does what the game's scripts would
 * do. Run with: mvn -B -q test -Dtest=LaunchExample
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> game = start(launch);
        System.out.println("Started " + BitesizeActivity.getActivity().getClass().getName());

        LocalNotificationService notifications = new LocalNotificationService(BitesizeActivity.getActivity());
        notifications.createNotificationChannel("Reminders", "Reminders to come back");
        // Id 7, due in 3600 seconds; lives-full is the metadata the tap later reports.
        notifications.createLocalNotification(7, 3600, "Your lives are full again", "notification", "Lives", "lives-full");
        // The game is closed before the alarm fires, so the tap below starts a fresh activity.
        game.pause().stop().destroy();

        // The alarm fires: it starts the poster service with its own intent.
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // Firing only records the service start; the service is then built and started by hand
        // from that recorded intent.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        Intent alarmIntent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(LocalNotificationPosterService.class, alarmIntent).create().startCommand(0, 1);
        // Idling every looper runs anything the service queued, so the notification is in the
        // manager before it is read.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }

        // The player taps the notification.
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The notification's content intent names the activity class, which start resolves by
        // name.
        start(shadowOf(manager.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent());
        System.out.println("Notification source: " + notifications.getReceivedNotificationSource());
        System.out.println("Notification metadata: " + notifications.getReceivedNotificationMetadata());
        System.out.println("Device uptime (s): " + AndroidTime.getDeviceUptimeInSeconds());

        // The scripts check the permission, schedule another notification and then cancel everything.
        System.out.println("Notifications allowed: " + notifications.hasPermissionForNotifications());
        notifications.createLocalNotification(8, 86400, "Come back for your daily reward", "notification", "Daily", "daily");
        // Cancelling right after the new schedule makes the printed counts show what cancelAll
        // leaves of both alarms and shown notifications.
        notifications.cancelAllLocalNotifications();
        System.out.println("After cancel: " + shadowOf(alarms).getScheduledAlarms().size() + " alarms, "
                + manager.getActiveNotifications().length + " notifications shown");
    }

    /**
     * Class.forName turns the intent's component name into a class, asSubclass throws
     * ClassCastException for a non-Activity, and setup takes the activity through create, start
     * and resume.
     */
    private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup();
    }
}
