/*
 * toString returns JSON, so a string template embeds this object in its JSON form.
 */
package tortafen.octomobsdk.network.request.billing

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * Data the game passes through a purchase; sent as JSON.
 */
data class BillingTransitData(
    @SerializedName("data") val data: Map<String, String>? = null
) {
    /**
     * Gson omits a null map, which gives an empty JSON object.
     */
    override fun toString(): String = Gson().toJson(this)
}
