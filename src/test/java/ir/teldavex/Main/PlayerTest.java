/*
 * Tests MainActivity, the recitation screen, against the rows in G. Each tile picks a reciter's
 * audio and row table, and an update task on a handler maps the player's position to a row. Each
 * new row switches the translation and the two pictures. Row times are tenths of a second, so the
 * tests multiply by 100 and advance the main looper by that many milliseconds. The player is read
 * from MainActivity's static mp field, and the repeat tests buy gold first because repeat settings
 * require it.
 */
package ir.teldavex.Main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.farsitel.bazaar.InAppBilling;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public class PlayerTest extends AppTest {

    /**
     * Tile n plays RECITERS[n] and follows ROWS[n], because the two arrays are in the same order.
     */
    static final String[] RECITERS = {"min", "afa", "zoh", "faq", "kal", "ahm", "hus"};
    static final String[][][] ROWS = {G.matnMin, G.matnAfa, G.matnZoh, G.matnFaq, G.matnKal, G.matnAhm, G.matnHus};

    static MainActivity open(int tile) {
        for (String reciter : RECITERS) {
            // Every reciter's audio is declared 25 s long, which is past the latest row start of
            // 18.5 s, so any tile can prepare and reach every row.
            sound("s105_" + reciter, 25000);
        }
        MenuActivity menu = menu();
        menu.findViewById(menu.buttonID[tile]).performClick();
        return next(menu, MainActivity.class);
    }

    /** Buys the gold edition from the menu, with that repeat saved, then opens the tile. */
    static MainActivity openGold(int tile, int repeat) {
        // Paid billing makes the menu's purchase succeed, so repeat can be used.
        InAppBilling.setPaid(true);
        PurchaseTest.buy(menu());
        G.preferences.edit().putInt("REPEAT", repeat).commit();
        return open(tile);
    }

    static MediaPlayer player() {
        // The player lives in a static field of MainActivity, so this returns the player of
        // whichever screen set it last.
        return ReflectionHelpers.getStaticField(MainActivity.class, "mp");
    }

    static String translation(MainActivity a) {
        return ((TextView) a.findViewById(R.id.txtTranslate)).getText().toString();
    }

    static int picture(MainActivity a, int id) {
        // Pictures are compared by the resource id they were created from.
        return shadowOf(((android.widget.ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** From the tile's start, once the audio is in a row's time. */
    static void playTo(MainActivity a, String[][] rows, int row) {
        a.findViewById(R.id.imgPlay).performClick();
        // Row 2 of matnMin starts at 65 tenths, so the looper runs 6650 ms. The extra 150 ms lets
        // the update task tick after the start.
        idle(Integer.parseInt(rows[row][4]) * 100 + 150);
    }

    @Test
    public void eachTilePlaysItsReciterAndFollowsItsRows() {
        for (int tile = 0; tile < 7; tile++) {
            MainActivity a = open(tile);
            assertEquals(raw("s105_" + RECITERS[tile]), shadowOf(player()).getDataSource());
            // Whatever the reciter's timings, row 2 brings the third translation and the 02
            // pictures, and play stays hidden while audio runs.
            playTo(a, ROWS[tile], 2);
            assertEquals(G.TRANSLATION[2], translation(a));
            assertEquals(R.drawable.p105_02, picture(a, R.id.imgMain));
            assertEquals(R.drawable.a105_02, picture(a, R.id.imgAye));
            assertEquals(View.GONE, a.findViewById(R.id.imgPlay).getVisibility());
        }
    }

    @Test
    public void pauseStepRewindAndBack() {
        MainActivity a = open(0);
        playTo(a, G.matnMin, 1);
        // Tapping the main picture pauses playback and brings play back.
        a.findViewById(R.id.imgMain).performClick();
        assertTrue(!player().isPlaying());
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgPlay).getVisibility());

        a.findViewById(R.id.btnNext).performClick();
        idle(0);
        assertEquals(2, a.pos);
        // Next moves from row 1 to row 2 and seeks to row 2's start, 65 tenths or 6500 ms. idle(0)
        // runs the posted work.
        assertEquals(6500, player().getCurrentPosition());
        for (int i = 0; i < 3; i++) {
            a.findViewById(R.id.btnNext).performClick();
        }
        // Three more steps reach row 5, the last of six rows, so one more step only gives the
        // last-row toast.
        a.findViewById(R.id.btnNext).performClick();
        assertEquals("آخرین آیه", toast());
        for (int i = 0; i < 5; i++) {
            a.findViewById(R.id.btnPrev).performClick();
        }
        idle(0);
        // Five steps back reach row 0 at 0 ms, and a sixth step gives the first-row toast.
        assertEquals(0, player().getCurrentPosition());
        a.findViewById(R.id.btnPrev).performClick();
        assertEquals("اولین آیه", toast());

        a.findViewById(R.id.imgPlay).performClick();
        // Running 25200 ms goes past the 25 s end, so completion rewinds to 0, stops and shows
        // play again.
        idle(25200);
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgPlay).getVisibility());
        assertEquals(0, player().getCurrentPosition());
        assertTrue(!player().isPlaying());

        a.onBackPressed();
        next(a, MenuActivity.class);
    }

    @Test
    public void repeatNeedsGoldThenCyclesAndIsKept() {
        MainActivity a = open(0);
        a.findViewById(R.id.btnRepeat).performClick();
        Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
        // Without gold, repeat vibrates for 100 ms, pauses 50 ms and vibrates 100 ms, then asks to
        // buy.
        assertArrayEquals(new long[]{0, 100, 50, 100}, shadowOf(vibrator).getPattern());
        answer(DialogInterface.BUTTON_POSITIVE);
        // Billing is set to paid only now, before PurchaseApp is built, because the purchase runs
        // in its onCreate.
        InAppBilling.setPaid(true);
        next(a, PurchaseApp.class);
        assertTrue(G.isGoldEdition);

        TextView repeat = (TextView) a.findViewById(R.id.btnRepeat);
        // The label cycles one, two, three and back to one. Four taps from one therefore end on
        // two, which is saved and shown again by a new screen.
        assertEquals("یک بار تکرار", repeat.getText().toString());
        repeat.performClick();
        assertEquals("دو بار تکرار", repeat.getText().toString());
        repeat.performClick();
        assertEquals("سه بار تکرار", repeat.getText().toString());
        repeat.performClick();
        assertEquals("یک بار تکرار", repeat.getText().toString());
        repeat.performClick();
        assertEquals(2, G.preferences.getInt("REPEAT", 0));
        assertEquals("دو بار تکرار", ((TextView) open(0).findViewById(R.id.btnRepeat)).getText().toString());
    }

    @Test
    public void searchArrayPicksTheRowWhoseStartHasPassed() {
        MainActivity a = open(0);
        // searchArray returns the last row whose start in column 4 is at most the value. 29 is
        // before row 1's 30, 30 is row 1, 999 lies past the last row 5, and -1 is before row 0's
        // 0.
        assertEquals(0, a.searchArray("29", G.matnMin, 4));
        assertEquals(1, a.searchArray("30", G.matnMin, 4));
        assertEquals(5, a.searchArray("999", G.matnMin, 4));
        assertEquals(-1, a.searchArray("-1", G.matnMin, 4));
    }

    @Test
    public void eachVersePlaysRepeatTimesBeforeTheNext() {
        MainActivity a = openGold(0, 2);
        playTo(a, G.matnMin, 1);
        // At row 1's start it went back to row 0 once.
        assertTrue(player().getCurrentPosition() < 3000);
        assertEquals(G.TRANSLATION[0], translation(a));
        // Another 3 s brings the second play of row 0 to row 1's start, and this time playback
        // goes on to row 1.
        idle(3000);
        assertEquals(G.TRANSLATION[1], translation(a));
        assertEquals(1, a.pos);
    }

    @Test
    public void completionRepeatsTheLastVerseOnceThenRewinds() {
        MainActivity a = openGold(0, 2);
        a.repeated = 6;
        player().seekTo(24000);
        player().start();
        idle(1100);
        assertTrue(player().isPlaying());
        // Starting from 24000 ms with the count at 6, reaching the end raises it to 7. Playback
        // jumps back at least to row 5's start at 16000 ms, so the last row plays once more.
        assertEquals(7, a.repeated);
        assertTrue(player().getCurrentPosition() >= 16000);
        player().seekTo(24900);
        // As on a device, the seek to 0 is still pending when the sync next runs.
        shadowOf(player()).setSeekDelay(150);
        // At the second end the count resets to 1, and the screen rewinds to row 0 with play
        // shown.
        idle(500);
        assertTrue(!player().isPlaying());
        assertEquals(1, a.repeated);
        assertEquals(0, player().getCurrentPosition());
        assertEquals(G.TRANSLATION[0], translation(a));
        assertEquals(R.drawable.p105_00, picture(a, R.id.imgMain));
        assertEquals(R.drawable.a105_00, picture(a, R.id.imgAye));
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgPlay).getVisibility());
    }

    @Test
    public void aNewScreenStopsTheOldRecitation() {
        MainActivity a = open(0);
        a.findViewById(R.id.imgPlay).performClick();
        MediaPlayer old = player();
        Robolectric.buildActivity(MainActivity.class, a.getIntent()).setup();
        // Building a second screen releases the old player, which ends in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
    }

    @Test
    public void destroyingTheScreenEndsTheSync() {
        sound("s105_min", 25000);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("identifier", 0)).setup();
        playTo(c.get(), G.matnMin, 1);
        c.pause().stop().destroy();
        Handler sync = ReflectionHelpers.getField(c.get(), "mHandler");
        // After destroy, the handler holds no pending run of the update task.
        assertTrue(!sync.hasCallbacks((Runnable) ReflectionHelpers.getField(c.get(), "mUpdateTimeTask")));
    }
}
