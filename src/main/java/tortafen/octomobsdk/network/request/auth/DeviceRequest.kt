/*
 * Request body holding the device guid under the JSON key guid.
 */
package tortafen.octomobsdk.network.request.auth

import com.google.gson.annotations.SerializedName

data class DeviceRequest(
    @SerializedName("guid") val guid: String?
)
