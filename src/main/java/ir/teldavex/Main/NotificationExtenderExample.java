/*
 * OneSignal calls onNotificationProcessing for each incoming push, and the payload's
 * additionalData decides what happens. The method always returns true, which tells OneSignal not
 * to show its own notification. Any notification that appears comes from the displayNotification
 * call in the activity/dialog/link branch. isPackageExisted is a linear scan of installed
 * applications through G.context and runs on each push that carries targetPackage.
 */
package ir.teldavex.Main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationDisplayedResult;
import com.onesignal.OSNotificationPayload;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles incoming push data by its "type": opens a link directly, shows a
 * notification, or stores banner settings. Pushes aimed at an installed
 * target package are skipped.
 */

public class NotificationExtenderExample extends NotificationExtenderService {
    /**
     * Walks the applications returned by getInstalledApplications(0) and stops at the first exact
     * package-name match; returns false when none matches.
     */
    public static boolean isPackageExisted(String targetPackage){
        PackageManager pm=G.context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        boolean isExist = false;
        for (ApplicationInfo packageInfo : packages) {
            if(packageInfo.packageName.equals(targetPackage)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }
    @Override
    protected boolean onNotificationProcessing(OSNotificationPayload notification) {
        JSONObject pushData = notification.additionalData;
        try {
            // Pushes without "type", or whose targetPackage is already installed, end here with
            // nothing shown or stored.
            if( (pushData.has("targetPackage") && isPackageExisted( pushData.getString("targetPackage") )) || ( !pushData.has("type") ) )
                return true;
            // Types are matched with contains and checked in this order, so a type holding both
            // "direct" and "banner" takes only the direct branch.
            if( pushData.getString("type").contains("direct") ) {
                Uri uri = Uri.parse(notification.launchUrl);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK is needed because the activity is started from a non-activity context.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                G.context.startActivity(i);
            }
            else
            if( pushData.getString("type").contains("activity") || pushData.getString("type").contains("dialog") || pushData.getString("type").contains("link") ) {
                OverrideSettings overrideSettings = new OverrideSettings();
                // The extender runs when the notification is built; a JSON error there is printed
                // and the builder is returned unchanged.
                overrideSettings.extender = new NotificationCompat.Extender() {
                    @Override
                    public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                        // Sets the ticker and makes the notification ongoing when forced
                        try {

                            if (pushData.has("ticker"))
                                builder.setTicker(pushData.getString("ticker"));

                            // Only the exact string "true" in "force" makes the notification
                            // ongoing.
                            if( pushData.has("force") && pushData.getString("force").equals("true") )
                                builder.setOngoing(true);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return builder;
                    }
                };

                // displayNotification shows the notification with these overrides even though the
                // method returns true.
                OSNotificationDisplayedResult displayedResult = displayNotification(overrideSettings);
                Log.d("OneSignalExample", "Notification displayed with id: " + displayedResult.notificationId);
            }
            else
            if( pushData.getString("type").contains("banner") ) {
                // Only keys present in the payload are written, all as strings, and absent keys
                // keep their stored values; commit writes synchronously.
                SharedPreferences.Editor editor = G.preferences.edit();
                if( pushData.has("bannerImage") )
                    editor.putString("bannerImage", pushData.getString("bannerImage") );

                if( pushData.has("bannerLink") )
                    editor.putString("bannerLink", pushData.getString("bannerLink") );

                if( pushData.has("bannerPublic") )
                    editor.putString("bannerPublic", pushData.getString("bannerPublic") );

                if( pushData.has("bannerOngoing") )
                    editor.putString("bannerOngoing", pushData.getString("bannerOngoing") );

                editor.commit();
            }

        } catch (Exception e) {
            // Any failure, such as a missing key or null additionalData, is printed and still
            // falls through to return true, so nothing is shown for that push.
            e.printStackTrace();
        }


        return true;
    }
}
