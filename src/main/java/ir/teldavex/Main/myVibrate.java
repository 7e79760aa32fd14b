/*
 * Gives two short haptic cues through the vibrator service of G.context: vibrate buzzes once for
 * 50 ms and vibrate2 buzzes twice for 100 ms with a 50 ms gap. Each pattern starts with a zero
 * delay, and -1 means it does not repeat.
 */
package ir.teldavex.Main;

import android.content.Context;
import android.os.Vibrator;

public class myVibrate {

    static int dot = 200;

    static int dash = 500;

    static int short_gap = 200;

    static int medium_gap = 500;

    static int long_gap = 1000;

    public static void vibrate(){
        Vibrator v = (Vibrator) G.context.getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {0, 50};
        v.vibrate(pattern,-1);
    }

    public static void vibrate2(){
        Vibrator v = (Vibrator) G.context.getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {0, 100, 50, 100};
        v.vibrate(pattern,-1);
    }
}
