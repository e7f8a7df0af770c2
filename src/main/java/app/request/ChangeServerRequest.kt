/*
 * Gson body asking to move the user to a server by its id.
 */
package app.request

import com.google.gson.annotations.SerializedName

data class ChangeServerRequest(
    @SerializedName("server_id") val serverId: Int
)
