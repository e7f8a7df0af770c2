/*
 * User identifiers read by Gson from guid and id, each defaulting to zero.
 */
package app.game.model

import com.google.gson.annotations.SerializedName

data class GameUser(
    @SerializedName("guid") val guid: Long = 0,
    @SerializedName("id") val id: Long = 0
)
