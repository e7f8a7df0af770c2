/*
 * Gson body carrying a transaction id under the key pay_tx_id and a purchase token under the key
 * token.
 */
package app.billing

import com.google.gson.annotations.SerializedName

data class BillingPingVerificationRequest(
    @SerializedName("pay_tx_id")
    var transactionId: Long? = null,
    @SerializedName("token")
    var purchaseToken: String? = null
)
