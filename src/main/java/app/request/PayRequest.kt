package app.request

import com.google.gson.annotations.SerializedName

data class PayRequest(
    @SerializedName("token") val token: String
)
