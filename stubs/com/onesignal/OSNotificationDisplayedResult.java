/* Stand-in for the OneSignal 2.x client's result of showing a notification: see OneSignal. */
package com.onesignal;

public class OSNotificationDisplayedResult {
    public int notificationId;
}
