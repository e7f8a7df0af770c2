// Stand-in for the Xiaomi billing SDK (not served by Maven Central): only the members this SDK calls.
package com.xiaomi.billingclient.api;

/** A paid purchase; its token and order id are made from the sku, account id and time. */
public final class Purchase {
    private final String sku;
    private final String obfuscatedAccountId;
    private final long purchaseTime;

    Purchase(String sku, String obfuscatedAccountId, long purchaseTime) {
        this.sku = sku;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.purchaseTime = purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return "xiaomi." + sku + "." + obfuscatedAccountId + "." + purchaseTime;
    }

    public String getOrderId() {
        // One account's purchases all share this order id; store orders each get their own.
        return "XM." + obfuscatedAccountId;
    }
}
