/*
 * Copies the fields of a Google Play Purchase into a mutable holder that the billing code reports
 * to the game; mapTransaction fills it in place and returns the same object.
 */
package tortafen.octomobsdk.features.billing

import com.android.billingclient.api.Purchase

/**
 * A store purchase as onPurchased reports it; developerPayload carries the transaction id when
 * the store sends it back.
 */
data class Transaction(
    var purchaseToken: String? = null,
    var developerPayload: String? = null,
    var orderId: String? = null,
    var sku: String? = null,
    var purchaseTime: Long = 0
) {
    /**
     * Fills the fields from a Google Play purchase
     */
    fun mapTransaction(purchase: Purchase): Transaction {
        purchaseToken = purchase.purchaseToken
        developerPayload = purchase.developerPayload
        orderId = purchase.orderId
        // Only the first SKU is kept; a purchase with no SKUs leaves sku null.
        sku = purchase.skus.firstOrNull()
        purchaseTime = purchase.purchaseTime
        return this
    }
}
