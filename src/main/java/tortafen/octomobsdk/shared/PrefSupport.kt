/*
 * Persists support links, payment settings and the push token. applyToPrefs in SdkKeysResponse
 * rewrites every field here except the two push fields.
 */
package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel

/**
 * Support, payment pages and push token. Filled from the settings the SDK loads.
 */
object PrefSupport : KotprefModel() {
    val instance get() = this

    var zendeskUrl: String? by nullableStringPref()
    var zendeskAppId: String? by nullableStringPref()
    var zendeskClientId: String? by nullableStringPref()
    var errorUrl: String? by nullableStringPref()
    /** Entries "lang|payment url". */
    val supportList: MutableSet<String> by stringSetPref(emptySet())
    /**
     * Defaults to false, and applyToPrefs writes false when the response lacks the field.
     */
    var useWebPayment: Boolean by booleanPref(false)
    var pushToken: String? by nullableStringPref()
    var pushTokenGameUserId: Long by longPref(0)
}
