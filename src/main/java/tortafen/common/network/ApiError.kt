/*
 * A Gson model of an API error's code and message. Both are null when the JSON leaves them out.
 * USER_MERGE_CONFLICT_CODE is 409.
 */
package tortafen.common.network

import com.google.gson.annotations.SerializedName

data class ApiError(
    @SerializedName("code") val code: Int? = null,
    @SerializedName("message") val message: String? = null
) {
    companion object {
        const val USER_MERGE_CONFLICT_CODE = 409
    }
}
