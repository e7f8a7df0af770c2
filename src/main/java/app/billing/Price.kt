/*
 * Nullable amount and integer currency, nested in BillingTransactionResponse.
 */
package app.billing

import com.google.gson.annotations.SerializedName

data class Price(
    @SerializedName("amount")
    val amount: Double? = null,
    @SerializedName("currency")
    val currency: Int? = null
)
