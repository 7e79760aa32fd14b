/*
 * Exercises push handling end to end. deliver() runs the app's notification service on a pushed
 * intent, and the tests read the notifications it posts. open() replays a notification's pending
 * intent through the same service to find the screen it starts. The type in additionalData decides
 * the route: activity and dialog post a notification, direct opens a link at once, banner only
 * stores preferences, and pushes with no type or for this app's own package are dropped. Opened
 * messages land in ActivityMessage or ActivityMessageDialog, whose gotolink tells store, rating
 * and web links apart.
 */
package ir.teldavex.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.onesignal.OneSignal;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTest {

    /**
     * The banner payload carries all four banner keys, and its image is a bundled asset, so it
     * loads without a network.
     */
    static final String BANNER = "{\"type\":\"banner\",\"bannerImage\":\"file:///android_asset/QuickCall.gif\","
            + "\"bannerLink\":\"http://banner.example\",\"bannerPublic\":\"public\",\"bannerOngoing\":\"true\"}";

    /** A push as the client's receiver hands it to the app's service. */
    static void deliver(Intent push) {
        // startCommand is called with flags 0 and start id 1, once, as the system would.
        Robolectric.buildService(NotificationExtenderExample.class, push).create().startCommand(0, 1);
    }

    static Intent push(String additionalData) {
        return new Intent(G.context, NotificationExtenderExample.class)
                .putExtra("title", "پیام").putExtra("alert", "متن پیام").putExtra("additionalData", additionalData);
    }

    static List<Notification> shown() {
        return shadowOf((NotificationManager) G.context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens what the notification (or its button) leads to, as the system would. */
    static <T extends Activity> T open(android.app.PendingIntent opened, Class<T> screen) {
        // Tapping a notification sends its saved intent back to the service, which then starts the
        // message screen.
        deliver(shadowOf(opened).getSavedIntent());
        Intent intent = started();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void processingShowsStoresOpensOrSkips() {
        deliver(push("{\"type\":\"activity\",\"ticker\":\"تازه\",\"force\":\"true\"}"));
        deliver(push("{\"type\":\"dialog\",\"targetPackage\":\"ir.teldavex.NotInstalled\"}"));
        assertEquals(2, shown().size());
        assertEquals("تازه", shown().get(0).tickerText.toString());
        // force true makes the first notification ongoing, while the dialog push without it stays
        // a normal notification.
        assertTrue((shown().get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertFalse((shown().get(1).flags & Notification.FLAG_ONGOING_EVENT) != 0);

        deliver(push("{\"type\":\"activity\",\"targetPackage\":\"" + G.context.getPackageName() + "\"}"));
        deliver(push("{\"title\":\"no type\"}"));
        // A push aimed at this app's own package and a push with no type add no notification.
        assertEquals(2, shown().size());

        deliver(push("{\"type\":\"direct\"}").putExtra("launchUrl", "http://news.example/a"));
        // A direct push starts its launchUrl at once, with no notification.
        assertEquals(Uri.parse("http://news.example/a"), started().getData());

        deliver(push(BANNER));
        assertEquals("file:///android_asset/QuickCall.gif", G.preferences.getString("bannerImage", ""));
        assertEquals("http://banner.example", G.preferences.getString("bannerLink", ""));
        assertEquals("public", G.preferences.getString("bannerPublic", ""));
        assertEquals("true", G.preferences.getString("bannerOngoing", ""));
        // A banner push only saves its four fields, so the notification count stays at 2.
        assertEquals(2, shown().size());
    }

    @Test
    public void openingAnActivityPushShowsTheMessageScreen() {
        deliver(push("{\"type\":\"activity\",\"title\":\"Part 2\",\"text\":\"line\\nnext\",\"html\":\"<b>x</b>\","
                + "\"btn1\":\"close\",\"btn2\":\"share\",\"btn2text\":\"بفرست\"}"));
        ActivityMessage message = open(shown().get(0).contentIntent, ActivityMessage.class);
        // The title's Latin digit 2 comes back as a Persian digit, and the text keeps its line
        // break.
        assertEquals("Part ۲", text(message, R.id.txtToolbarTitle));
        assertEquals("line\nnext", text(message, R.id.txtDetail));
        assertEquals(View.VISIBLE, message.findViewById(R.id.webDetail).getVisibility());
        assertEquals("بستن", text(message, R.id.btn1));
        assertEquals("بفرست", text(message, R.id.btn2));
        // btn1 gets the label for close, btn2 takes btn2text, and btn3 is hidden because it was
        // not sent.
        assertEquals(View.GONE, message.findViewById(R.id.btn3).getVisibility());

        message.findViewById(R.id.btn2).performClick();
        // Share sends the message text through a chooser.
        assertEquals("line\nnext", chosen(shadowOf(message).getNextStartedActivity())
                .getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        message.findViewById(R.id.btn1).performClick();
        assertTrue(message.isFinishing());
    }

    @Test
    public void openingADialogPushShowsItInItsColoursWithALinkButton() {
        deliver(push("{\"type\":\"dialog\",\"title\":\"سلام\",\"bgcolor\":\"112233\",\"textcolor\":\"FFEEDD\","
                + "\"btn3\":\"link\",\"url\":\"http://site.example\"}"));
        ActivityMessageDialog message = open(shown().get(0).contentIntent, ActivityMessageDialog.class);
        assertEquals("سلام", text(message, R.id.txtTitle));
        // Six-digit colours get an opaque alpha, so 112233 becomes 0xFF112233.
        assertEquals(0xFF112233, ((ColorDrawable) message.findViewById(R.id.panMessage).getBackground()).getColor());
        assertEquals(0xFFFFEEDD, ((TextView) message.findViewById(R.id.txtTitle)).getCurrentTextColor());
        assertEquals(View.GONE, message.findViewById(R.id.btn1).getVisibility());
        // A button or detail text missing from the payload stays hidden.
        assertEquals(View.GONE, message.findViewById(R.id.txtDetail).getVisibility());
        message.findViewById(R.id.btn3).performClick();
        assertEquals(Uri.parse("http://site.example"), shadowOf(message).getNextStartedActivity().getData());
        // The link button opens the url and closes the dialog.
        assertTrue(message.isFinishing());
    }

    @Test
    public void linkPushesAndChosenLinkButtonsOpenTheLink() {
        deliver(push("{\"type\":\"link\",\"url\":\"bazaar://details?id=ir.teldavex.Ding\"}"));
        ActivityMessageDialog link = open(shown().get(0).contentIntent, ActivityMessageDialog.class);
        // A link push opens its url as soon as the dialog screen starts, then closes the screen.
        assertEquals(Uri.parse("bazaar://details?id=ir.teldavex.Ding"), shadowOf(link).getNextStartedActivity().getData());
        assertTrue(link.isFinishing());
        // A later message without a type is a dialog again, not the last link.
        ActivityMessageDialog plain = Robolectric.buildActivity(ActivityMessageDialog.class,
                new Intent().putExtra("message.Data", "{\"title\":\"x\"}")).setup().get();
        assertNull(shadowOf(plain).getNextStartedActivity());
        assertEquals("x", text(plain, R.id.txtTitle));

        // Buttons arrive as a JSON array, and an id that starts with "link:" makes the button open
        // the rest of the id.
        deliver(push("{\"type\":\"activity\"}").putExtra("buttons", "[{\"id\":\"link:http://more.example\",\"text\":\"بیشتر\"}]"));
        Notification withButton = shown().get(1);
        assertEquals("بیشتر", withButton.actions[0].title.toString());
        ActivityMessage message = open(withButton.actions[0].actionIntent, ActivityMessage.class);
        assertEquals(Uri.parse("http://more.example"), shadowOf(message).getNextStartedActivity().getData());
    }

    @Test
    public void gotolinkTellsTheThreeLinkForms() {
        Activity a = Robolectric.buildActivity(Activity.class).get();
        ActivityMessage.gotolink(a, "bazaar://details?id=x");
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        ActivityMessage.gotolink(a, "bazaar:rate//details?id=x");
        Intent rate = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, rate.getAction());
        assertEquals(Uri.parse("bazaar://details?id=x"), rate.getData());
        // The rate form starts exactly one intent: ACTION_EDIT on the link with its rate marker
        // dropped.
        assertNull(shadowOf(a).getNextStartedActivity());
        ActivityMessageDialog.gotolink(a, "https://web.example");
        assertEquals(Uri.parse("https://web.example"), shadowOf(a).getNextStartedActivity().getData());
    }

    static void waitForImage(ImageView view) throws InterruptedException {
        // Glide loads off the main thread, so this waits in real time while running the looper, up
        // to 100 rounds of 20 ms, about 2 s.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertNotNull(view.getDrawable());
    }

    @Test
    public void bannerIsABundledGifOrThePushedOne() throws InterruptedException {
        MenuActivity menu = menu();
        waitForImage(menu.imgAd);
        menu.imgAd.performClick();
        // With no pushed banner, the menu shows a bundled banner, and each of these leads to a
        // store page.
        assertTrue(shadowOf(menu).getNextStartedActivity().getDataString().matches(
                "bazaar://details\\?id=(ir|mobi)\\.teldavex\\.(AlarmClock|FlashLight|whatsTheTime|QuickCall)"));

        deliver(push(BANNER));
        menu = menu();
        waitForImage(menu.imgAd);
        menu.imgAd.performClick();
        assertEquals(Uri.parse("http://banner.example"), shadowOf(menu).getNextStartedActivity().getData());
        // After the pushed banner has been shown and opened, its stored fields are empty again.
        assertEquals("", G.preferences.getString("bannerPublic", "x"));
        assertEquals("", G.preferences.getString("bannerImage", "x"));
        assertEquals("", G.preferences.getString("bannerLink", "x"));
    }

    @Test
    public void eachMenuStartCountsAndSendsTheUsageTags() {
        menu();
        menu();
        // Each menu start adds one to AppRun and sends it with the GOLDEN, RATED and NEWSLETTER
        // tags, shown here in their starting values.
        assertEquals(2, G.preferences.getInt("AppRun", 0));
        assertEquals("2", OneSignal.tags.get("AppRun"));
        assertEquals("false", OneSignal.tags.get("GOLDEN"));
        assertEquals("false", OneSignal.tags.get("RATED"));
        assertEquals("true", OneSignal.tags.get("NEWSLETTER"));
    }
}
