/*
 * Groups the Support and Community links under their capitalized JSON keys; either may be null.
 */
package app.remote.config

import com.google.gson.annotations.SerializedName

data class Urls(
    @SerializedName("Support") val support: Support? = null,
    @SerializedName("Community") val community: Community? = null
)
