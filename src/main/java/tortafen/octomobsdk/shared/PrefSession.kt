/*
 * Backs every session value with one preference. The accessor properties and functions below are
 * other names for the same stored fields, so a write through any name is seen through all the
 * others.
 */
package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel
import com.chibatching.kotpref.enumpref.enumValuePref

/**
 * The signed-in session. GameDataResponse writes the *Pref values; the other names read them.
 */
object PrefSession : KotprefModel() {
    val instance get() = this

    var gameIdPref: Long by longPref(0)
    var isAdultPref: Boolean by booleanPref(true)
    var serverIdPref: Long by longPref(0)
    var serverExternalIdPref: String? by nullableStringPref()
    var sessionKeyPref: String? by nullableStringPref()
    var sigPref: String? by nullableStringPref()
    var tsPref: Int by intPref(0)
    var userIdPref: Long by longPref(0)
    var userGuidPref: Long by longPref(0)
    var timePref: Long by longPref(0)

    /** The auth token AuthResponse.saveToPrefs stores. */
    var token: String? by nullableStringPref()
    var login: String? by nullableStringPref()
    var socketUrl: String? by nullableStringPref()
    var loginState: LoginState by enumValuePref(LoginState.NONE)
    var notifyOnRestore: Boolean by booleanPref(true)

    /**
     * accessToken and authToken are views of token; ServerWebView reads accessToken.
     */
    var accessToken: String?
        get() = token
        set(value) { token = value }
    val authToken: String? get() = token
    /**
     * The JvmName annotations rename getters whose default JVM names, getSessionKey and getUserId,
     * would clash with the functions of the same name below.
     */
    var sessionKey: String?
        @JvmName("sessionKeyValue") get() = sessionKeyPref
        set(value) { sessionKeyPref = value }
    val sessionTime: Long get() = timePref
    /**
     * serverId is the external id text, while gameServerId returns the numeric serverIdPref.
     */
    val serverId: String? get() = serverExternalIdPref
    @get:JvmName("userIdValue")
    val userId: Long get() = userIdPref
    @get:JvmName("gameUserIdValue")
    val gameUserId: Long get() = userGuidPref

    fun getUserId(): Long = userIdPref
    fun gameUserId(): Long = userGuidPref
    fun gameServerId(): Long = serverIdPref
    fun getSessionKey(): String? = sessionKeyPref
}
