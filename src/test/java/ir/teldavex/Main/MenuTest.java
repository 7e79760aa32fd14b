/*
 * Drives the menu screen under Robolectric and checks four things: the intents its buttons fire,
 * the rate reminder notification, the store update check and the back-to-exit rule. Most tests
 * build a menu with AppTest.menu(), click a view and read the next started activity from its
 * shadow. Shared preferences carry counters such as AppRun and RATED across menu starts within a
 * test. AppTest's @After resets the static gold flag, push tags and analytics session count
 * between tests.
 */
package ir.teldavex.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.farsitel.bazaar.IUpdateCheckService;
import com.flurry.android.FlurryAgent;
import com.onesignal.OneSignal;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MenuTest extends AppTest {

    /**
     * Clicks a view and pops the intent it started. The result is null when the click started
     * nothing, and since the intent is popped, a later call sees only newer starts.
     */
    static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void appImagesOpenTheirStorePages() {
        MenuActivity menu = menu();
        ViewGroup apps = (ViewGroup) menu.horizontalScrollView.getChildAt(0);
        Set<String> pages = new HashSet<>();
        for (int i = 0; i < apps.getChildCount(); i++) {
            pages.add(click(menu, apps.getChildAt(i).getId()).getDataString());
        }
        // The set drops duplicate links, so 18 means each of the scroller's apps leads to a page
        // of its own.
        assertEquals(18, pages.size());
        assertTrue(pages.contains("bazaar://details?id=ir.teldavex.S114"));
        assertTrue(pages.contains("bazaar://details?id=mobi.teldavex.QuickCall"));
    }

    @Test
    public void contactAndShare() {
        MenuActivity menu = menu();
        assertEquals(Uri.parse("https://channel.example/group"), click(menu, R.id.txtTelegram).getData());
        Intent sms = click(menu, R.id.txtSMS);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:09120000000", sms.getDataString());
        assertEquals("bazaar://collection?slug=by_author&aid=example_studio", click(menu, R.id.txtOther).getDataString());
        String share = chosen(click(menu, R.id.txtFreinds)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(share.endsWith("http://cafebazaar.ir/app/ir.teldavex.S105"));
        assertEquals("message/rfc822", chosen(click(menu, R.id.txtMail)).getType());

        // With activity checking on, starting an intent that nothing can handle throws, so the
        // mail button must fall back to its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        menu.findViewById(R.id.txtMail).performClick();
        assertEquals("برنامه ای برای ارسال ایمیل وجود ندارد", toast());
    }

    @Test
    public void rateOpensTheStoreRatingAndIsRemembered() {
        MenuActivity menu = menu();
        Intent rate = click(menu, R.id.txtNazar);
        assertEquals(Intent.ACTION_EDIT, rate.getAction());
        assertEquals("bazaar://details?id=ir.teldavex.S105", rate.getDataString());
        // Rating is remembered both in preferences and as a push tag.
        assertTrue(G.preferences.getBoolean("RATED", false));
        assertEquals("true", OneSignal.tags.get("RATED"));
    }

    @Test
    public void aboutScreenButtons() {
        MenuActivity menu = menu();
        menu.findViewById(R.id.txtRecHidden).performClick();
        ActivityAbout about = next(menu, ActivityAbout.class);
        assertEquals("support@app.example", chosen(click(about, R.id.btnEmail)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("https://telegram.me/joinchat/INVITE_CODE", click(about, R.id.btnTelegram).getDataString());
        Intent rate = click(about, R.id.btnRate);
        assertEquals(Intent.ACTION_EDIT, rate.getAction());
        assertEquals("bazaar://details?id=ir.teldavex.S105", rate.getDataString());
    }

    static NotificationManager notifications() {
        return (NotificationManager) G.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void everyFifthStartRemindsToRateUntilRated() {
        // With AppRun at 3, the next two starts are numbers 4 and 5, and only the fifth posts the
        // reminder as notification 100.
        G.preferences.edit().putInt("AppRun", 3).commit();
        menu();
        assertNull(shadowOf(notifications()).getNotification(100));
        menu();
        // The notification's pending intent is unwrapped and started by hand, as a tap would. The
        // rate screen then opens the store page and marks RATED.
        Intent reminder = shadowOf(shadowOf(notifications()).getNotification(100).contentIntent).getSavedIntent();
        ActivityRate rate = Robolectric.buildActivity(ActivityRate.class, reminder).setup().get();
        assertEquals("bazaar://details?id=ir.teldavex.S105", shadowOf(rate).getNextStartedActivity().getDataString());
        assertTrue(G.preferences.getBoolean("RATED", false));

        notifications().cancelAll();
        // Start 10 would be a fifth start again, but RATED is now true, so no reminder follows.
        G.preferences.edit().putInt("AppRun", 9).commit();
        menu();
        assertNull(shadowOf(notifications()).getNotification(100));
    }

    /** The store app's update-check service, answering this version code. */
    static void store(final long versionCode, final String[] asked) {
        // Binding to the store's update service resolves to the stub below. The stub records the
        // package it is asked about and answers the given version code.
        Intent bind = new Intent("com.farsitel.bazaar.service.UpdateCheckService.BIND").setPackage("com.farsitel.bazaar");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.farsitel.bazaar", "UpdateCheckService"), new IUpdateCheckService.Stub() {
                    @Override
                    public long getVersionCode(String packageName) {
                        asked[0] = packageName;
                        return versionCode;
                    }
                });
    }

    @Test
    public void updateCheckAsksTheStoreAndOffersANewVersion() {
        String[] asked = new String[1];
        // A version code of -1 counts as no update, so no dialog appears.
        store(-1, asked);
        ActivityController<MenuActivity> noUpdate = Robolectric.buildActivity(MenuActivity.class).setup();
        assertEquals("ir.teldavex.S105", asked[0]);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        noUpdate.destroy();
        // Destroying the menu unbinds its update service connection.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());

        // This code is answered as a newer version, so an update dialog shows and its positive
        // button opens the store page.
        store(32, asked);
        MenuActivity menu = menu();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("bazaar://details?id=ir.teldavex.S105", shadowOf(menu).getNextStartedActivity().getDataString());
    }

    @Test
    public void backExitsOnlyOnASecondPressWithinThreeSeconds() {
        MenuActivity menu = menu();
        menu.onBackPressed();
        assertEquals("برای خروج بازگشت را مجددا فشار دهید", toast());
        assertFalse(menu.isFinishing());
        // The first wait of 3100 ms is past the three-second window, so the second press only
        // re-arms it. The third press, 2900 ms later, is inside the window and finishes the menu.
        idle(3100);
        menu.onBackPressed();
        assertFalse(menu.isFinishing());
        idle(2900);
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void everyScreenHoldsAnAnalyticsSessionWhileStarted() {
        // Every screen gets reciter 0 and its sound, so the player screens can load audio while
        // they are being created.
        Intent reciter = new Intent().putExtra("identifier", 0);
        sound("s105_min", 19000);
        Class<?>[] screens = {SplashActivity.class, MenuActivity.class, MainActivity.class, RecordActivity.class};
        for (Class<?> screen : screens) {
            @SuppressWarnings("unchecked")
            ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) screen,
                    new Intent(reciter).setClass(G.context, screen)).setup();
            // Each screen holds exactly one analytics session between start and stop.
            assertEquals(1, FlurryAgent.openSessions);
            c.pause().stop();
            assertEquals(0, FlurryAgent.openSessions);
        }
    }
}
