/*
 * Persists the device guid, the signed-in profile, and the provider and Firebase values that
 * SdkKeysResponse.applyToPrefs writes. The read-only properties and getDeviceId are aliases, while
 * userServer and loggedBy read PrefSession. clearUser empties only the profile, so the guid,
 * provider ids and Firebase keys outlive it.
 */
package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel

/**
 * The device and the signed-in profile. Provider ids and Firebase keys are stored encrypted.
 */
object PrefUser : KotprefModel() {
    val instance get() = this

    var guid: String? by nullableStringPref()

    var userId: String? by nullableStringPref()
    var loginProvider: String? by nullableStringPref()
    var name: String? by nullableStringPref()
    var email: String? by nullableStringPref()
    var nickname: String? by nullableStringPref()
    var profilePicture: String? by nullableStringPref()
    var gender: String? by nullableStringPref()
    var birthday: String? by nullableStringPref()

    /**
     * These hold the encrypted form that applyToPrefs writes, not the plain values.
     */
    var googleToken: String? by nullableStringPref()
    var googlePlayToken: String? by nullableStringPref()
    var fbToken: String? by nullableStringPref()
    var vkToken: String? by nullableStringPref()
    var huaweiToken: String? by nullableStringPref()
    var twitchToken: String? by nullableStringPref()
    var twitchSecret: String? by nullableStringPref()

    var firebaseAppId: String? by nullableStringPref()
    var firebaseApiKey: String? by nullableStringPref()
    var firebaseProjectId: String? by nullableStringPref()
    var firebaseDatabaseUrl: String? by nullableStringPref()
    var firebaseStorageBucket: String? by nullableStringPref()

    val userName: String? get() = name
    val userEmail: String? get() = email
    val userServer: String? get() = PrefSession.serverId
    /**
     * The lowercased LoginState name: EMAIL gives email, which the login dialog shows after
     * "Logged in by".
     */
    val loggedBy: String get() = PrefSession.loginState.name.lowercase()

    fun getDeviceId(): String? = guid

    /**
     * Resets only the profile fields to null; session data in PrefSession is untouched.
     */
    fun clearUser() {
        userId = null
        loginProvider = null
        name = null
        email = null
        nickname = null
        profilePicture = null
        gender = null
        birthday = null
    }
}
