/*
 * Inflates the toast layout against G.context, sets the launcher icon, and sets the text in an
 * asset font. It shows the toast centred vertically for the long duration, so G.onCreate must
 * already have set G.context.
 */
package teldavex;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ir.teldavex.Main.G;
import ir.teldavex.Main.R;

/**
 * A long toast of a text from G.context, in the same layout as the activities' own showToast.
 */
public class myToast {

    public static void showCustomToast(String text) {
        // A toast view has no parent, hence the null root.
        View layout = LayoutInflater.from(G.context).inflate(R.layout.toast_layout, null);
        ImageView image = (ImageView) layout.findViewById(R.id.image);
        image.setImageResource(R.mipmap.ic_launcher);
        TextView title = (TextView) layout.findViewById(R.id.text);
        title.setTypeface(Typeface.createFromAsset(G.context.getAssets(), "fonts/Casablanca.TTF"));
        title.setText(text);

        Toast toast = new Toast(G.context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
