/*
 * Covers the gold purchase from the menu. buy() plays the request and result round trip by hand.
 * The tests check the menu's look before and after purchase, that Application.onCreate finds a
 * paid purchase again, and the newsletter toggle the purchase button becomes once gold is active.
 * InAppBilling.setPaid decides whether the purchase succeeds, and AppTest resets it after each
 * test.
 */
package ir.teldavex.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.farsitel.bazaar.InAppBilling;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PurchaseTest extends AppTest {

    /** Buys from the menu's txtPurchase and hands the result back to the menu. */
    static PurchaseApp buy(MenuActivity menu) {
        menu.findViewById(R.id.txtPurchase).performClick();
        // The intent is peeked rather than popped, so next() can still pop and start it while this
        // copy is kept for delivering the result.
        Intent request = shadowOf(menu).peekNextStartedActivityForResult().intent;
        PurchaseApp purchase = next(menu, PurchaseApp.class);
        // Handing PurchaseApp's result code back lets the menu redraw for gold.
        shadowOf(menu).receiveResult(request, shadowOf(purchase).getResultCode(), null);
        return purchase;
    }

    static int background(Activity a, int id) {
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    static String label(MenuActivity menu) {
        return ((TextView) menu.findViewById(R.id.txtPurchase)).getText().toString();
    }

    @Test
    public void paidPurchaseTurnsGoldAndIsFoundAgainAtTheNextStart() {
        InAppBilling.setPaid(true);
        MenuActivity menu = menu();
        // Before the purchase the kid button uses circle_. After a paid purchase, both reciter
        // buttons switch to circle3.
        assertEquals(R.drawable.circle_, background(menu, R.id.txtRecKid));
        PurchaseApp purchase = buy(menu);
        assertTrue(purchase.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(purchase).getResultCode());
        assertTrue(G.isGoldEdition);
        assertEquals(R.drawable.circle3, background(menu, R.id.txtRecKid));
        assertEquals(R.drawable.circle3, background(menu, R.id.txtRecParent));

        G.isGoldEdition = false;
        // Clearing the flag and rerunning Application.onCreate shows that the gold state is read
        // back from billing rather than kept from the purchase.
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(G.isGoldEdition);
        menu = menu();
        // With gold, the menu hides the ad and the app scroller and turns the purchase button into
        // the newsletter toggle.
        assertEquals(View.GONE, menu.findViewById(R.id.imgAd).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.horizontalScrollView1).getVisibility());
        assertEquals("لغو\nعضویت", label(menu));
        G.preferences.edit().putString("bannerPublic", "public").commit();
        // A banner marked public shows even with gold.
        assertEquals(View.VISIBLE, menu().findViewById(R.id.imgAd).getVisibility());
    }

    @Test
    public void unpaidPurchaseChangesNothing() {
        MenuActivity menu = menu();
        PurchaseApp purchase = buy(menu);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(purchase).getResultCode());
        assertEquals("خرید انجام نشد", toast());
        assertFalse(G.isGoldEdition);
        assertEquals(R.drawable.circle_, background(menu, R.id.txtRecKid));
        RuntimeEnvironment.getApplication().onCreate();
        assertFalse(G.isGoldEdition);
        assertEquals("نسخه\nطلایی", label(menu()));
    }

    @Test
    public void goldTogglesTheNewsletterAndTheLabelSurvivesARestart() {
        InAppBilling.setPaid(true);
        buy(menu());
        MenuActivity menu = menu();
        menu.findViewById(R.id.txtPurchase).performClick();
        // Declining the dialog leaves NEWSLETTER as it was. Accepting stores false, sends the tag
        // and changes the label.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(G.preferences.getBoolean("NEWSLETTER", true));
        menu.findViewById(R.id.txtPurchase).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(G.preferences.getBoolean("NEWSLETTER", true));
        assertEquals("false", OneSignal.tags.get("NEWSLETTER"));
        assertEquals("عضویت\nخبرنامه", label(menu));

        assertEquals("عضویت\nخبرنامه", label(menu = menu()));
        menu.findViewById(R.id.txtPurchase).performClick();
        // Once unsubscribed, a click subscribes again directly, with no dialog.
        assertTrue(G.preferences.getBoolean("NEWSLETTER", false));
        assertEquals("true", OneSignal.tags.get("NEWSLETTER"));
        assertEquals("لغو\nعضویت", label(menu));
    }
}
