/*
 * A pack as the server lists it; sku() gives the store product id, taken from externalId.
 */
package tortafen.octomobsdk.network.response.billing

import com.google.gson.annotations.SerializedName

/**
 * A pack the game sells; price is the amount in the currency's minor units.
 */
data class Pack(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("external_id") val externalId: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("price") val price: Int = 0,
    @SerializedName("currency") val currency: String? = null,
    @SerializedName("type") val type: String? = null,
    /** The store's localized price, set from the SKU details (BillingCoroutine). */
    @SerializedName("price_text") val priceText: String? = null
) {
    /**
     * Never null: a missing external_id gives an empty string.
     */
    fun sku(): String = externalId ?: ""
}
