/*
 * Shows a full-screen splash with animated text, then after four seconds plays the raw "start"
 * sound, opens MenuActivity and finishes. The delayed step runs on a Handler tied to this
 * activity, and onDestroy removes its pending callbacks so nothing fires after the splash is gone.
 */
package ir.teldavex.Main;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import com.flurry.android.FlurryAgent;

public class SplashActivity extends Activity {
    public MediaPlayer start_sound ;
    /**
     * Delay in milliseconds before the menu opens.
     */
    private static int SPLASH_TIME_OUT = 4000;
    private final Handler handler = new Handler();

    @Override
    protected void onStart(){
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop(){
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        myFontUtils.overrideFonts(this, findViewById(android.R.id.content), "fonts/Casablanca.TTF");

        findViewById(R.id.txtTeldavex).startAnimation(AnimationUtils.loadAnimation(G.context, R.anim.push_left_in));
        findViewById(R.id.txtTeldavex2).startAnimation(AnimationUtils.loadAnimation(G.context, R.anim.push_right_in));

        findViewById(R.id.txtHead1).startAnimation(AnimationUtils.loadAnimation(G.context, R.anim.fadein1));
        findViewById(R.id.txtHead2).startAnimation(AnimationUtils.loadAnimation(G.context, R.anim.fadein2));


        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The sound is looked up by name at run time. It releases itself in its completion
                // listener, so it keeps playing after this activity finishes.
                start_sound = MediaPlayer.create(getApplicationContext(), G.context.getResources().getIdentifier("start", "raw",
                        G.context.getPackageName()));
                start_sound.start();
                start_sound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });

                Intent i = new Intent(SplashActivity.this, MenuActivity.class);
                startActivity(i);

                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash before the time out opens nothing later.
        handler.removeCallbacksAndMessages(null);
    }

}
