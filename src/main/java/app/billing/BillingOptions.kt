/*
 * Gson payload of billing options, where sku is serialized under the JSON key externalPackId.
 */
package app.billing

import com.google.gson.annotations.SerializedName

data class BillingOptions(
    @SerializedName("transit")
    var transit: Any? = null,
    @SerializedName("externalPackId")
    var sku: String? = null
)
