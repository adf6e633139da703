/*
 * Schedules local notifications as alarms that start LocalNotificationPosterService, records each
 * scheduled alarm in SharedPreferences so that all of them can be cancelled later, and exposes
 * notification state kept by LocalNotificationServiceHelper. On API 26+ createNotificationChannel
 * must run before notifications can appear, because NotificationPoster posts to the same
 * retention_note_channel id. createLocalNotification appends to the stored record, and
 * cancelAllLocalNotifications reads it back, rebuilds the matching PendingIntents and cancels
 * them.
 */
package com.milera.bitesizeandroid;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationService {
    private static final String LOG_TAG = "LocalNoteService";

    private Activity _activity = null;

    private int _channelImportance = NotificationManagerCompat.IMPORTANCE_DEFAULT;
    /**
     * Must stay equal to the channel id written into NotificationPoster, or notifications on API
     * 26+ go to a channel that doesn't exist.
     */
    private String _channelID = "retention_note_channel";
    private String _channelName;
    private String _channelDesc;


    public LocalNotificationService(Activity activity) {
        _activity = activity;
    }


    public void createNotificationChannel(String channelName, String channelDescription) {
        _channelName = channelName;
        _channelDesc = channelDescription;
        // Create the NotificationChannel, but only on API 26+ because
    // the NotificationChannel class is new and not in the support library
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        NotificationChannel channel = new NotificationChannel(_channelID, _channelName, _channelImportance);
        channel.setDescription(_channelDesc);
        // Register the channel with the system; you can't change the importance
        // or other notification behaviors after this
        NotificationManager notificationManager = _activity.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
      }
    }

    public void cancelAllLocalNotifications() {
      Log.d(LOG_TAG, "Clearing notifications");
      NotificationManager notificationManager = (NotificationManager) _activity.getSystemService(Context.NOTIFICATION_SERVICE);
      AlarmManager alarmManager = (AlarmManager) _activity.getSystemService(Context.ALARM_SERVICE);

      // Removes notifications already shown; alarms still pending are cancelled below from the
      // stored record.
      notificationManager.cancelAll();

      JSONObject mainObject;
      SharedPreferences sharedPreferences = _activity.getSharedPreferences("LocalNotifications", Context.MODE_PRIVATE);
      String jsonArrayString = sharedPreferences.getString("intentArray", "");
      // With nothing stored there is nothing to cancel, and the preferences are left as they are.
      if(jsonArrayString.isEmpty())
        return;

      try {
        mainObject = new JSONObject(jsonArrayString);
      } catch (JSONException e) {
        // Unparseable data becomes an empty object, so no list is found below and the preferences
        // are not cleared.
        mainObject = new JSONObject();
        e.printStackTrace();
      }
      // accumulate stores a single entry as an object, so that one is read as an array of one.
      JSONObject single = mainObject.optJSONObject("intentArray");
      JSONArray jsonArray = single != null ? new JSONArray().put(single) : mainObject.optJSONArray("intentArray");

      if (jsonArray != null) {

        for (int i = 0; i < jsonArray.length(); i++) {
          int rqCode = jsonArray.optJSONObject(i).optInt("requestCode");
          String message = jsonArray.optJSONObject(i).optString("message");
          String title = jsonArray.optJSONObject(i).optString("title");

          // A PendingIntent matches the one made at scheduling by its request code and the
          // intent's target component, and extras take no part in that match, so only rqCode and
          // the service class need to agree.
          Intent intent = new Intent(_activity.getApplicationContext(), LocalNotificationPosterService.class);
          intent.putExtra("Title", title);
          intent.putExtra("Message", rqCode);
          intent.putExtra("ID", message);
          PendingIntent pendingIntent = PendingIntent.getService(_activity.getApplicationContext(), rqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

          // Must use the same factory as createLocalNotification on the same API level, since a
          // getService PendingIntent and a getForegroundService PendingIntent don't match each
          // other.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              pendingIntent = PendingIntent.getForegroundService(_activity.getApplicationContext(), rqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
          }
          alarmManager.cancel(pendingIntent);
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
      }
    }

    public void createLocalNotification(int notificationId, int delaySeconds, String message, String iconName, String title, String metadata) throws Exception {
        Log.d(LOG_TAG, "Creating notification");
      Calendar cal = Calendar.getInstance();
      // Trigger time in whole seconds since the epoch: with now at 5,000,750 ms and a 60 s delay
      // it is 5000 + 60 = 5060, and the alarm below fires at 5,060,000 ms, so the sub-second part
      // is lost.
      int triggerTime = (int) (cal.getTimeInMillis() / 1000) + delaySeconds;
      Context applicationContext = _activity.getApplicationContext();
      // Mixing the message hash with the trigger time gives the same message, scheduled for
      // different times, its own PendingIntent in most cases; for example a hash of 5 and a
      // trigger of 1000 give 1005. Two calls that reach the same code share one PendingIntent,
      // whose extras FLAG_UPDATE_CURRENT replaces.
      int rqCode = message.hashCode() ^ triggerTime;

      Intent intent = new Intent(applicationContext, LocalNotificationPosterService.class);
      intent.putExtra("Title", title);
      intent.putExtra("Message", message);
      intent.putExtra("ID", notificationId);

      intent.putExtra("Metadata", metadata);

      PendingIntent pendingIntent = PendingIntent.getService(applicationContext, rqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        pendingIntent = PendingIntent.getForegroundService(applicationContext, rqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      }

      // store intent data to delete it locally later
      SharedPreferences sharedPreferences = _activity.getSharedPreferences("LocalNotifications", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPreferences.edit();

      JSONObject mainObject;
      String jsonArrayString = sharedPreferences.getString("intentArray", "");
      if(jsonArrayString.isEmpty()) {
        mainObject = new JSONObject();
      } else {
        try {
          mainObject = new JSONObject(jsonArrayString);
        } catch (JSONException e) {
          mainObject = new JSONObject();
          e.printStackTrace();
        }
      }

      // Only requestCode and message are recorded, which is enough for cancelAllLocalNotifications
      // to rebuild the match.
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("requestCode", rqCode);
        jsonObject.put("message", message);
        // accumulate keeps a single value as-is and turns the key into an array once a second
        // value is added; cancelAllLocalNotifications reads both forms.
        mainObject.accumulate("intentArray", jsonObject);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      // The whole LocalNotifications file is rewritten with the updated record on each call, and
      // commit writes it synchronously.
      editor.clear();
      editor.putString("intentArray", mainObject.toString());
      editor.commit();

      AlarmManager alarmManager = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
      // RTC uses wall-clock time and doesn't wake the device, so a notification due while the
      // device sleeps is delivered once it wakes.
      alarmManager.set(AlarmManager.RTC, (triggerTime * 1000L), pendingIntent);

    }

    public boolean hasPermissionForNotifications() {
      Context context = _activity.getApplicationContext();
      // Without a context, notifications are assumed to be allowed.
      if (context == null) {
        return true;
      }

      return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public void resetNotificationInfo() {
        LocalNotificationServiceHelper lnsh = LocalNotificationServiceHelper.getInstance();
        // -1 is the value that hasReceivedNotification treats as nothing received.
        lnsh._receivedNotificationSource = -1;
    }

    public boolean hasReceivedNotification() {
        LocalNotificationServiceHelper lnsh = LocalNotificationServiceHelper.getInstance();
        return (lnsh._receivedNotificationSource != -1);
    }

    public int getReceivedNotificationSource() {
        LocalNotificationServiceHelper lnsh = LocalNotificationServiceHelper.getInstance();
        return lnsh._receivedNotificationSource;
    }

    public String getReceivedNotificationMetadata() {
        LocalNotificationServiceHelper lnsh = LocalNotificationServiceHelper.getInstance();
        return lnsh._receivedNotificationMetadata;
    }

    public boolean supportsLocalNotifications() {
        return true;
    }

}
