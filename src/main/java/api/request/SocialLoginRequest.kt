/*
 * Gson body for a social login with an external ID, access token, API version and force flag, plus
 * a locale defaulting to the two PrefGame values joined by an underscore.
 */
package api.request

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefGame

data class SocialLoginRequest (
    @SerializedName("external_id")
    var externalId: String? = null,
    @SerializedName("access_token")
    var accessToken: String? = null,
    @SerializedName("api_version")
    var apiVersion: String? = null,
    @SerializedName("force")
    var force: Boolean? = false,
    @SerializedName("locale")
    val locale: String? = PrefGame.instance.getCurrentLang2() + "_" +
            PrefGame.instance.getCurrentCounty2()
)
