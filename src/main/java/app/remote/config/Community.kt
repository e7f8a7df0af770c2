/*
 * Gson holder for the community link URL, null when the key is absent.
 */
package app.remote.config

import com.google.gson.annotations.SerializedName

data class Community(
    @SerializedName("url") val url: String? = null
)
