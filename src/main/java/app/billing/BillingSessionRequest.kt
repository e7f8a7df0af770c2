/*
 * Gson session body whose gameUserId and gameServerId default to PrefSession values read at
 * construction, with options left optional.
 */
package app.billing

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefSession

data class BillingSessionRequest(
    @SerializedName("gameUserId")
    val gameUserId: Long = PrefSession.gameUserId(),
    @SerializedName("gameServerId")
    val gameServerId: Long = PrefSession.gameServerId(),
    @SerializedName("options")
    var options: BillingOptions? = null
)
