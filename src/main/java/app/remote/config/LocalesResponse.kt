/*
 * Holds one optional string per language code, each filled by Gson from the key of the same name
 * and left null when that key is absent.
 */
package app.remote.config

import com.google.gson.annotations.SerializedName

data class LocalesResponse(
    @SerializedName("cs") val cs: String? = null,
    @SerializedName("de") val de: String? = null,
    @SerializedName("ru") val ru: String? = null,
    @SerializedName("it") val it: String? = null,
    @SerializedName("fr") val fr: String? = null,
    @SerializedName("pl") val pl: String? = null,
    @SerializedName("ro") val ro: String? = null,
    @SerializedName("es") val es: String? = null
)
