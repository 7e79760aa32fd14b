/*
 * Robolectric checks of the verse recorder behind the menu's two record buttons, with the parent's
 * button writing files named s105_ and the kid's sp105_, one per verse index. The helpers open a
 * recorder from a fresh menu, fake a finished recording on disk, and reach the activity's current
 * MediaRecorder shadow. The custom shadows swap in a microphone whose start or stop throws for a
 * single test via @Config. The recording and playing tests advance the clock, so their asserted
 * positions depend on each faked file lasting 1000 ms.
 */
package ir.teldavex.Main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;

import com.farsitel.bazaar.InAppBilling;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class RecorderTest extends AppTest {

    /**
     * Clicks the given menu button and returns the RecordActivity that the click started.
     */
    static RecordActivity open(int button) {
        MenuActivity menu = menu();
        menu.findViewById(button).performClick();
        return next(menu, RecordActivity.class);
    }

    /** What the microphone would have left at that path: the recorder here writes no file. */
    static void recorded(String name) throws IOException {
        // createNewFile fails the assertion if the file already exists, so each name can be faked
        // only once per test.
        File file = new File(RecordActivity.dir, name + ".3gpp");
        assertTrue(file.createNewFile());
        // The MediaInfo gives the file 1000 ms of length and no preparation delay, so a playback
        // started on it completes once the clock passes one second.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    static ShadowMediaRecorder recorder(RecordActivity a) {
        // Reads the private field afresh on each call, so after a next-verse click it yields the
        // new recorder, and a test must keep the earlier shadow itself to check that one.
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(a, "myRecorder"));
    }

    /** The gold edition's kid recorder, recording verse 0, with its lifecycle in the test's hands. */
    static ActivityController<RecordActivity> recording() {
        InAppBilling.setPaid(true);
        PurchaseTest.buy(menu());
        MenuActivity menu = menu();
        menu.findViewById(R.id.txtRecKid).performClick();
        // Built from the intent the menu started, rather than through next, so the caller can
        // drive pause, stop and destroy itself.
        ActivityController<RecordActivity> c = Robolectric.buildActivity(RecordActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup();
        answer(DialogInterface.BUTTON_POSITIVE);
        c.get().btnRecord.performClick();
        return c;
    }

    /** A microphone that another app holds. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        @Implementation
        protected void start() {
            // Thrown from start, so the activity's error path runs on the first record click in
            // recording().
            throw new RuntimeException("start failed");
        }
    }

    /** A microphone that has heard nothing yet when the recording stops. */
    @Implements(MediaRecorder.class)
    public static class SilentMicrophone extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            // Thrown only on stop, which the next-verse click reaches after a normal start.
            throw new RuntimeException("stop failed");
        }
    }

    @Test
    public void leavingWhileRecordingEndsTheRecording() {
        ActivityController<RecordActivity> c = recording();
        RecordActivity a = c.get();
        ShadowMediaRecorder recorder = recorder(a);
        a.onBackPressed();
        // The whole teardown runs after back so that whichever lifecycle step ends the recording,
        // the first recorder must end up released.
        c.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    }

    @Test
    @Config(shadows = SilentMicrophone.class)
    public void aStopThatFailsStillFreesTheMicrophoneForTheNextVerse() {
        RecordActivity a = recording().get();
        ShadowMediaRecorder first = recorder(a);
        a.btnNext.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, first.getState());
        // Verse 1 gets a new recorder even though stopping verse 0 threw.
        assertEquals(RecordActivity.dir + "/sp105_1.3gpp", recorder(a).getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder(a).getState());
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void aBusyMicrophoneIsReleasedAndSaidSo() {
        RecordActivity a = recording().get();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder(a).getState());
        assertFalse(a.isRecording);
        // The failed start must leave no recording flag set and a toast naming error 1.
        assertEquals("خطای 1، ضبط انجام نشد", toast());
    }

    @Test
    public void introShowsUntilDontShowAgainIsTicked() {
        open(R.id.txtRecKid);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        answer(DialogInterface.BUTTON_POSITIVE);
        // The box is ticked on the parent's button, then the kid's button is reopened, so the skip
        // choice must carry across both buttons.
        open(R.id.txtRecParent);
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.skip)).setChecked(true);
        answer(DialogInterface.BUTTON_POSITIVE);
        int shown = ShadowDialog.getShownDialogs().size();
        open(R.id.txtRecKid);
        // Reopening adds no shown dialog, so the intro stays hidden.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void recordingNeedsGoldThenRecordsAFilePerVerse() {
        RecordActivity a = open(R.id.txtRecKid);
        answer(DialogInterface.BUTTON_POSITIVE);
        a.btnRecord.performClick();
        Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
        // Without gold the record click gives this vibration pattern of 0, 100, 50 and 100 ms and
        // a dialog instead of recording.
        assertArrayEquals(new long[]{0, 100, 50, 100}, shadowOf(vibrator).getPattern());
        answer(DialogInterface.BUTTON_POSITIVE);
        // Paid is set before the store activity is taken, so the purchase there goes through and
        // the next record click records.
        InAppBilling.setPaid(true);
        next(a, PurchaseApp.class);

        a.btnRecord.performClick();
        ShadowMediaRecorder first = recorder(a);
        assertEquals(RecordActivity.dir + "/sp105_0.3gpp", first.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, first.getState());
        assertEquals(View.VISIBLE, a.imgRecording.getVisibility());
        a.btnNext.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, first.getState());
        assertEquals(RecordActivity.dir + "/sp105_1.3gpp", recorder(a).getOutputPath());
        // A second click on record stops recording and restores the button text and hidden
        // indicator.
        a.btnRecord.performClick();
        assertFalse(a.isRecording);
        assertEquals("ضبط", a.btnRecord.getText().toString());
        assertEquals(View.GONE, a.imgRecording.getVisibility());
    }

    @Test
    public void playsTheVerseOnceItIsRecorded() throws IOException {
        RecordActivity a = open(R.id.txtRecParent);
        a.btnPlay.performClick();
        assertEquals("این آیه هنوز ضبط نشده است، ابتدا باید آیه را ضبط نمایید", toast());
        assertFalse(a.isPlaying);
        recorded("s105_0");
        a.btnPlay.performClick();
        assertTrue(a.isPlaying);
        assertEquals("توقف", a.btnPlay.getText().toString());
        // 1100 ms passes the 1000 ms length of the faked file, so playback has ended and the
        // button text is back.
        idle(1100);
        assertFalse(a.isPlaying);
        assertEquals("پخش", a.btnPlay.getText().toString());
    }

    @Test
    public void playAllWaitsForEveryVerseThenPlaysThemInOrder() throws IOException {
        RecordActivity a = open(R.id.txtRecKid);
        a.imgPlay.performClick();
        assertEquals("ابتدا برای تمام آیات صدای خود را ضبط کنید.", toast());
        for (int i = 0; i < G.matnMin.length; i++) {
            recorded("sp105_" + i);
        }
        a.imgPlay.performClick();
        // 1500 ms lies between the end of the first 1000 ms verse and the end of the second, so
        // position 1 and its translation must show.
        idle(1500);
        assertEquals(1, a.pos);
        assertEquals(G.TRANSLATION[1], a.txtTranslate.getText().toString());
        a.imgMain.performClick();
        assertFalse(a.isPlaying);
        assertEquals(View.VISIBLE, a.imgPlay.getVisibility());

        a.imgPlay.performClick();
        // At 1000 ms per verse, 6000 ms outlasts the whole run for up to six verses, after which
        // position and the record button must be reset.
        idle(6000);
        assertEquals(0, a.pos);
        assertTrue(a.btnRecord.isEnabled());
        // A tap on the picture after the last recording must not reach the released player.
        a.imgMain.performClick();
        assertFalse(a.isPlaying);
    }

    @Test
    public void eachButtonKeepsItsOwnFiles() throws IOException {
        RecordActivity a = open(R.id.txtRecParent);
        for (int i = 0; i < G.matnMin.length; i++) {
            recorded("s105_" + i);
        }
        // The check is static, yet its answer changes with the button opened last, so the file
        // prefix follows the open button.
        assertTrue(RecordActivity.isCompelete());
        a.finish();
        open(R.id.txtRecKid);
        assertFalse(RecordActivity.isCompelete());
        // One verse short of all kid files still counts as incomplete.
        for (int i = 0; i < G.matnMin.length - 1; i++) {
            recorded("sp105_" + i);
        }
        assertFalse(RecordActivity.isCompelete());
    }
}
