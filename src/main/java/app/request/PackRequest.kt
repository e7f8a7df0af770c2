package app.request

import com.google.gson.annotations.SerializedName

data class PackRequest(
    @SerializedName("server_id") val serverId: Int
)
