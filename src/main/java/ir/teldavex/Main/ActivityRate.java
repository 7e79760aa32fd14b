/*
 * Opens the store's edit intent for this package's details page, then stores RATED as true in
 * G.preferences. finish() only schedules the close, so the intent and the synchronous commit still
 * run after it.
 */
package ir.teldavex.Main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

public class ActivityRate extends Activity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        finish();
        String AppURL = "bazaar://details?id=" + getPackageName();

        Intent goToMarket = new Intent(Intent.ACTION_EDIT, Uri.parse(AppURL));
        startActivity(goToMarket);

        SharedPreferences.Editor editor = G.preferences.edit();
        editor.putBoolean("RATED", true);
        editor.commit();
    }
}
