/*
 * Holds app-wide static state that other code reads without a reference to the application.
 * onCreate fills context and preferences, so anything that uses G.context, such as toasts or
 * drawable lookups, must run after the application is created. Each onCreate also reads the gold
 * purchase from billing and makes the push library start a message screen when a message is
 * opened. The rows tables are built when the class loads, one per reciter, from the shared
 * TRANSLATION lines and that reciter's start times.
 */
package ir.teldavex.Main;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.farsitel.bazaar.InAppBilling;
import com.onesignal.OneSignal;

import org.json.JSONObject;

/**
 * The application: shared context and preferences, the gold-edition state from the store's
 * billing, and the rows of every reciter. A row per picture n: {n, n, "", translation, start of
 * the picture in that reciter's audio in tenths of a second}.
 */
public class G extends Application {

    public static Context context;
    public static SharedPreferences preferences;
    public static final String PEFX = "105";
    /**
     * The concatenation gives "S105".
     */
    public static final String BAZAR_LINK = "S" + PEFX;
    public static boolean isGoldEdition;

    static final String[] TRANSLATION = {
            "به نام خداوند بخشنده مهربان",
            "آیا ندیدی پروردگارت با یاران فیل چه کرد؟",
            "آیا نقشه آنها را بی اثر نکرد؟",
            "و بر سر آنها پرندگانی گروه گروه فرستاد،",
            "که با سنگ هایی از گل سخت شده آنها را می زدند،",
            "و آنها را مانند برگ های جویده شده کرد."
    };

    /**
     * Row 5 of matnMin starts at 160 tenths, which is 16.0 s.
     */
    public static String[][] matnMin = rows(0, 30, 65, 95, 130, 160);
    public static String[][] matnAfa = rows(0, 25, 55, 80, 110, 135);
    public static String[][] matnZoh = rows(0, 35, 70, 105, 140, 175);
    public static String[][] matnFaq = rows(0, 30, 60, 90, 120, 150);
    public static String[][] matnKal = rows(0, 40, 80, 115, 150, 185);
    public static String[][] matnAhm = rows(0, 28, 56, 84, 112, 140);
    public static String[][] matnHus = rows(0, 32, 66, 98, 130, 162);

    /**
     * Row n pairs TRANSLATION[n] with starts[n], so starts may hold at most six values. For
     * example, rows(0, 30, ...) makes row 1 {"1", "1", "", TRANSLATION[1], "30"}, a start at 3.0
     * s.
     */
    static String[][] rows(int... starts) {
        String[][] rows = new String[starts.length][];
        for (int n = 0; n < starts.length; n++) {
            rows[n] = new String[]{String.valueOf(n), String.valueOf(n), "", TRANSLATION[n],
                    String.valueOf(starts[n])};
        }
        return rows;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Billing is asked again on every onCreate, so the flag follows the store's record rather
        // than any earlier value.
        isGoldEdition = InAppBilling.isPurchased(PurchaseApp.SKU_GOLD);

        // Opening a pushed message shows it: full screen for type activity, a dialog otherwise.
        OneSignal.startInit(this).setNotificationOpenedHandler(new OneSignal.NotificationOpenedHandler() {
            @Override
            public void notificationOpened(String message, JSONObject additionalData, boolean isActive) {
                // optString yields an empty string for a missing type, and contains matches any
                // type that holds "activity", so only those open full screen.
                Class<?> screen = additionalData.optString("type").contains("activity")
                        ? ActivityMessage.class : ActivityMessageDialog.class;
                // The start comes from the application context rather than an activity, so Android
                // requires FLAG_ACTIVITY_NEW_TASK. The whole payload travels as one JSON string
                // extra.
                startActivity(new Intent(context, screen).putExtra("message.Data", additionalData.toString())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }).init();
    }
}
