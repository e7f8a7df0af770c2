/*
 * Carries a language-config response and copies its links and language choices into the shared
 * PrefGame settings.
 */
package app.remote.config

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefGame
import java.util.Locale

data class LangsResponse(
    @SerializedName("urls") val urls: Urls? = null,
    @SerializedName("available_langs") val availableLangs: List<String>? = null,
    @SerializedName("detected_lang") val detectedLang: String? = null
) {
    fun applyLanguagePrefs() {
        val pref = PrefGame

        pref.communityUrl = urls?.community?.url
        pref.supportUrl = urls?.support?.url

        // Uses the device locale's language code when no language was detected.
        pref.currentLang = detectedLang ?: Locale.getDefault().language
        // Adds to the existing collection instead of replacing it; a null list adds nothing.
        pref.supportedLangs.addAll(availableLangs ?: emptySet())
    }
}
