/*
 * Drives BitesizeActivity through Robolectric lifecycles and checks what it exposes: the static
 * activity and application context, the notification source and metadata recorded from launch and
 * new intents, and the audio listener released on destroy. Notification state is read through a
 * LocalNotificationService built with no activity, so the tests expect that state to live outside
 * any one activity or service instance.
 */
package com.milera.bitesizeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BitesizeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocalNotificationService notifications = new LocalNotificationService(null);

    @Before
    public void forgetNotifications() {
        // The recorded state outlives each test, so it is reset first; otherwise a notification
        // recorded earlier would leak into the next test.
        notifications.resetNotificationInfo();
    }

    @Test
    public void launcherIntentStartsTheActivityForTheScripts() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher entry must name BitesizeActivity for the scripts' activity to be
        // the one opened.
        assertEquals(BitesizeActivity.class.getName(), launch.getComponent().getClassName());

        BitesizeActivity activity = Robolectric.buildActivity(BitesizeActivity.class, launch).setup().get();

        assertSame(activity, BitesizeActivity.getActivity());
        assertSame(app, BitesizeActivity.getAppContext());
        // A plain launcher intent carries no NotificationMetadata extra, so nothing counts as
        // received.
        assertFalse(notifications.hasReceivedNotification());
    }

    @Test
    public void notificationIntentIsRecordedOnStartAndOnResume() {
        Intent started = new Intent(app, BitesizeActivity.class).putExtra("NotificationMetadata", "daily");
        ActivityController<BitesizeActivity> controller = Robolectric.buildActivity(BitesizeActivity.class, started).setup();
        assertTrue(notifications.hasReceivedNotification());
        // Source 0 marks a notification that started the activity; a new intent to the running
        // activity gives 1 below.
        assertEquals(0, notifications.getReceivedNotificationSource());
        assertEquals("daily", notifications.getReceivedNotificationMetadata());

        Intent resumed = new Intent(app, BitesizeActivity.class).putExtra("NotificationMetadata", "weekly");
        controller.newIntent(resumed);
        assertEquals(1, notifications.getReceivedNotificationSource());
        assertEquals("weekly", notifications.getReceivedNotificationMetadata());
        // The activity must take the new intent as its own, so later getIntent calls see the
        // resumed extras.
        assertSame(resumed, controller.get().getIntent());

        notifications.resetNotificationInfo();
        assertFalse(notifications.hasReceivedNotification());
        // After reset the source is back to -1, the value meaning nothing received.
        assertEquals(-1, notifications.getReceivedNotificationSource());
    }

    @Test
    public void intentWithoutMetadataRecordsNothing() {
        ActivityController<BitesizeActivity> controller = Robolectric.buildActivity(BitesizeActivity.class).setup();
        // Without the metadata extra neither creation nor a new intent is recorded.
        controller.newIntent(new Intent(app, BitesizeActivity.class));

        assertFalse(notifications.hasReceivedNotification());
    }

    @Test
    public void closingUnsetsTheAudioListenerHandedIn() {
        // A one-element array lets the lambda count calls, since captured locals must be
        // effectively final.
        int[] unset = {0};
        ActivityController<BitesizeActivity> controller = Robolectric.buildActivity(BitesizeActivity.class).setup();
        controller.get().SetPlatformService(() -> unset[0]++);
        controller.pause().stop().destroy();
        assertEquals(1, unset[0]);

        // A second activity never handed a service must not call the earlier one again, so the
        // count stays at 1.
        Robolectric.buildActivity(BitesizeActivity.class).setup().pause().stop().destroy();
        assertEquals(1, unset[0]);
    }
}
