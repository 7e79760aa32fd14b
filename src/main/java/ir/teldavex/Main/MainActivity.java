/*
 * Plays one audio recording and keeps an on-screen text and two images in step with it. The intent
 * extra "identifier" picks a timing table from G and a reciter suffix, and that suffix names the
 * raw audio resource loaded into the shared static player. A main-thread Handler polls the player
 * every 100 ms and maps its position to a table row through searchArray. It then either shows that
 * row or seeks back to replay the previous row, counted by repeated. The next and previous buttons
 * seek between rows, the completion listener repeats the final row, and the repeat count is stored
 * in preferences only in the gold edition.
 */
package ir.teldavex.Main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import teldavex.myToast;

public class MainActivity extends Activity {
	/**
	 * Static, so it outlives one activity instance; onCreate stops and releases a still-playing
	 * player left by an earlier instance before creating a new one, and onDestroy releases it and
	 * sets it to null.
	 */
	private static MediaPlayer mp;
	// Handler that drives the periodic playback sync
	private final Handler mHandler = new Handler();
	private ImageView imgMain, imgPlay, imgAye, imgSName;
	private TextView txtTranslate;
	private Button btnPrev, btnNext, btnRepeat;
	/**
	 * Timing table rows: column 1 is the image name suffix, column 3 the displayed text, and
	 * column 4 the row start time in tenths of a second, expected in ascending order for
	 * searchArray.
	 */
	String[][] matn;
	/**
	 * pos is the index of the row currently shown or jumped to; every seek uses matn[pos][4] or
	 * the row before it.
	 */
	public int pos = 0, lastPos = -1;
	/**
	 * repeat is how many times each row plays (1 to 3); repeated is one counter over the whole
	 * recording, not reset per row, and is compared against pos * (repeat - 1).
	 */
	public int repeat = 3, repeated = 1;
	Boolean inRepeat = false;

	private int playType;

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Polls the playback position and syncs verse text, images and repeats
	 */
	private final Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			final long currentDuration = mp.getCurrentPosition();
			// Position in ms divided by 100 gives tenths of a second, the unit of column 4; e.g.
			// 12345 ms becomes "123" and matches the last row starting at or before 123.
			int p = searchArray(String.valueOf(currentDuration / 100), matn, 4);
			if (p != -1) {
				pos = p;
				// Reaching row pos replays row pos-1 until repeated exceeds pos*(repeat-1). With
				// repeat 3, reaching row 1 seeks back to row 0 while repeated is 1 and 2, then
				// shows row 1 at 3, so row 0 plays three times. Row 0 gives a limit of 0 and so
				// never seeks to matn[-1]; repeat 1 also gives 0 and never repeats.
				if (pos < matn.length && mp.isPlaying()
						&& repeated <= pos * (repeat - 1)) {
					mp.seekTo(Integer.valueOf(matn[pos - 1][4]) * 100);
					repeated++;
				} else {
					txtTranslate.setText(matn[pos][3]);
					imgMain.setImageResource(Utilities.getDrawable("p" + G.PEFX
							+ "_0" + matn[pos][1]));
					imgAye.setImageResource(Utilities.getDrawable("a" + G.PEFX
							+ "_0" + matn[pos][1]));
				}
				lastPos = pos;
			}
			// Run again after 100 milliseconds
			mHandler.postDelayed(this, 100);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window feature and fullscreen flags are set before setContentView, since requesting a
		// window feature after content is added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.main);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// getExtras() must be non-null and hold "identifier"; values 0 to 6 pick the table and
		// reciter, and any other value finishes the activity.
		playType = getIntent().getExtras().getInt("identifier");
		switch (playType) {
		case 0:
			matn = G.matnMin;
			reciter = "min";
			break;
		case 1:
			matn = G.matnAfa;
			reciter = "afa";
			break;
		case 2:
			matn = G.matnZoh;
			reciter = "zoh";
			break;
		case 3:
			matn = G.matnFaq;
			reciter = "faq";
			break;
		case 4:
			matn = G.matnKal;
			reciter = "kal";
			break;
		case 5:
			matn = G.matnAhm;
			reciter = "ahm";
			break;
		case 6:
			matn = G.matnHus;
			reciter = "hus";
			break;
		default:
			finish();
			break;
		}

		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// A muted music stream is raised to level 1 so playback is audible; any nonzero volume is
		// left as it is.
		if (currentVolume == 0) {
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		}

