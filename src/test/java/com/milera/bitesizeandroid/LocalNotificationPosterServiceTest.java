/*
 * Follows a scheduled notification from its alarm to the posted Notification and checks each field
 * the player sees, then calls NotificationPoster directly for reposting and icon lookup. The first
 * test must fire the alarm, build the service from the recorded start intent and idle the loopers
 * before reading the manager, since the post is expected to come from the service's start command.
 */
package com.milera.bitesizeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.gallador.craftycandyblast.resources.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationPosterServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firedAlarmPostsTheNotificationAndGoesForeground() throws Exception {
        BitesizeActivity activity = Robolectric.buildActivity(BitesizeActivity.class).setup().get();
        LocalNotificationService notifications = new LocalNotificationService(activity);
        notifications.createNotificationChannel("Reminders", "Come back soon");
        notifications.createLocalNotification(9, 60, "Lives are full", "notification", "Lives", "lives");

        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // fireAlarm sends the alarm's PendingIntent, which Robolectric records as a started
        // service without running it.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        Intent alarmIntent = shadowOf(app).getNextStartedService();
        LocalNotificationPosterService service = Robolectric.buildService(LocalNotificationPosterService.class, alarmIntent)
                .create().startCommand(0, 1).get();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Idling every looper flushes any work the service posted, so notification 9 exists
            // before it is read.
            shadowOf(looper).idle();
        }

        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(9);
        assertEquals("Lives", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Lives are full", posted.extras.getString(Notification.EXTRA_TEXT));
        // The big-text style is expected to repeat the message, so long text still shows in full
        // when expanded.
        assertEquals("Lives are full", posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(R.drawable.notification, posted.getSmallIcon().getResId());
        // The post must use the same channel id that createNotificationChannel made.
        assertEquals("retention_note_channel", posted.getChannelId());
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(BitesizeActivity.class.getName(), opens.getComponent().getClassName());
        // Tapping reopens BitesizeActivity with the metadata passed at scheduling, which the
        // activity then records.
        assertEquals("lives", opens.getStringExtra("NotificationMetadata"));
        // The service must go foreground with the very notification it posted.
        assertSame(posted, shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void repostingAnIdDeliversTheNewMetadata() {
        NotificationPoster.postNotification(app, 4, "Lives", "Lives are full", "old", 1);
        // Id 4 is posted twice; the test expects the second post's metadata to win over the first
        // pending intent's extras.
        Notification posted = NotificationPoster.postNotification(app, 4, "Lives", "Lives are full", "new", 1);

        assertEquals("new", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("NotificationMetadata"));
    }

    @Test
    public void iconNameFallsBackWithoutMetaData() {
        // The test manifest's meta-data gives notification as the icon name.
        assertEquals("notification", NotificationPoster.getNotificationIconName(app));

        // This edits the package info the shadow PackageManager returns, so the next lookup finds
        // no metaData and must fall back to icon rather than fail.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;

        assertEquals("icon", NotificationPoster.getNotificationIconName(app));
    }
}
