// Stand-in for the Xiaomi billing SDK (not served by Maven Central): only the members this SDK calls.
package com.xiaomi.billingclient.api;

/** The product to buy and the account id the purchase carries back. */
public final class BillingFlowParams {
    private final String sku;
    private final String obfuscatedAccountId;

    private BillingFlowParams(String sku, String obfuscatedAccountId) {
        this.sku = sku;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return sku;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public static final class Builder {
        private String sku;
        private String obfuscatedAccountId;

        public Builder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(sku, obfuscatedAccountId);
        }
    }
}
