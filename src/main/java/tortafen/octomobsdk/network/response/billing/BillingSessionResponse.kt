/*
 * Reply to a billing session request; id is null when the server omits it.
 */
package tortafen.octomobsdk.network.response.billing

import com.google.gson.annotations.SerializedName

data class BillingSessionResponse(
    @SerializedName("id") val id: String? = null
)
