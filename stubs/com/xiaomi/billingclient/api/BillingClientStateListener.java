// Stand-in for the Xiaomi billing SDK (not served by Maven Central): only the members this SDK calls.
package com.xiaomi.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
}
