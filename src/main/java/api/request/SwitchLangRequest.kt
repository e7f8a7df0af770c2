/*
 * Gson body that sends a single, required lang value.
 */
package api.request

import com.google.gson.annotations.SerializedName

data class SwitchLangRequest (
    @SerializedName("lang")
    val lang: String
)