		myFontUtils.overrideFonts(MainActivity.this,
				findViewById(android.R.id.content), "fonts/YEKAN.TTF");

		txtTranslate = (TextView) findViewById(R.id.txtTranslate);
		imgMain = (ImageView) findViewById(R.id.imgMain);
		imgPlay = (ImageView) findViewById(R.id.imgPlay);
		imgPlay.setVisibility(View.VISIBLE);
		imgAye = (ImageView) findViewById(R.id.imgAye);
		imgSName = (ImageView) findViewById(R.id.imgSName);
		imgSName.setImageResource(Utilities.getDrawable("s" + G.PEFX + "_name"));
		btnRepeat = (Button) findViewById(R.id.btnRepeat);
		btnNext = (Button) findViewById(R.id.btnNext);
		btnPrev = (Button) findViewById(R.id.btnPrev);

		if (mp != null) {
			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
			}
		}
		// The raw resource name is "s" + G.PEFX + "_" + reciter; e.g. reciter "afa" gives
		// s<PEFX>_afa.
		mp = MediaPlayer.create(getApplicationContext(), G.context.getResources().getIdentifier("s" + G.PEFX + "_" + reciter, "raw", G.context.getPackageName()));

		// Polling starts here, before playback; while nothing plays the position stays near 0,
		// which matches row 0 when its start is 0.
		updateProgressBar();

		// Tapping the main image only pauses; resuming goes through imgPlay, which is shown again.
		imgMain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mp.isPlaying()) {
					mp.pause();
					imgPlay.setVisibility(View.VISIBLE);
				}
			}
		});

		imgPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation buttonClick = AnimationUtils.loadAnimation(
						G.context, R.anim.click);
				v.startAnimation(buttonClick);
				imgPlay.setVisibility(View.GONE);
				myVibrate.vibrate();
				mp.start();
			}
		});

		btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (pos < matn.length - 1) {
					myVibrate.vibrate();
					pos++;
					if (pos >= 0)
						repeated = pos * (repeat - 1) + 1;
					mp.seekTo(Integer.valueOf(matn[pos][4]) * 100);
				}
				else {
					myToast.showCustomToast("آخرین آیه");
				}
			}
		});

		btnPrev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (pos > 0) {
					myVibrate.vibrate();
					pos--;
					if (pos < matn.length)
						repeated = pos * (repeat - 1) + 1;
					mp.seekTo(Integer.valueOf(matn[pos][4]) * 100);
				}
				else {
					myToast.showCustomToast("اولین آیه");
				}
			}
		});

		// Non-gold builds always play each row once, regardless of the stored value.
		if (G.isGoldEdition) {
			// get repeat value
			repeat = G.preferences.getInt("REPEAT", repeat);
		} else {
			repeat = 1;
		}
		loadRepeat(repeat);

		// set repeat toggle
		btnRepeat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (G.isGoldEdition) {
					myVibrate.vibrate();
					// Cycles 1, 2, 3, 1 and commits the value under "REPEAT" so the next
					// gold-edition launch reads it back.
					repeat++;
					if (repeat > 3)
						repeat = 1;
					// save repeat value
					SharedPreferences.Editor editor = G.preferences.edit();
					editor.putInt("REPEAT", repeat);
					editor.commit();
					loadRepeat(repeat);

				} else {
					myVibrate.vibrate2();
					showPurchareDialog();
				}
			}
		});

		// Listeners
		mp.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The final row has no following row to trigger a replay, so completion replays
				// it. After the poller's replays, repeated has passed (length-1)*(repeat-1), and
				// this loops until it exceeds length*(repeat-1), giving repeat-1 extra plays.
				// After that the counter resets, playback rewinds to 0 and pauses with the play
				// icon shown.
				if (repeated <= (matn.length) * (repeat - 1)) {
					mp.seekTo(Integer.valueOf(matn[matn.length - 1][4]) * 100);
					mp.start();
					repeated++;
				} else {
					repeated = 1;
					mp.seekTo(0);
					mp.pause();
					imgPlay.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Set in onCreate's switch and used only to build the raw audio resource name.
	 */
	private String reciter = "";

	/**
	 * Starts the periodic playback sync
	 * */
	public void updateProgressBar() {
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	@Override
	public void onBackPressed() {
		mp.stop();
		// Callbacks are removed so the poller stops calling the stopped player; MenuActivity is
		// then started as a new screen.
		mHandler.removeCallbacks(mUpdateTimeTask);
		finish();

		Intent i = new Intent(MainActivity.this, MenuActivity.class);
		startActivity(i);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the callbacks before release keeps the poller from calling a released or null
		// player.
		mHandler.removeCallbacks(mUpdateTimeTask);
		if (mp != null) {
			mp.release();
			mp = null;
		}
	}

	/**
	 * Scans from the last row down and returns the first row whose column indeks is at most value,
	 * i.e. the latest row already started. It returns -1 when value is below every start, and
	 * throws NumberFormatException if a cell or value is not an integer. E.g. starts 0, 50, 120
	 * and value "60" give 1.
	 */
	public int searchArray(String value, String[][] array, int indeks) {
		for (int i = array.length - 1; i >= 0; i--) {
			int a1 = Integer.valueOf(array[i][indeks]);
			int a2 = Integer.valueOf(value);
			if (a1 <= a2) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Values outside 1 to 3 leave the button's icon and label unchanged.
	 */
	public void loadRepeat(int repeat) {

		switch (repeat) {
		case 1:
			btnRepeat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.s1, 0,
					0, 0);
			btnRepeat.setText("یک بار تکرار");
			break;
		case 2:
			btnRepeat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.s2, 0,
					0, 0);
			btnRepeat.setText("دو بار تکرار");
			break;
		case 3:
			btnRepeat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.s3, 0,
					0, 0);
			btnRepeat.setText("سه بار تکرار");
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a long, vertically centered toast from toast_layout with the launcher icon and the
	 * text in the Casablanca asset font.
	 */
	public void showToast(String text) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout,
				(ViewGroup) findViewById(R.id.toast_layout_root));

		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(R.mipmap.ic_launcher);
		TextView title = (TextView) layout.findViewById(R.id.text);
		Typeface tface = Typeface.createFromAsset(G.context.getAssets(),
				"fonts/Casablanca.TTF");
		title.setTypeface(tface);
		title.setText(text);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * The negative button only dismisses; the positive one opens PurchaseApp.
	 */
	public void showPurchareDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
				.create();

		alertDialog
				.setMessage("امکان استفاده از این قابلیت در نسخه طلایی برنامه موجود است، آیا تمایل به ارتقا برنامه دارید؟");

		// Setting Cancel Button
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "فعلا نه",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		// Setting OK Button
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "بله",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(MainActivity.this,
								PurchaseApp.class);
						startActivity(intent);
					}
				});

		// Showing Alert Message
		alertDialog.show();
		// The message view exists only after show(), so the font is applied afterwards.
		TextView t = (TextView) alertDialog.findViewById(android.R.id.message);
		Typeface tface = Typeface.createFromAsset(G.context.getAssets(),
				"fonts/VazirFD.ttf");
		t.setTypeface(tface);

	}
}
