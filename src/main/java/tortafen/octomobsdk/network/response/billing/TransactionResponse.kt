/*
 * Reply carrying the new transaction id; it is 0 when the field is absent.
 */
package tortafen.octomobsdk.network.response.billing

import com.google.gson.annotations.SerializedName

data class TransactionResponse(
    @SerializedName("transaction_id") val transactionId: Long = 0
)
