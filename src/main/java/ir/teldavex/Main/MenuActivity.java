/*
 * Runs the app's main menu. onCreate goes fullscreen, starts binding to the store's update-check
 * service, loads a banner, and wires the store tiles, the seven recitation buttons, the two record
 * buttons and the contact, share, rate and purchase buttons. It also counts launches. Shared state
 * lives in G.preferences (the "AppRun", "RATED", "NEWSLETTER" and banner keys) and in
 * G.isGoldEdition; together they decide banner visibility, the record-button backgrounds and the
 * purchase/newsletter label. Once the bind completes, UpdateServiceConnection asks the store for a
 * version code and may call showUpdateDialog; onDestroy unbinds again. Tapping a recitation button
 * finishes this menu and opens MainActivity with that button's index.
 */
package ir.teldavex.Main;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.farsitel.bazaar.IUpdateCheckService;
import com.flurry.android.FlurryAgent;
import com.onesignal.OneSignal;

import java.util.Random;

import teldavex.myToast;

public class MenuActivity extends Activity {

    /**
     * Filled in onCreate from buttonID in the same order, so txtRecites[i] is the view with id
     * buttonID[i] and carries tag i.
     */
    public TextView[] txtRecites = new TextView[7];
    TextView txtRecKid, txtRecParent;
    public HorizontalScrollView horizontalScrollView;
    /**
     * Static, so it belongs to the class rather than to one instance. The first back press sets it
     * and a posted Runnable clears it 3000 ms later; while it is true, a second press exits.
     */
    public static boolean doubleBackToExitPressedOnce = false;
    public ImageView imgAd;
    /**
     * Set from the binder in onServiceConnected and cleared in onServiceDisconnected, so it is
     * null until the bind completes.
     */
    IUpdateCheckService service;
    /**
     * The order fixes the identifier each button sends to MainActivity: R.id.txtMin gets tag 0 and
     * R.id.txtHus gets tag 6.
     */
    public int[] buttonID = {R.id.txtMin, R.id.txtAfa, R.id.txtZoh, R.id.txtFaq, R.id.txtKal, R.id.txtAhm, R.id.txtHus};
    public ImageView imgSName;
    /**
     * Created in initService and set back to null by releaseService.
     */
    UpdateServiceConnection connection;
    private static final String TAG = "UpdateCheck";


    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop, so each start/stop cycle of this screen forms one
        // analytics session.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Chooses the banner source. When the "bannerImage" preference is empty, one of four bundled
     * GIFs is picked at random and links to its store page. Otherwise the stored image is shown
     * and links to "bannerLink". Either way imgAd is made visible, and onCreate may hide it
     * afterwards.
     */
    private void loadTeldavexAd() {
        Random rnd = new Random();
        imgAd = (ImageView) findViewById(R.id.imgAd);
        imgAd.setVisibility(View.VISIBLE);
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(imgAd);
        // nextInt(4) returns 0 to 3, one value per switch case below, so bannerFile and AppURL are
        // always set in the bundled-banner branch.
        int j = rnd.nextInt(4);

        String bannerFile = "", AppURL = "";
        // A missing key and an empty stored value both read as "", so either one selects the
        // bundled banners.
        if (G.preferences.getString("bannerImage", "").equalsIgnoreCase("")) {

            switch (j) {
                case 0:
                    AppURL = "bazaar://details?id=ir.teldavex.AlarmClock";
                    bannerFile = "AlarmClock.gif";
                    break;
                case 1:
                    AppURL = "bazaar://details?id=ir.teldavex.FlashLight";
                    bannerFile = "FlashLight.gif";
                    break;
                case 2:
                    AppURL = "bazaar://details?id=ir.teldavex.whatsTheTime";
                    bannerFile = "whatsTheTime.gif";
                    break;
                case 3:
                    AppURL = "bazaar://details?id=mobi.teldavex.QuickCall";
                    bannerFile = "QuickCall.gif";
                    break;

            }
            Glide.with(this).load("file:///android_asset/" + bannerFile)
                    .into(imageViewTarget);
            // Copied into a final local because an anonymous listener can only capture effectively
            // final variables, and AppURL is reassigned in the switch.
            final String finalAppURL = AppURL;
            imgAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(finalAppURL));
                    startActivity(goToMarket);
                }
            });
        } else {
            // The stored string goes to Glide unchanged, so it can be any location Glide can load.
            Glide.with(this).load(G.preferences.getString("bannerImage", "")).into(imageViewTarget);

            imgAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is read at click time, not load time, so a later change to
                    // "bannerLink" takes effect. Any exception, such as no app handling the URI,
                    // is swallowed; because startActivity comes first, the preference edits are
                    // then skipped.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(G.preferences.getString
                                ("bannerLink", "http://www.studio.example"))));
                        // Clearing "bannerPublic" stops the next onCreate from forcing the banner
                        // visible. When "bannerOngoing" is "true", the image, link and flag keys
                        // are cleared too, so the next load falls back to the bundled banners.
                        Editor editor = G.preferences.edit();
                        editor.putString("bannerPublic", "");
                        if (G.preferences.getString("bannerOngoing", "").equalsIgnoreCase("true")) {
                            editor.putString("bannerImage", "");
                            editor.putString("bannerOngoing", "");
                            editor.putString("bannerLink", "");
                        }
                        editor.commit();
                    } catch (Exception ignored) {

                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView; here it also precedes
        // super.onCreate. The fullscreen flag hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Binding starts before any view is set. onServiceConnected arrives later on the main
        // thread, by which point the layout exists for the update dialog.
        initService();
        setContentView(R.layout.menu);

        final TextView txtRecHidden;
        final TextView txtTelegram, txtNazar, txtmail, txtfreinds, txtSMS, txtother;

        // Runs after setContentView, so android.R.id.content already holds the inflated menu whose
        // text gets the custom font.
        myFontUtils.overrideFonts(MenuActivity.this, findViewById(android.R.id.content), "fonts/Casablanca.TTF");
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Width in raw pixels. Most buttons are squares a fifth of it: a 1080 px screen gives 216
        // px buttons.
        final int width = displaymetrics.widthPixels;

        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
        imgAd = (ImageView) findViewById(R.id.imgAd);
        loadTeldavexAd();

        // This runs after loadTeldavexAd, which made imgAd visible, so the gold edition hides it
        // again here.
        if (G.isGoldEdition) {
            imgAd.setVisibility(View.GONE);
            horizontalScrollView.setVisibility(View.GONE);
        } else {
            horizontalScrollView.setVisibility(View.VISIBLE);
        }
        // Checked after the gold-edition block, so a "bannerPublic" value of "public" shows the
        // banner even in the gold edition.
        if (G.preferences.getString("bannerPublic", "").equalsIgnoreCase("public")) {
            imgAd.setVisibility(View.VISIBLE);
        }
        // One listener serves every store tile. It maps the clicked view's id to a package name
        // and opens that package's store details page; an id with no case keeps the default
        // "ir.teldavex.clocklearn".
        OnClickListener appsClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(G.context, R.anim.click));
                String AppURL = "ir.teldavex.clocklearn";
                switch (v.getId()) {
                    case R.id.imgWhatTime:
                        AppURL = "ir.teldavex.whatsTheTime";
                        break;
                    case R.id.imgSatgo:
                        AppURL = "ir.teldavex.SayClock";
                        break;
                    case R.id.imgAlarmClock:
                        AppURL = "ir.teldavex.AlarmClock";
                        break;
                    case R.id.imgFlashLight:
                        AppURL = "ir.teldavex.FlashLight";
                        break;
                    case R.id.imgQuickCall:
                        AppURL = "mobi.teldavex.QuickCall";
                        break;
                    case R.id.imgEmamRezaClock:
                        AppURL = "ir.teldavex.EmamRezaClock";
                        break;
                    case R.id.imgDing:
                        AppURL = "ir.teldavex.Ding";
                        break;
                    case R.id.imgEmamReza:
                        AppURL = "ir.teldavex.SalavatEmamReza";
                        break;
                    case R.id.imgQuranKid:
                        AppURL = "ir.teldavex.S114";
                        break;
                    case R.id.imgZekr:
                        AppURL = "ir.teldavex.Zekr";
                        break;
                    case R.id.imgSalavat:
                        AppURL = "ir.teldavex.salavat";
                        break;
                    case R.id.imgClock:
                        AppURL = "ir.teldavex.clocklearnInapp";
                        break;
                    case R.id.imgNumber:
                        AppURL = "ir.teldavex.numberlearn";
                        break;
                    case R.id.imgEntezar:
                        AppURL = "ir.teldavex.AbsenceWidget";
                        break;
                    case R.id.imgAsemani:
                        AppURL = "ir.teldavex.asemani";
                        break;
                    case R.id.imgFatemi:
                        AppURL = "ir.teldavex.fatemiye";
                        break;
                    case R.id.imgAsemani2:
                        AppURL = "ir.teldavex.asemani2";
                        break;
                    case R.id.imgEmamHosein:
                        AppURL = "ir.teldavex.SalamEmamHosein";
                        break;


                }
                Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("bazaar://details?id=" +
                        AppURL));
                startActivity(goToMarket);
            }

        };
        // The 18 tiles registered here are exactly the 18 ids in the switch above, so none of them
        // reaches the default package.
        findViewById(R.id.imgFlashLight).setOnClickListener(appsClick);
        findViewById(R.id.imgClock).setOnClickListener(appsClick);
        findViewById(R.id.imgAlarmClock).setOnClickListener(appsClick);
        findViewById(R.id.imgEmamRezaClock).setOnClickListener(appsClick);
        findViewById(R.id.imgNumber).setOnClickListener(appsClick);
        findViewById(R.id.imgSalavat).setOnClickListener(appsClick);
        findViewById(R.id.imgQuranKid).setOnClickListener(appsClick);
        findViewById(R.id.imgFatemi).setOnClickListener(appsClick);
        findViewById(R.id.imgAsemani).setOnClickListener(appsClick);

        findViewById(R.id.imgEntezar).setOnClickListener(appsClick);
        findViewById(R.id.imgAsemani2).setOnClickListener(appsClick);

        findViewById(R.id.imgWhatTime).setOnClickListener(appsClick);
        findViewById(R.id.imgDing).setOnClickListener(appsClick);
        findViewById(R.id.imgSatgo).setOnClickListener(appsClick);
        findViewById(R.id.imgEmamReza).setOnClickListener(appsClick);
        findViewById(R.id.imgZekr).setOnClickListener(appsClick);
        findViewById(R.id.imgEmamHosein).setOnClickListener(appsClick);
        findViewById(R.id.imgQuickCall).setOnClickListener(appsClick);


        // Launch counter: read, incremented, sent as a tag, then stored. The first launch stores
        // 1.
        int appRun = G.preferences.getInt("AppRun", 0);
        appRun += 1;


        // Tag values are strings, so booleans and the count are joined with "" to give values such
        // as "true" or "5". NEWSLETTER defaults to true here, matching the label logic and
        // changeNewsLetter.
        OneSignal.sendTag("GOLDEN", G.isGoldEdition + "");
        OneSignal.sendTag("RATED", G.preferences.getBoolean("RATED", false) + "");
        OneSignal.sendTag("NEWSLETTER", G.preferences.getBoolean("NEWSLETTER", true) + "");
        OneSignal.sendTag("AppRun", appRun + "");

        Editor editor = G.preferences.edit();
        editor.putInt("AppRun", appRun);
        editor.commit();
        // Until "RATED" becomes true, every fifth launch (AppRun 5, 10, 15 and so on) posts a
        // reminder whose tap opens ActivityRate.
        if (G.preferences.getBoolean("RATED", false) == false) {
            if (appRun % 5 == 0) {
                CharSequence contentText = "نظر شما برای ما و سایر کاربران اهمیت دارد";
                CharSequence contentTitle = "امتیاز به " + getString(R.string.app_name_full);
                CharSequence tickerText = "نمونه، دوست خوب کودکان!";
                Intent notificationIntent = new Intent(MenuActivity.this, ActivityRate.class);
                PendingIntent contentIntent = PendingIntent.getActivity(MenuActivity.this, 0,
                        notificationIntent, 0);
                NotificationCompat.Builder nb = new NotificationCompat.Builder(G.context).
                        setContentTitle(contentTitle)
                        .setContentText(contentText)
                        .setAutoCancel(true)
                        .setOngoing(false)
                        .setLargeIcon(((BitmapDrawable) G.context.getResources().
                                getDrawable(R.mipmap.ic_launcher))
                                .getBitmap())
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentIntent(contentIntent)
                        .setTicker(tickerText);
                NotificationManager nm = (NotificationManager) G.context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // Uses the fixed id 100, so a new reminder replaces one still showing;
                // setAutoCancel removes it once tapped.
                nm.notify(100, nb.getNotification());
            }
        }
        imgSName = (ImageView) findViewById(R.id.imgSName);
        // The resource name is assembled from G.PEFX; a PEFX of 7 would request "s7_name" through
        // Utilities.getDrawable.
        int sNameRessId = Utilities.getDrawable("s" + G.PEFX + "_name");
        imgSName.setImageResource(sNameRessId);
        txtRecKid = (TextView) findViewById(R.id.txtRecKid);
        txtRecParent = (TextView) findViewById(R.id.txtRecParent);

        // Each recitation button gets the shared startClick listener, a width/5 square size, and
        // its index as the tag that startClick reads back.
        for (int i = 0; i < 7; i++) {
            txtRecites[i] = (TextView) findViewById(buttonID[i]);
            txtRecites[i].setOnClickListener(startClick);
            txtRecites[i].getLayoutParams().width = width / 5;
            txtRecites[i].getLayoutParams().height = width / 5;
            txtRecites[i].setTag(i);
        }

        // Must come after txtRecKid and txtRecParent are found above; called earlier, those fields
        // would still be null.
        refreshBtns();

        txtRecKid.getLayoutParams().width = width / 5;
        txtRecKid.getLayoutParams().height = width / 5;
        txtRecKid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuActivity.this, RecordActivity.class);
                // RecordActivity receives 0 from this button and 1 from the parent button below;
                // the "identifier" extra is the only difference between the two intents.
                intent.putExtra("identifier", 0);
                startActivity(intent);
            }
        });

        txtRecParent.getLayoutParams().width = width / 5;
        txtRecParent.getLayoutParams().height = width / 5;
        txtRecParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuActivity.this, RecordActivity.class);
                intent.putExtra("identifier", 1);
                startActivity(intent);
            }
        });

        txtRecHidden = (TextView) findViewById(R.id.txtRecHidden);
        // This button is larger than the rest: width/3, which is 360 px on a 1080 px screen.
        txtRecHidden.getLayoutParams().width = width / 3;
        txtRecHidden.getLayoutParams().height = width / 3;
        txtRecHidden.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(G.context, R.anim.click));
                Intent intent = new Intent(MenuActivity.this, ActivityAbout.class);
                startActivity(intent);
            }
        });

        txtTelegram = (TextView) findViewById(R.id.txtTelegram);
        txtTelegram.getLayoutParams().width = width / 5;
        txtTelegram.getLayoutParams().height = width / 5;
        txtTelegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(G.context, R.anim.click));
                // The toast is shown first, then the channel link opens in whatever app handles
                // it.
                myToast.showCustomToast("در کانال گروه نمونه در تلگرام عضو شوید و از مطالب مفید، " +
                        "فایلهای آموزش " +
                        "و تخفیف ها و بروزرسانی ها مطلع شوید");
                String AppURL = "https://channel.example/group";
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(AppURL));
                startActivity(i);
            }
        });

        txtmail = (TextView) findViewById(R.id.txtMail);
        txtmail.getLayoutParams().width = width / 5;
        txtmail.getLayoutParams().height = width / 5;
        txtmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                myToast.showCustomToast("نظرات و پیشنهادات خود را از طریق پست الکترونیک برای ما ارسال نمایید.");
                // The "message/rfc822" type limits the chooser to email apps. If none exists, the
                // ActivityNotFoundException below is caught and a toast shown instead.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@studio.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, "پیشنهاد درباره برنامه " + getString(R.string
                        .app_name_full));
                i.putExtra(Intent.EXTRA_TEXT, "body of email");
                try {
                    startActivity(Intent.createChooser(i, "ارسال ایمیل"));
                } catch (ActivityNotFoundException ex) {
                    myToast.showCustomToast("برنامه ای برای ارسال ایمیل وجود ندارد");
                }
            }
        });

        txtSMS = (TextView) findViewById(R.id.txtSMS);
        txtSMS.getLayoutParams().width = width / 5;
        txtSMS.getLayoutParams().height = width / 5;
        txtSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myToast.showCustomToast("نظرات و پیشنهادات خود را از طریق پیام کوتاه برای ما ارسال نمایید.");
                // ACTION_SENDTO with an smsto: URI opens an SMS composer for that number, and the
                // "sms_body" extra pre-fills the text.
                Uri uri = Uri.parse("smsto:09120000000");
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                it.putExtra("sms_body", "پیشنهاد میکنم برنامه " + getString(R.string.app_name) + " ...");
                startActivity(it);
            }
        });

        txtother = (TextView) findViewById(R.id.txtOther);
        txtother.getLayoutParams().width = width / 5;
        txtother.getLayoutParams().height = width / 5;
        txtother.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                myToast.showCustomToast
                        ("برای اطلاع از آخرین سوره " +
                                "های آماده شده، هرچند وقت یکبار به این فهرست سر بزنید");
                arg0.startAnimation(AnimationUtils.loadAnimation(G.context, R.anim.click));
                // Opens the store's collection of apps by this author rather than a single app
                // page.
                String AppURL = "bazaar://collection?slug=by_author&aid=example_studio";
                Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(AppURL));
                startActivity(goToMarket);
            }
        });


        txtNazar = (TextView) findViewById(R.id.txtNazar);
        txtNazar.getLayoutParams().width = width / 5;
        txtNazar.getLayoutParams().height = width / 5;
        txtNazar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                arg0.startAnimation(AnimationUtils.loadAnimation(G.context, R.anim.click));
                // Opens this package's store page with ACTION_EDIT. Request code 80 routes the
                // return to onActivityResult, which refreshes the buttons. "RATED" is set on the
                // tap itself, so the every-fifth-launch reminder stops from then on.
                String AppURL = "bazaar://details?id=" + getPackageName();
                Intent goToMarket = new Intent(Intent.ACTION_EDIT).setData(Uri.parse(AppURL));
                startActivityForResult(goToMarket, 80);
                Editor editor = G.preferences.edit();
                editor.putBoolean("RATED", true);
                editor.commit();
                OneSignal.sendTag("RATED", "true");
            }
        });

        // Share
        txtfreinds = (TextView) findViewById(R.id.txtFreinds);
        txtfreinds.getLayoutParams().width = width / 5;
        txtfreinds.getLayoutParams().height = width / 5;
        txtfreinds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                arg0.startAnimation(AnimationUtils.loadAnimation(G.context, R.anim.click));
                // The shared text combines the app name with a store web link built from
                // getPackageName().
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "آموزش تصویری قرآن " +
                        "برای کودکان - " +
                        getString(R.string.app_name) + "\n\r" + "http://cafebazaar.ir/app/"
                        + getPackageName());
                startActivity(Intent.createChooser(shareIntent, "معرفی برنامه از طریق ..."));
            }
        });

        // txtPurchase is this screen's label, which changeNewsLetter updates.
        txtPurchase = (TextView) findViewById(R.id.txtPurchase);
        txtPurchase.getLayoutParams().width = width / 5;
        txtPurchase.getLayoutParams().height = width / 5;
        // Non-gold users see a purchase label. Gold users see a newsletter toggle whose label
        // comes from the "NEWSLETTER" preference, defaulting to true.
        if (!G.isGoldEdition)
            txtPurchase.setText("نسخه\nطلایی");
        else if (G.preferences.getBoolean("NEWSLETTER", true))
            txtPurchase.setText("لغو\nعضویت");
        else
            txtPurchase.setText("عضویت\nخبرنامه");
        // Non-gold users get PurchaseApp with request code 70; on return, onActivityResult calls
        // refreshBtns so the backgrounds follow any change to G.isGoldEdition. Gold users toggle
        // the newsletter instead.
        txtPurchase.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!G.isGoldEdition) {

                    arg0.startAnimation(AnimationUtils.loadAnimation(G.context, R.anim.click));
                    Intent intent1 = new Intent(MenuActivity.this, PurchaseApp.class);
                    startActivityForResult(intent1, 70);
                } else {
                    changeNewsLetter();
                }
            }
        });

    }

    /**
     * Plays the click animation, vibrates, finishes this menu and starts MainActivity with the tag
     * as "identifier". The Integer cast relies on the tag set in the onCreate loop.
     */
    private OnClickListener startClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            v.startAnimation(AnimationUtils.loadAnimation(G.context, R.anim.click));
            int identifier = (Integer) v.getTag();
            myVibrate.vibrate();
            finish();
            Intent intent = new Intent(MenuActivity.this, MainActivity.class);
            intent.putExtra("identifier", identifier);
            startActivity(intent);
        }
    };

    /**
     * Sets the two record-button backgrounds from G.isGoldEdition. It needs the fields found in
     * onCreate, and onActivityResult calls it again after a purchase or rating screen returns.
     */
    public void refreshBtns() {
        if (G.isGoldEdition) {
            txtRecKid.setBackgroundResource(R.drawable.circle3);
            txtRecParent.setBackgroundResource(R.drawable.circle3);
        } else {
            txtRecKid.setBackgroundResource(R.drawable.circle_);
            txtRecParent.setBackgroundResource(R.drawable.circle_);
        }
    }

    /**
     * Two back presses within 3000 ms exit; a single press only shows a toast.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        } else {
            doubleBackToExitPressedOnce = true;
            myToast.showCustomToast("برای خروج بازگشت را مجددا فشار دهید");
            // The Handler posts the reset back to this thread after 3000 ms, reopening the
            // two-press window.
            new Handler().postDelayed(new Runnable() {


                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 3000);
        }
    }

    /**
     * The request code, result and data are ignored; every return from an activity started for a
     * result, such as codes 70 and 80, refreshes the buttons.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        refreshBtns();
    }

    /**
     * Inflates the custom toast layout with the launcher icon and the Casablanca font, then shows
     * it for the long duration, centred vertically.
     */
    public void showToast(String s) {

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
        ImageView image = (ImageView) layout.findViewById(R.id.image);
        image.setImageResource(R.mipmap.ic_launcher);
        TextView text = (TextView) layout.findViewById(R.id.text);
        Typeface tface = Typeface.createFromAsset(G.context.getAssets(),
                "fonts/Casablanca.TTF");
        text.setTypeface(tface);
        text.setText(s);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Assigned in onCreate and updated by changeNewsLetter, so changeNewsLetter relies on onCreate
     * having run.
     */
    public TextView txtPurchase;

    /**
     * Toggles the "NEWSLETTER" preference, which defaults to true. Unsubscribing needs
     * confirmation in a dialog; resubscribing happens at once without one. Each change commits the
     * preference, sends the matching tag and relabels txtPurchase.
     */
    public void changeNewsLetter() {
        if (G.preferences.getBoolean("NEWSLETTER", true)) {
            AlertDialog alertDialog = new AlertDialog.Builder(MenuActivity.this).create();
            alertDialog.setIcon(R.mipmap.ic_launcher);
            alertDialog.setTitle("لغو عضویت");
            alertDialog.setMessage("با عضویت در خبرنامه نمونه می توانید از مطالب مفید، آخرین محصولات و بروزرسانی های برنامه های ما آگاه شوید\nآیا از لغو عضویت خود مطمئن هستید؟");
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "نه", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    return;
                }
            });
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "بله", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Editor editor = G.preferences.edit();
                    editor.putBoolean("NEWSLETTER", false);
                    OneSignal.sendTag("NEWSLETTER", "false");
                    editor.commit();
                    txtPurchase.setText("عضویت\nخبرنامه");
                    myToast.showCustomToast("عضویت شما در خبرنامه گروه نمونه غیرفعال شد");
                }
            });
            alertDialog.show();
            // The message view exists only after show() creates the dialog's views, which is why
            // the typeface is applied after show.
            TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
            Typeface tface = Typeface.createFromAsset(G.context.getAssets(),
                    "fonts/VazirFD.ttf");
            textView.setTypeface(tface);
        } else {
            Editor editor = G.preferences.edit();
            editor.putBoolean("NEWSLETTER", true);
            OneSignal.sendTag("NEWSLETTER", "true");
            editor.commit();
            txtPurchase.setText("لغو\nعضویت");
            myToast.showCustomToast("عضویت شما در خبرنامه گروه نمونه فعال شد");

        }
    }


    /**
     * Binds to the store app's update-check service by action and package, with BIND_AUTO_CREATE.
     * The return value is only logged; results arrive through UpdateServiceConnection.
     */
    private void initService() {
        Log.i(TAG, "initService()");
        connection = new UpdateServiceConnection();
        Intent i1 = new Intent("com.farsitel.bazaar.service.UpdateCheckService.BIND");
        i1.setPackage("com.farsitel.bazaar");
        boolean ret = bindService(i1, connection, Context.BIND_AUTO_CREATE);
        Log.e(TAG, "initService() bound value: " + ret);
    }

    /**
     * Unbinds the connection created in initService and drops the reference; onDestroy calls it.
     */
    private void releaseService() {
        unbindService(connection);
        connection = null;
        Log.d(TAG, "releaseService(): unbound.");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseService();
    }

    /**
     * Turns the bound binder into IUpdateCheckService, runs the version check once connected, and
     * clears the reference on disconnect.
     */
    class UpdateServiceConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName className, IBinder boundService) {
            service = IUpdateCheckService.Stub.asInterface(boundService);
            try {
                // The queried package is "ir.teldavex." followed by G.BAZAR_LINK, not necessarily
                // getPackageName(), while the dialog's Yes button opens getPackageName().
                long newVersionCode = service.getVersionCode("ir.teldavex." + G.BAZAR_LINK);
                // Any value other than -1 opens the update dialog; for -1 nothing is shown. An
                // exception from the call is printed and no dialog is shown.
                if (newVersionCode != -1) {
                    //a newer version exists in cafebazaar
                    showUpdateDialog("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e(TAG, "onServiceConnected(): Connected");
        }

        public void onServiceDisconnected(ComponentName className) {
            service = null;
            Log.e(TAG, "onServiceDisconnected(): Disconnected");
        }
    }

    //Shows update dialog
    public void showUpdateDialog(String txt) {
        AlertDialog alertDialog = new AlertDialog.Builder(MenuActivity.this).create();
        String message = "نسخه جدید " + getString(R.string.app_name_full) + " آماده دریافت می باشد، آیا میخواهید آن را بروزرسانی نمایید؟";
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "فعلا نه", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                return;
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "بله", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String AppURL = "bazaar://details?id=" + getPackageName();
                Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(AppURL));
                startActivity(goToMarket);
            }
        });
        alertDialog.show();
        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        Typeface tface = Typeface.createFromAsset(G.context.getAssets(),
                "fonts/VazirFD.ttf");
        textView.setTypeface(tface);
    }


}
