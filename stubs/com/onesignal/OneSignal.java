/*
 * Stand-in for the OneSignal push client 2.x, whose API the app calls and which Maven Central does
 * not serve. With NotificationExtenderService it does the client's work on this device: it keeps
 * the tags sent and hands an opened notification to the handler registered at init. There is no
 * push server here: a push reaches the app as an intent to its NotificationExtenderService.
 */
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class OneSignal {

    public interface NotificationOpenedHandler {
        void notificationOpened(String message, JSONObject additionalData, boolean isActive);
    }

    /** The tags of this device, as the service keeps them. */
    public static final Map<String, String> tags = new HashMap<String, String>();
    static NotificationOpenedHandler openedHandler;

    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private NotificationOpenedHandler handler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            openedHandler = handler;
        }
    }
}
