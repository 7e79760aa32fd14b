/*
 * Stand-in for the Flurry analytics client (com.flurry.android.FlurryAgent). The served client has
 * no onStartSession(Context, String); this one only counts the sessions that are open and sends
 * nothing anywhere.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    /** Sessions started and not yet ended. */
    public static int openSessions;

    public static void onStartSession(Context context, String apiKey) {
        openSessions++;
    }

    public static void onEndSession(Context context) {
        openSessions--;
    }
}
