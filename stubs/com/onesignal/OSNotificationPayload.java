/* Stand-in for the OneSignal 2.x client's push payload: see OneSignal. */
package com.onesignal;

import org.json.JSONArray;
import org.json.JSONObject;

public class OSNotificationPayload {
    public String title;
    public String body;
    public String launchUrl;
    public JSONObject additionalData;
    /** The action buttons: objects with "id" and "text". */
    public JSONArray actionButtons;
}
