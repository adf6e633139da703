/*
 * Builds and posts app notifications that open the app's launch activity when tapped, with any
 * metadata carried as an intent extra. The small icon is found by a drawable name read from
 * manifest meta-data, with a fallback to icon. On API 26+ notifications go to the
 * retention_note_channel that LocalNotificationService creates.
 */
package com.milera.bitesizeandroid;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class NotificationPoster {

    private static String defaultIconName = "icon";

    public static String getNotificationIconName(Context context) {
        try {
            // A missing metaData bundle makes the getString call throw, and the catch turns that
            // into the default name, the same result as a missing key.
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;

            String iconName = bundle.getString("com.milera.notificationposter.icon");
            if (iconName != null)
                return iconName;
        } catch (Exception e) {
            Log.e("NotificationPoster", "You should define a notification icon name using meta-data key=com.milera.notificationposter.icon");
        }
        return defaultIconName;
    }

    public static Notification postNotification(final Context context, int notificationId, String title, String message, String metadata, int notificationCount) {
        Log.e("NotificationPoster", "try postNotification");
        final NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        final String iconNameToSearch = getNotificationIconName(context);
        // getIdentifier resolves the name to a drawable resource id in this package and returns 0
        // when no such drawable exists.
        final int icon = context.getResources().getIdentifier(iconNameToSearch,
                "drawable", context.getPackageName());
        final NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          builder = new NotificationCompat.Builder(context, "retention_note_channel");
        } else {
          builder = new NotificationCompat.Builder(context);
        }
        builder.setSmallIcon(icon);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setContentIntent(createIntentForLaunchingApp(context, notificationId, metadata));
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        // The count passed in is shown as the badge number; LocalNotificationPosterService passes
        // 0.
        builder.setNumber(notificationCount);

        final Notification notification = builder.build();

        // Posting again with the same notificationId replaces the earlier notification; the built
        // object is also returned so that it can serve as a foreground notification.
        manager.notify(notificationId, notification);
        return notification;
    }

    /**
     * Uses the notification id as the request code, so each id keeps its own PendingIntent, and
     * FLAG_UPDATE_CURRENT gives it the latest metadata when that id is posted again. The
     * "NotificationMetadata" extra is the key BitesizeActivity checks for to detect a launch from
     * a notification.
     */
    static PendingIntent createIntentForLaunchingApp(Context context, int notificationId, String metadata) {
        final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        // Without metadata the NotificationMetadata extra is absent, so BitesizeActivity doesn't
        // treat that launch as coming from a notification.
        if(metadata != null && !metadata.isEmpty()) {
            launchIntent.putExtra("NotificationMetadata", metadata);
        }

        // FLAG_IMMUTABLE states the PendingIntent's mutability, which is required on API 31+.
        return PendingIntent.getActivity(context, notificationId, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
