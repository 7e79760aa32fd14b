package ir.teldavex.Main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import teldavex.myToast;

public class ActivityAbout extends Activity {

    public void onCreate(Bundle savedInstanceState) {

        // The window feature and the fullscreen flag are set before setContentView, because
        // requestWindowFeature throws once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        // Applies the font file to every view under the content root, so it must run after
        // setContentView has inflated the layout.
        myFontUtils.overrideFonts(this, findViewById(android.R.id.content), "fonts/VazirFD.ttf");

        TextView txtActive = (TextView) findViewById(R.id.txtActive);

        Button btnEmail = (Button) findViewById(R.id.btnEmail);

        btnEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myToast.showCustomToast("نظرات و پیشنهادات خود را از طریق پست الکترونیک برای ما ارسال نمایید.");

                Intent i = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type narrows the chooser to apps that handle mail.
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
                i.putExtra(Intent.EXTRA_SUBJECT," درباره برنامه " + getString(R.string.app_name));
                i.putExtra(Intent.EXTRA_TEXT, "body of email");
                // If no app can take the send intent, the exception becomes a toast instead of a
                // crash.
                try {
                    startActivity(Intent.createChooser(i, "ارسال ایمیل"));
                } catch (ActivityNotFoundException ex) {
                    myToast.showCustomToast("برنامه ای برای ارسال ایمیل وجود ندارد");
                }
            }
        });
        Button btnTelegram = (Button) findViewById(R.id.btnTelegram);

        btnTelegram.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myToast.showCustomToast("در کانال گروه نمونه در تلگرام عضو شوید و از مطالب مفید، برنامه های جدید، تخفیف ها و بروزرسانی ها مطلع شوید");
                String AppURL = "https://telegram.me/joinchat/INVITE_CODE";
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(AppURL));
                startActivity(goToMarket);

            }
        });

        Button btnRate = (Button) findViewById(R.id.btnRate);

        btnRate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_EDIT on this package's details URI is the same form that gotolink in the
                // message activities uses for the rating page.
                String AppURL = "bazaar://details?id=" + getPackageName();

                Intent goToMarket = new Intent(Intent.ACTION_EDIT, Uri.parse(AppURL));
                startActivity(goToMarket);

            }
        });

    }
}
