// Stand-in for the DevToDev analytics SDK (not served by Maven Central): only the members this SDK calls.
package com.devtodev.core;

import android.util.Log;

/** Payment events are written to the log (tag "DevToDev"). */
public final class DevToDev {
    private static final String TAG = "DevToDev";

    private DevToDev() {}

    /**
     * Nothing is sent in this stub; the real SDK reports the payment to its analytics.
     */
    public static void realPayment(String transactionId, float productPrice, String productName, String currencyIsoCode) {
        Log.i(TAG, "realPayment transactionId=" + transactionId + " price=" + productPrice
                + " " + currencyIsoCode + " product=" + productName);
    }

    public static void inAppPurchase(String purchaseId, String purchaseType, int purchaseAmount, int purchasePrice, String purchaseCurrency) {
        Log.i(TAG, "inAppPurchase purchaseId=" + purchaseId + " type=" + purchaseType + " amount=" + purchaseAmount
                + " price=" + purchasePrice + " " + purchaseCurrency);
    }
}
