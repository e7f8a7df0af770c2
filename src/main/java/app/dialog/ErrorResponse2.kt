/*
 * Gson-mapped wrapper holding an optional ApiError read from the JSON "error" field.
 */
package app.dialog

import com.google.gson.annotations.SerializedName
import tortafen.common.network.ApiError

data class ErrorResponse2(@SerializedName("error") val error: ApiError? = null) {
    override fun toString(): String = "ErrorResponse(error=$error)"
}
