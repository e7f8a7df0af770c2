/*
 * Starts Xiaomi purchases on pay's activity through the shared xiaomiBillingClient. When that
 * client is null, no purchase starts and no error is reported.
 */
package app.purchase

import com.xiaomi.billingclient.api.BillingFlowParams
import purchase.xiaomiBillingClient
import tortafen.octomobsdk.features.billing.Pay

object XiaomiBillingHolder {

    /**
     * Starts the Xiaomi billing flow for sku; orderId (the transaction id) comes back with the
     * purchase.
     */
    fun launchPurchase(pay: Pay, sku: String, orderId: String) {
        val params = BillingFlowParams.newBuilder()
            .setSku(sku)
            .setObfuscatedAccountId(orderId)
            .build()
        xiaomiBillingClient?.launchBillingFlow(pay.activity, params)
    }
}
