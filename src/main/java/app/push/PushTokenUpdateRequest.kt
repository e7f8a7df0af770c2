/*
 * Gson body that sends a push token with its provider and, when known, the game user id.
 */
package app.push

import com.google.gson.annotations.SerializedName

data class PushTokenUpdateRequest(
    @SerializedName("game_user_id") val gameUserId: Long?,
    @SerializedName("provider") val provider: String,
    @SerializedName("token") val token: String
)
