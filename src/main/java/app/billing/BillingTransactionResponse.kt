/*
 * Gson-mapped transaction response describing a pack, its nested PaySystem and Price, and its
 * platform and locale strings.
 */
package app.billing

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, so a key missing from the JSON leaves its field
 * null.
 */
data class BillingTransactionResponse(
    @SerializedName("packId")
    val packId: Int? = null,
    @SerializedName("isSubscription")
    val isSubscription: Boolean? = null,
    @SerializedName("paySystem")
    val paySystem: PaySystem? = null,
    @SerializedName("price")
    val price: Price? = null,
    @SerializedName("imageUrl")
    val imageUrl: Any? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("platformId")
    val platformId: String? = null,
    @SerializedName("locale")
    val locale: String? = null,
    @SerializedName("paymentPlatformId")
    val paymentPlatformId: String? = null
)
