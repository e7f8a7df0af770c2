/*
 * One switch per provider, each off by default. SdkKeysResponse.applyToPrefs sets each switch from
 * whether its key is in the providers map.
 */
package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel

/**
 * Which sign-in buttons the login dialog shows. Filled from the settings the SDK loads.
 */
object PrefUI : KotprefModel() {
    var fbEnabled: Boolean by booleanPref(false)
    var googleEnabled: Boolean by booleanPref(false)
    var googlePlayEnabled: Boolean by booleanPref(false)
    var vkEnabled: Boolean by booleanPref(false)
    var huaweiEnabled: Boolean by booleanPref(false)
}
