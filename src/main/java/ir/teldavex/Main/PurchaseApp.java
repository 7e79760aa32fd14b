/*
 * Runs the gold purchase as soon as the screen is created and shows no layout of its own. Success
 * sets G.isGoldEdition and returns RESULT_OK, failure returns RESULT_CANCELED, and both paths
 * toast and finish.
 */
package ir.teldavex.Main;

import android.app.Activity;
import android.os.Bundle;

import com.farsitel.bazaar.InAppBilling;

import teldavex.myToast;

/**
 * Buys the gold edition through the store's billing, says how it went and finishes.
 */
public class PurchaseApp extends Activity {

    public static final String SKU_GOLD = "gold";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (InAppBilling.purchase(SKU_GOLD)) {
            G.isGoldEdition = true;
            myToast.showCustomToast("نسخه طلایی فعال شد، سپاسگزاریم");
            setResult(RESULT_OK);
        } else {
            myToast.showCustomToast("خرید انجام نشد");
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
