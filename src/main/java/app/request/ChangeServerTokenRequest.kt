/*
 * Gson body asking for a server change by token.
 */
package app.request

import com.google.gson.annotations.SerializedName

data class ChangeServerTokenRequest(
    @SerializedName("token") val token: String
)
