/*
 * Gson-serialized registration body whose locale defaults to the getCurrentLang2 and
 * getCurrentCounty2 results joined by an underscore, computed whenever an instance is constructed.
 */
package api.request

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefGame

data class RegisterRequest (
    @SerializedName("password")
    val password: String? = null,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("force")
    val force: Boolean? = false,
    @SerializedName("locale")
    val locale: String? = PrefGame.instance.getCurrentLang2() + "_" +
            PrefGame.instance.getCurrentCounty2()
)
