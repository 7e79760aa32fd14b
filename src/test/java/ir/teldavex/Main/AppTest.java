package ir.teldavex.Main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.farsitel.bazaar.InAppBilling;
import com.flurry.android.FlurryAgent;
import com.onesignal.OneSignal;

import java.time.Duration;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** What the tests share: the app's own joins between screens, sounds the device would play, and a clean store. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void forgetStaticState() {
        InAppBilling.setPaid(false);
        G.isGoldEdition = false;
        OneSignal.tags.clear();
        FlurryAgent.openSessions = 0;
        MenuActivity.doubleBackToExitPressedOnce = false;
        // Glide would keep the application of this test for the next one.
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
    }

    /** Lets the device know how long a raw sound plays. */
    static void sound(String name, int ms) {
        ShadowMediaPlayer.addMediaInfo(raw(name), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    static DataSource raw(String name) {
        int id = G.context.getResources().getIdentifier(name, "raw", G.context.getPackageName());
        return DataSource.toDataSource(G.context, Uri.parse("android.resource://" + G.context.getPackageName() + "/" + id));
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static MenuActivity menu() {
        return Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    /** Starts the screen that the activity just asked for, as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The intent that a chooser offers. */
    static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    /** Presses a button of the dialog on screen. */
    static void answer(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        Button button = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
                : ((android.support.v7.app.AlertDialog) d).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
