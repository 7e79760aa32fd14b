/*
 * Stand-in for the store's (Cafe Bazaar's) in-app billing. The store is a host program and its
 * billing service can't be had here. It answers unpaid: a purchase goes through only after a
 * test's own call to setPaid(true). Like the store, it keeps what was bought, so a later start of
 * the app finds it again.
 */
package com.farsitel.bazaar;

import java.util.HashSet;
import java.util.Set;

public final class InAppBilling {

    private static boolean paid;
    private static final Set<String> owned = new HashSet<String>();

    /** For tests only: whether the store takes the payment. false also forgets all purchases. */
    public static void setPaid(boolean paid) {
        InAppBilling.paid = paid;
        if (!paid) {
            owned.clear();
        }
    }

    /** Buys the item; true when it is owned afterwards. */
    public static boolean purchase(String sku) {
        if (paid) {
            owned.add(sku);
        }
        return owned.contains(sku);
    }

    public static boolean isPurchased(String sku) {
        return owned.contains(sku);
    }
}
