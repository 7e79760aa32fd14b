/*
 * Lets the user record a voice clip for each entry of G.matnMin and play the clips back, either
 * one at a time or in a chain. The index pos picks the entry. loadData turns pos and recordType
 * into outputFile, a path under the private "record" directory. startRecord writes to that path
 * and both play paths read from it. The shared flags isRecording and isPlaying decide what each
 * button does and whether buttons are enabled, and recording is offered only when G.isGoldEdition
 * is set.
 */
package ir.teldavex.Main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;

import teldavex.myToast;

public class RecordActivity extends Activity {

	/**
	 * Path of the clip for the current pos. Only loadData sets it, so loadData must run before any
	 * record or play call.
	 */
	public String outputFile = null;
	private MediaRecorder myRecorder;
	private MediaPlayer myPlayer;
	/**
	 * Static so the static isCompelete can build the same paths as loadData; it is assigned in
	 * onCreate before loadData first runs.
	 */
	static File dir;

	/**
	 * A value of 1 gives file names starting "/s" and any other value gives "/sp"; loadData and
	 * isCompelete must use the same rule or the completeness check looks at the wrong files.
	 */
	private static int recordType;

	/**
	 * Index into G.matnMin; the next and prev handlers keep it between 0 and length - 1.
	 */
	public int pos = 0;

	Boolean isRecording = false;
	Boolean isPlaying = false;

	public Button btnPlay;
	public Button btnRecord;
	public Button btnNext;
	public Button btnPrev;

	public TextView txtTranslate;
	public ImageView imgMain;
	public ImageView imgRecording;
	public ImageView imgPlay;
	public ImageView imgAye;
	public ImageView imgSName;
	public CheckBox dontShowAgain;

	public static final String PREFS_NAME = "MyPrefsFile1";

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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// getExtras() is used without a check, so the starting Intent must carry the int
		// "identifier" extra.
		recordType = getIntent().getExtras().getInt("identifier");

		setContentView(R.layout.record);

