/*
 * Holds the login response and copies it into PrefSession through saveToPrefs.
 */
package tortafen.octomobsdk.network.response.auth

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefSession

data class AuthResponse(
    @SerializedName("access_token") val accessToken: String? = null,
    @SerializedName("session_key") val sessionKey: String? = null,
    @SerializedName("login") val login: String? = null,
    @SerializedName("socket_url") val socketUrl: String? = null
) {
    /**
     * Writes every field, so a field missing from the response clears the stored value instead of
     * keeping the old one.
     */
    fun saveToPrefs() {
        PrefSession.token = accessToken
        PrefSession.sessionKeyPref = sessionKey
        PrefSession.login = login
        PrefSession.socketUrl = socketUrl
    }
}
