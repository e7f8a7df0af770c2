/*
 * Gson body carrying only a locale, which defaults to getCurrentLang2 and getCurrentCounty2 joined
 * by an underscore.
 */
package api.request

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefGame

data class SendLangRequest (
    @SerializedName("locale")
    val locale: String = PrefGame.instance.getCurrentLang2() + "_" +
            PrefGame.instance.getCurrentCounty2()
)
