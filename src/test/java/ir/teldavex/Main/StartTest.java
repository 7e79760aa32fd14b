/*
 * Robolectric checks of the launch path, where the splash finishes within 4000 ms of clock while
 * its start sound still plays and the menu follows. Leaving the splash with back and tearing it
 * down must clear the sound and start no later activity, even after the same delay has passed.
 */
package ir.teldavex.Main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTest {

    @Test
    public void launcherShowsTheSplashThenTheMenu() {
        // The start sound is given 10000 ms, longer than the 4000 ms idled, so it must still be
        // playing when the splash finishes.
        sound("start", 10000);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertFalse(splash.isFinishing());
        idle(4000);
        assertTrue(splash.isFinishing());
        assertTrue(splash.start_sound.isPlaying());
        MenuActivity menu = next(splash, MenuActivity.class);
        assertTrue(menu.findViewById(R.id.txtMin).isShown());
    }

    @Test
    public void backDuringTheSplashOpensNothingLater() {
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        c.get().onBackPressed();
        c.pause().stop().destroy();
        // The clock is advanced past the splash delay after destroy, so any pending step that
        // would open the menu would have run by now.
        idle(4000);
        assertNull(c.get().start_sound);
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }
}
