/*
 * Gson holder for the support link URL, null when the key is absent.
 */
package app.remote.config

import com.google.gson.annotations.SerializedName

data class Support(
    @SerializedName("url") val url: String? = null
)
