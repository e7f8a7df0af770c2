// Stand-in for the Xiaomi billing SDK (not served by Maven Central): only the members this SDK calls.
package com.xiaomi.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;

/**
 * Ready as soon as it connects. A billing flow answers the purchases listener at once: unpaid
 * (USER_CANCELED) unless a test has called setPaidForTesting(true).
 */
public final class BillingClient {

    /** Response codes of BillingResult. */
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponseCode() {}
    }

    private static boolean paidForTesting = false;

    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Only a test calls this: with true, the following billing flows end paid. */
    public static void setPaidForTesting(boolean paid) {
        paidForTesting = paid;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The activity is not used and no payment screen opens here; a store billing flow shows its
     * payment screen from that activity and tells the listener only once the user has finished.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result;
        if (paidForTesting) {
            result = new BillingResult(BillingResponseCode.OK, "paid");
            Purchase purchase = new Purchase(params.getSku(), params.getObfuscatedAccountId(), System.currentTimeMillis());
            listener.onPurchasesUpdated(result, Collections.singletonList(purchase));
        } else {
            result = new BillingResult(BillingResponseCode.USER_CANCELED, "unpaid");
            listener.onPurchasesUpdated(result, null);
        }
        return result;
    }

    public void endConnection() {
        ready = false;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
