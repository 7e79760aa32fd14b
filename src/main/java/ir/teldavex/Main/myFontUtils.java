/*
 * Loads the asset typeface once and hands it to a recursive walk. Each group passes it to its
 * children, each TextView leaf takes it (buttons extend TextView), and any other view is left as
 * it is.
 */
package ir.teldavex.Main;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets the typeface of a font asset on every TextView, buttons included, under a view.
 */
public class myFontUtils {

    public static void overrideFonts(Context context, View v, String font) {
        setTypeface(v, Typeface.createFromAsset(context.getAssets(), font));
    }

    private static void setTypeface(View v, Typeface typeface) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                setTypeface(vg.getChildAt(i), typeface);
            }
        } else if (v instanceof TextView) {
            ((TextView) v).setTypeface(typeface);
        }
    }
}
