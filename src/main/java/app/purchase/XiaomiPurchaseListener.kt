/*
 * Update listener for Xiaomi purchases. On an OK answer, each purchase becomes a Transaction
 * passed to pay.completePurchase, and an empty list does nothing. A non-OK code, or an OK answer
 * with a null list, goes to pay.onErrorProcess.
 */
package app.purchase

import com.xiaomi.billingclient.api.BillingClient
import com.xiaomi.billingclient.api.BillingResult
import com.xiaomi.billingclient.api.Purchase
import com.xiaomi.billingclient.api.PurchasesUpdatedListener
import exception.BillingException
import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.features.billing.Transaction

/**
 * Xiaomi purchases are completed as Google's are; any other answer is a pay error.
 */
class XiaomiPurchaseListener(val pay: Pay) : PurchasesUpdatedListener {

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            purchases.forEach {
                // the transaction id was sent as the obfuscated account id
                pay.completePurchase(
                    it.sku,
                    Transaction(it.purchaseToken, it.obfuscatedAccountId, it.orderId, it.sku, it.purchaseTime)
                )
            }
        } else {
            pay.onErrorProcess(billingResult.responseCode, BillingException(billingResult.debugMessage))
        }
    }
}
