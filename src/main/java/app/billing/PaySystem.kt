/*
 * Payment-system part of BillingTransactionResponse, holding two hint flags and the name, id and
 * switchWidget strings, all nullable and defaulting to null.
 */
package app.billing

import com.google.gson.annotations.SerializedName

data class PaySystem(
    @SerializedName("showSwitchHint")
    val showSwitchHint: Boolean? = null,
    @SerializedName("showPlatboxShutdownHint")
    val showPlatboxShutdownHint: Boolean? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("switchWidget")
    val switchWidget: String? = null
)