		showDialog();

		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// A muted music stream is raised to level 1 so that playback can be heard; flag 0 raises
		// it without showing the volume UI.
		if (currentVolume == 0)
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);

		myFontUtils.overrideFonts(this, findViewById(android.R.id.content),
				"fonts/YEKAN.TTF");

		txtTranslate = (TextView) findViewById(R.id.txtTranslate);
		imgMain = (ImageView) findViewById(R.id.imgMain);

		btnPlay = (Button) findViewById(R.id.btnPlay);
		btnRecord = (Button) findViewById(R.id.btnRecord);
		btnNext = (Button) findViewById(R.id.btnNext);
		btnPrev = (Button) findViewById(R.id.btnPrev);

		imgRecording = (ImageView) findViewById(R.id.imgRecording);
		imgRecording.setVisibility(View.GONE);
		imgPlay = (ImageView) findViewById(R.id.imgPlay);
		imgAye = (ImageView) findViewById(R.id.imgAye);
		imgSName = (ImageView) findViewById(R.id.imgSName);
		imgSName.setImageResource(Utilities.getDrawable("s" + G.PEFX + "_name"));

		myPlayer = new MediaPlayer();
		if (myPlayer != null && myPlayer.isPlaying()) {
			myPlayer.stop();
			myPlayer.release();
		}

		// getDir creates the app-private directory if it does not exist yet, so recording has a
		// place to write.
		dir = getDir("record", Context.MODE_PRIVATE);

		// Sets outputFile for pos 0 before any handler can read it.
		loadData();
		imgMain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the main image while the chain from playAll runs pauses it and
				// re-enables the two buttons that playAll greyed out.
				if (isPlaying == true) {
					isPlaying = false;
					myPlayer.pause();
					imgPlay.setVisibility(View.VISIBLE);
					btnPlay.setEnabled(true);
					btnRecord.setEnabled(true);
					btnPlay.setTextColor(Color.WHITE);
					btnRecord.setTextColor(Color.WHITE);
				}
			}
		});

		btnRecord.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (G.isGoldEdition) {
					if (isRecording == false) {
						startRecord();
					} else {
						stopRecord();
					}
				} else {
					myVibrate.vibrate2();
					showPurchareDialog();
				}

			}
		});

		btnPlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The play button toggles: if idle, it plays the clip of the current pos; if
				// playing, it stops and releases the player.
				if (isPlaying == false) {
					try {
						btnPlay.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.stop, 0);
						isPlaying = true;
						// A new player each time, reading the file for the current pos through
						// outputFile. The one before is released first.
						if (myPlayer != null)
							myPlayer.release();
						myPlayer = new MediaPlayer();

						myPlayer.setDataSource(outputFile);
						myPlayer.prepare();
						btnPlay.setText("توقف");

						myPlayer.setOnCompletionListener(new OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								btnPlay.setText("پخش");
								btnPlay.setCompoundDrawablesWithIntrinsicBounds(
										0, 0, R.drawable.plays, 0);
								isPlaying = false;
								if (myPlayer != null) {
									myPlayer.stop();
								}
							}
						});

						myPlayer.start();
					} catch (Exception e) {
						btnPlay.setText("پخش");
						btnPlay.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.plays, 0);
						myVibrate.vibrate();
						showToast("این آیه هنوز ضبط نشده است، ابتدا باید آیه را ضبط نمایید");
						isPlaying = false;
						e.printStackTrace();
					}

				} else {
					try {
						btnPlay.setText("پخش");
						btnPlay.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.plays, 0);
						isPlaying = false;

						if (myPlayer != null) {
							myPlayer.stop();
							myPlayer.release();
							myPlayer = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		imgPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Chained playback starts only when every entry has a recorded file.
				if (isCompelete() == true) {
					Animation zoomAnim = AnimationUtils.loadAnimation(
							G.context, R.anim.click);
					v.startAnimation(zoomAnim);
					imgPlay.setVisibility(View.GONE);
					myVibrate.vibrate();
					playAll();
				} else {
					myVibrate.vibrate2();
					showToast("ابتدا برای تمام آیات صدای خود را ضبط کنید.");
				}

			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// While recording, moving on closes the open file and starts a new one on the new
				// entry's path. One continuous reading is split this way into one clip per entry.
				if (pos < G.matnMin.length - 1) {
					myVibrate.vibrate();
					pos++;
					loadData();
					if (isRecording == true) {
						stopRecord();
						startRecord();
					}
				} else
					myToast.showCustomToast("آخرین آیه");
			}
		});

		btnPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (pos > 0) {
					myVibrate.vibrate();
					pos--;
					loadData();
					if (isRecording == true) {
						stopRecord();
						startRecord();
					}
				} else
					myToast.showCustomToast("اولین آیه");
			}
		});
	}

	/**
	 * Plays the clip for the current pos, and its completion listener advances pos and calls
	 * playAll again, chaining up to the last entry. For example, with 3 entries and a start at pos
	 * 1, clips 1 and 2 play, then pos goes back to 0. The image tap starts it at the current pos,
	 * so earlier entries are skipped.
	 */
	public void playAll() {
		try {
			btnPlay.setEnabled(false);
			btnRecord.setEnabled(false);
			btnPlay.setTextColor(Color.GRAY);
			btnRecord.setTextColor(Color.GRAY);

			isPlaying = true;
			if (myPlayer != null)
				myPlayer.release();
			myPlayer = new MediaPlayer();

			myPlayer.setDataSource(outputFile);
			myPlayer.prepare();

			myPlayer.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// The finished player is released before the recursive call builds the next
					// one, so only one player is alive at a time.
					if (myPlayer != null) {
						myPlayer.stop();
						myPlayer.release();
						myPlayer = null;
					}
					if (pos < G.matnMin.length - 1) {
						pos++;
						loadData();
						playAll();
					} else {
						isPlaying = false;
						imgPlay.setVisibility(View.VISIBLE);
						pos = 0;
						loadData();
						btnPlay.setEnabled(true);
						btnRecord.setEnabled(true);
						btnPlay.setTextColor(Color.WHITE);
						btnRecord.setTextColor(Color.WHITE);
					}
				}
			});

			myPlayer.start();
		} catch (Exception e) {
			// On failure the buttons return but pos stays at the entry that failed.
			isPlaying = false;
			imgPlay.setVisibility(View.VISIBLE);
			btnPlay.setEnabled(true);
			btnRecord.setEnabled(true);
			btnPlay.setTextColor(Color.WHITE);
			btnRecord.setTextColor(Color.WHITE);
			e.printStackTrace();
		}
	}

	/**
	 * Looks for a file for every index of G.matnMin, built with the same names as loadData. ret
	 * stays true only while every file so far exists, so one missing file makes the result false.
	 * An empty G.matnMin gives true.
	 */
	public static boolean isCompelete() {
		boolean ret = true;
		File file;
		for (int i = 0; i < G.matnMin.length; i++) {
			if (recordType == 1) {
				file = new File(dir + "/s" + G.PEFX + "_" + i + ".3gpp");
			} else {
				file = new File(dir + "/sp" + G.PEFX + "_" + i + ".3gpp");
			}
			Log.d("rec","/s" + G.PEFX + "_" + i + ".3gpp:" + file);
			if (ret == true && file.exists() == true) {
				ret = true;
			} else {
				ret = false;
			}
		}

		return ret;
	}

	/**
	 * For recordType 1 and pos 2, outputFile is dir + "/s" + G.PEFX + "_2.3gpp". Image names use
	 * "_0" + pos, so pos 12 gives a name ending in "_012".
	 */
	public void loadData() {
		File f;
		if (recordType == 1) {
			outputFile = dir + "/s" + G.PEFX + "_" + pos + ".3gpp";
		} else {
			outputFile = dir + "/sp" + G.PEFX + "_" + pos + ".3gpp";
		}

		f = new File(outputFile);
		if (f.exists() == true) {
			btnRecord.setText("ضبط");
		}
		// Column 3 of the current row supplies the shown text.
		txtTranslate.setText(G.matnMin[pos][3]);
		imgMain.setImageResource(Utilities.getDrawable("p" + G.PEFX + "_0"
				+ pos));
		imgAye.setImageResource(Utilities.getDrawable("a" + G.PEFX + "_0"
				+ pos));
	}

	/**
	 * Records AAC audio in a 3GPP container to outputFile and replaces any earlier clip for this
	 * pos. MediaRecorder needs this order: source, format, encoder, output file, then prepare and
	 * start. Play stays disabled until stopRecord.
	 */
	public void startRecord() {
		try {
			myRecorder = new MediaRecorder();
			myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			myRecorder
					.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			myRecorder.setOutputFile(outputFile);

			myRecorder.prepare();
			myRecorder.start();

			isRecording = true;
			imgPlay.setVisibility(View.GONE);
			btnPlay.setEnabled(false);
			btnPlay.setTextColor(Color.GRAY);
			Animation logoMoveAnimation = AnimationUtils.loadAnimation(this,
					R.anim.blink);
			imgRecording.startAnimation(logoMoveAnimation);
			imgRecording.setVisibility(View.VISIBLE);

			btnRecord.setText("توقف");
			btnRecord.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.stop, 0);


		} catch (RuntimeException e) {
			// Whichever step fails, the recorder is released and isRecording stays false, so the
			// next tap tries a fresh start.
			e.printStackTrace();
			isRecording = false;
			myRecorder.release();
			myToast.showCustomToast("خطای 1، ضبط انجام نشد");
		} catch (IOException e) {
			e.printStackTrace();
			isRecording = false;
			myRecorder.release();
			myToast.showCustomToast("خطای 2، ضبط انجام نشد");

		}
	}

	public void stopRecord() {
		try {
			// stop() throws a RuntimeException when no audio data was captured. It is only logged,
			// and the recorder is released all the same.
			try {
				myRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			// Releasing and nulling the recorder frees the microphone; a new MediaRecorder is
			// built on each startRecord.
			myRecorder.release();
			myRecorder = null;
			isRecording = false;

			// The UI goes back to the idle state that startRecord changed: the play controls
			// return and the blinking indicator stops.
			imgPlay.setVisibility(View.VISIBLE);
			btnPlay.setEnabled(true);
			btnPlay.setTextColor(Color.WHITE);
			btnRecord.setText("ضبط");
			imgRecording.clearAnimation();
			imgRecording.setVisibility(View.GONE);
			
			btnRecord.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.rec1, 0);
			

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {
		// Stops and frees the player before leaving, so sound does not go on after the screen
		// closes.
		if (myPlayer != null) {
			myPlayer.stop();
			myPlayer.release();
			myPlayer = null;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the screen while recording closes the file.
		if (isRecording)
			stopRecord();
	}

	/**
	 * Shown in place of recording when G.isGoldEdition is false; the positive button opens
	 * PurchaseApp.
	 */
	public void showPurchareDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog
				.setMessage("امکان  ضبط صوت در نسخه طلایی برنامه موجود است، آیا تمایل به ارتقا برنامه دارید؟");
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "فعلا نه",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "بله",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent1 = new Intent(RecordActivity.this,
								PurchaseApp.class);
						startActivity(intent1);
					}
				});

		alertDialog.show();

		// The message view exists only once the dialog is shown, so the font is set after show().
		TextView textView = (TextView) alertDialog
				.findViewById(android.R.id.message);
		Typeface tface = Typeface.createFromAsset(G.context.getAssets(),
				"fonts/VazirFD.ttf");
		textView.setTypeface(tface);
	}

	/**
	 * Builds a centred long toast from a custom layout with the launcher icon and a custom font.
	 */
	public void showToast(String text) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout,
				(ViewGroup) findViewById(R.id.toast_layout_root));
		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(R.mipmap.ic_launcher);
		TextView textt = (TextView) layout.findViewById(R.id.text);
		Typeface tface = Typeface.createFromAsset(G.context.getAssets(),
				"fonts/Casablanca.TTF");
		textt.setTypeface(tface);

		textt.setText(text);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);

		toast.show();
	}

	/**
	 * The intro dialog appears unless the stored "skipMessage" is "checked". The checkbox choice
	 * is saved only when the positive button is pressed, so closing the dialog any other way keeps
	 * it showing next time.
	 */
	public void showDialog() {
		android.support.v7.app.AlertDialog adb = new android.support.v7.app.AlertDialog.Builder(this).create();
		View eulaLayout = LayoutInflater.from(this).inflate(
				R.layout.checkbox, null);
		dontShowAgain = (CheckBox) eulaLayout.findViewById(R.id.skip);
		adb.setView(eulaLayout);

		String title = "درباره ضبط صدا";

		String message = "در این بخش می توانید صدای والدین یا کودک را بر روی تصاویر ضبط کنید"
						   + "\n"+
						   "برای این کار ابتدا دکمه شروع ضبط را بزنید و سپس همزمان با خواندن آیات دکمه بعدی را فشار دهید. در صورت اشتباه در خواندن میتوانید از دکمه قبلی نیز استفاده نمایید."
						   + "\n"+
						   "هر زمان خواستید نیز میتوانید صوت ضبط شده را اصلاح نمایید.";

		adb.setTitle(title);
		// Html.fromHtml does not turn plain newlines into line breaks, so they are changed to <br
		// /> first.
		adb.setMessage(Html.fromHtml(message.replace("\n", "<br />")));

		adb.setButton(DialogInterface.BUTTON_POSITIVE, "بله",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String checkBoxResult = "NOT checked";
						if (dontShowAgain.isChecked())
							checkBoxResult = "checked";

						SharedPreferences settings = getSharedPreferences(
								PREFS_NAME, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("skipMessage", checkBoxResult);

						// commit() writes the preference before returning.
						editor.commit();
					}
				});

		String skipMessage = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(
				"skipMessage", "NOT checked");
		if (!skipMessage.equals("checked")) {
			adb.show();
			TextView textView = (TextView) adb
					.findViewById(android.R.id.message);
			Typeface tface = Typeface.createFromAsset(G.context.getAssets(),
					"fonts/VazirFD.ttf");
			textView.setTypeface(tface);
		}
	}
}
