/*
 * Server identifiers read by Gson; absent keys leave their null or zero defaults.
 */
package app.game.model

import com.google.gson.annotations.SerializedName

data class GameServer(
    @SerializedName("external_id") val externalId: String? = null,
    @SerializedName("id") val id: Long = 0
)
