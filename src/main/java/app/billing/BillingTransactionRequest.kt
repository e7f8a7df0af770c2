/*
 * Gson request that names a pack by packId, with test defaulting to false.
 */
package app.billing

import com.google.gson.annotations.SerializedName

data class BillingTransactionRequest(
    @SerializedName("packId")
    var packId: Int? = null,
    @SerializedName("test")
    var test: Boolean = false
)
