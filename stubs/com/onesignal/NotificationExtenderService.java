/*
 * Stand-in for the OneSignal 2.x client's NotificationExtenderService: see OneSignal. A push
 * arrives as an intent with the extras "title", "alert", "launchUrl", "additionalData" (a JSON
 * object) and "buttons" (a JSON array of {"id", "text"}). The app's subclass processes it; a shown
 * notification, or one of its buttons, comes back here when opened and goes to the handler that
 * the app registered, with "actionSelected" set to the chosen button's id.
 */
package com.onesignal;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends Service {

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }

    private static final String EXTRA_OPENED = "onesignal.opened";
    private static int lastNotificationId;
    private OSNotificationPayload payload;

    /** Returns true when the app has dealt with the push itself, false to show it as it is. */
    protected abstract boolean onNotificationProcessing(OSNotificationPayload notification);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            String json = intent.getStringExtra("additionalData");
            JSONObject data = new JSONObject(json == null ? "{}" : json);
            if (intent.getBooleanExtra(EXTRA_OPENED, false)) {
                if (intent.hasExtra("actionSelected")) {
                    data.put("actionSelected", intent.getStringExtra("actionSelected"));
                }
                if (OneSignal.openedHandler != null) {
                    OneSignal.openedHandler.notificationOpened(intent.getStringExtra("alert"), data, false);
                }
            } else {
                payload = new OSNotificationPayload();
                payload.title = intent.getStringExtra("title");
                payload.body = intent.getStringExtra("alert");
                payload.launchUrl = intent.getStringExtra("launchUrl");
                payload.additionalData = data;
                String buttons = intent.getStringExtra("buttons");
                payload.actionButtons = new JSONArray(buttons == null ? "[]" : buttons);
                if (!onNotificationProcessing(payload)) {
                    displayNotification(new OverrideSettings());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings) {
        OSNotificationDisplayedResult result = new OSNotificationDisplayedResult();
        result.notificationId = ++lastNotificationId;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(payload.title == null ? getApplicationInfo().loadLabel(getPackageManager()) : payload.title)
                .setContentText(payload.body)
                .setAutoCancel(true)
                .setContentIntent(openIntent(result.notificationId, null));
        for (int i = 0; i < payload.actionButtons.length(); i++) {
            JSONObject button = payload.actionButtons.optJSONObject(i);
            builder.addAction(0, button.optString("text"), openIntent(result.notificationId * 10 + i + 1, button.optString("id")));
        }
        if (overrideSettings.extender != null) {
            builder.extend(overrideSettings.extender);
        }
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(result.notificationId, builder.build());
        return result;
    }

    private PendingIntent openIntent(int requestCode, String actionSelected) {
        Intent open = new Intent(this, getClass())
                .putExtra(EXTRA_OPENED, true)
                .putExtra("alert", payload.body)
                .putExtra("additionalData", payload.additionalData.toString());
        if (actionSelected != null) {
            open.putExtra("actionSelected", actionSelected);
        }
        return PendingIntent.getService(this, requestCode, open, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
