/*
 * Displays a message described by a JSON string in the intent extra message.Data. onCreate calls
 * loadData, which copies each JSON key into static fields, and then reads those fields back. A
 * link action or link type hands a URL to gotolink, while an activity type fills a text view, an
 * optional WebView and up to three buttons that close, share or follow URL. Because the fields are
 * static, every instance shares them and they keep their values between launches until loadData
 * overwrites them. The toolbar title and back button are set up on every launch, even one without
 * extras.
 */
package ir.teldavex.Main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMessage extends Activity {
    /**
     * Static state that loadData fills and that onCreate and the click listeners read; btnsAction
     * and btnsText use indexes 0 to 2 for the JSON keys btn1 to btn3.
     */
    public static String action = "";
    public static String title = "";
    public static String text = "";
    public static String html = "";
    public static String URL = "";
    /**
     * This initialiser reads G.context, so that context must be set before this class is first
     * loaded.
     */
    public static int bgcolor = ContextCompat.getColor(G.context,R.color.colorPrimary);
    public static int textcolor = Color.WHITE;
    public static int btncolor = Color.LTGRAY;
    public static String type="dialog";
    public static String[] btnsAction = {"","",""};
    public static String[] btnsText = {"","",""};
    RelativeLayout panMessage;
    TextView txtDetail;
    Button[] btns = new Button[3];

    View.OnClickListener close = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };
    View.OnClickListener share = new View.OnClickListener() {
        public void onClick(View v) {
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(android.content.Intent.EXTRA_TEXT, txtDetail.getText());
            startActivity(Intent.createChooser(share, "اشتراک گذاري ..."));
        }
    };
    /**
     * Reads the static URL at click time, so it follows whatever loadData stored last.
     */
    View.OnClickListener link = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            gotolink(ActivityMessage.this,URL);
        }
    };

    /**
     * The three checks are separate ifs rather than else-if, so a link that matches more than one
     * pattern starts more than one activity, and a link that matches none starts nothing.
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start them.
     */
    public static void gotolink(Context context, String link){
        if (link.contains("bazaar://")){
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
        }

        // "bazaar:rate//" opens the store's rating page for the link
        if (link.contains("bazaar:rate//")){
            link = link.replace("rate","");
            Intent goToMarket = new Intent(Intent.ACTION_EDIT, Uri.parse(link));
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
        }

        if (link.contains("http")){
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_activity);

        myFontUtils.overrideFonts(this, findViewById(android.R.id.content), "fonts/YEKAN.TTF");

        Bundle b = getIntent().getExtras();

        if (b != null) {

            loadData(getIntent());

            // A value of the form link:X passes X to gotolink; this page stays open and the code
            // below still runs.
            if(action.contains("link")){
                gotolink(this,action.replace("link:",""));
            }

            if(type.contains("link")){
                gotolink(this,URL);
            }

            // Only an activity type builds the message body; the default type dialog, which
            // loadData sets when the key is absent, leaves just the toolbar.
            if(type.contains("activity")) {

                txtDetail = (TextView) findViewById(R.id.txtDetail);

                btns[0] = (Button) findViewById(R.id.btn1);
                btns[1] = (Button) findViewById(R.id.btn2);
                btns[2] = (Button) findViewById(R.id.btn3);

                // For each slot, the action picks a listener and a default label, a non-empty
                // button text then overrides that label, and an empty action hides the button. For
                // example, btn1 set to share with no btn1text shows the share label, while a
                // missing btn2 makes slot 1 GONE. A non-empty action other than the three named
                // ones stays visible with no listener set here.
                for (int i = 0; i < 3; i++) {
                    if(btnsAction[i].equals("close")) {
                        btns[i].setOnClickListener(close);
                        btns[i].setText("بستن");
                    }
                    if(btnsAction[i].equals("share")) {
                        btns[i].setOnClickListener(share);
                        btns[i].setText("اشتراک گذاري");
                    }
                    if(btnsAction[i].equals("link")) {
                        btns[i].setOnClickListener(link);
                        btns[i].setText("ادامه");
                    }

                    if(!btnsText[i].equals("")) {
                        btns[i].setText(btnsText[i]);
                    }

                    if (!btnsAction[i].equals(""))
                        btns[i].setVisibility(View.VISIBLE);
                    else
                        btns[i].setVisibility(View.GONE);

                    btns[i].setBackgroundColor(btncolor);
                    btns[i].setTextColor(textcolor);
                }

                txtDetail.setTextColor(Color.parseColor("#333333"));
                txtDetail.setLinkTextColor(Color.parseColor("#333333"));
                // Newlines become <br /> because Html.fromHtml collapses plain line breaks.
                txtDetail.setText(Html.fromHtml(text.replace("\n","<br />")));

                if (text.equals(""))
                    txtDetail.setVisibility(View.GONE);
                else
                    txtDetail.setVisibility(View.VISIBLE);

                // Linkify runs after the text is set, so URLs, e-mail addresses and phone numbers
                // in the shown text become clickable.
                Linkify.addLinks(txtDetail, Linkify.ALL);

                WebView myWebView = (WebView) findViewById(R.id.webDetail);
                if(!html.equals("")) {
                    myWebView.getSettings().setJavaScriptEnabled(true);
                    // The HTML loads with no base URL and a transparent background, so the layout
                    // behind the WebView shows through.
                    myWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                    myWebView.setBackgroundColor(Color.TRANSPARENT);
                    myWebView.setVisibility(View.VISIBLE);
                }else
                    myWebView.setVisibility(View.GONE);

            }
        }
        ImageView imgToolbarBack = (ImageView) findViewById(R.id.imgToolbarBack);
        imgToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityMessage.this.finish();
            }
        });

        TextView txtToolbatTitle = (TextView)findViewById(R.id.txtToolbarTitle);
        // The title comes from the static field, which may still hold a value from an earlier
        // launch when this one has no extras.
        txtToolbatTitle.setText(title);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(G.context,R.color.colorPrimary));
    }

    /**
     * If the whole string fails to parse, this returns before any field changes. A failure on a
     * later key returns after the earlier keys are stored, so the fields can mix new and old
     * values. A missing key resets its field to the default.
     */
    public void loadData(Intent intent) {

        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject(intent.getStringExtra("message.Data"));
        } catch (JSONException e1) {
            return;
        }
        try {
            if(jsonData.has("actionSelected"))
                action = jsonData.getString("actionSelected");
            else
                action = "";

            if(jsonData.has("title"))
                title = replaceNumber(jsonData.getString("title"));
            else
                title = "";

            if(jsonData.has("text"))
                text = jsonData.getString("text");
            else
                text = "";

            if(jsonData.has("html"))
                html = jsonData.getString("html");
            else
                html = "";

            if(jsonData.has("url"))
                URL = jsonData.getString("url");
            else
                URL = "";

            // Colours arrive as hex digits without the leading #, for example FF0000, or 80FF0000
            // with alpha; the # is added here before Color.parseColor.
            if(jsonData.has("bgcolor"))
                bgcolor = Color.parseColor("#" + jsonData.getString("bgcolor"));
            else
                bgcolor = ContextCompat.getColor(G.context,R.color.colorPrimary);

            if(jsonData.has("textcolor"))
                textcolor = Color.parseColor("#" + jsonData.getString("textcolor"));
            else
                textcolor = Color.WHITE;

            if(jsonData.has("btncolor"))
                btncolor = Color.parseColor("#" + jsonData.getString("btncolor"));
            else
                btncolor = Color.LTGRAY;

            if(jsonData.has("type"))
                type = jsonData.getString("type");
            else
                type = "dialog";

            // The keys btn1..btn3 and btn1text..btn3text fill array slots 0..2.
            for (int i = 1; i <= 3; i++) {
                if(jsonData.has("btn" + i))
                    btnsAction[i-1] = jsonData.getString("btn" + i);
                else
                    btnsAction[i-1] = "";
                if(jsonData.has("btn" + i + "text"))
                    btnsText[i-1] = jsonData.getString("btn" + i + "text");
                else
                    btnsText[i-1] = "";
            }
        } catch (JSONException e) {
            return;
        }

    }

    // Converts Latin digits to Persian digits
    public String replaceNumber(String input) {
        // Each replace covers every occurrence of one digit, so after the ten calls "Part 12"
        // reads "Part ۱۲"; loadData applies this to the title only.
        input = input.replace("0","۰");
        input = input.replace("1","۱");
        input = input.replace("2","۲");
        input = input.replace("3","۳");
        input = input.replace("4","۴");
        input = input.replace("5","۵");
        input = input.replace("6","۶");
        input = input.replace("7","۷");
        input = input.replace("8","۸");
        input = input.replace("9","۹");
        return input;
    }

}
