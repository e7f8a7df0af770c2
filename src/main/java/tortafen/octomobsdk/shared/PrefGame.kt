/*
 * Stores game settings in Kotpref preferences: the bundle, the publish store, URLs, UI flags,
 * floating-button geometry, language and country. Many members are alias accessors that read or
 * write the same backing preferences. Several of them carry explicit JVM getter names.
 * getPlatformName turns the stored publish type into a platform string.
 */
package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel
import com.chibatching.kotpref.enumpref.enumValuePref
import java.util.Locale

object PrefGame : KotprefModel() {
    val instance get() = this
    var gameBundle: String by stringPref("")
    /**
     * An alias of gameBundle with no storage of its own.
     */
    var packageName: String
        get() = gameBundle
        set(value) { gameBundle = value }
    var htmlGameUrl: String? by nullableStringPref()
    /**
     * An unset value reads as GOOGLE, so getPlatformName returns "android" until a type is stored.
     */
    var publishType: PublishType by enumValuePref(PublishType.GOOGLE)
    var passwordRestoreUrl: String? by nullableStringPref()
    var isAutoGuestAllowed: Boolean by booleanPref(true)
    var allowBackButtonForWebView: Boolean by booleanPref(true)
    var agreementUrl: String? by nullableStringPref()
    var supportUrl: String? by nullableStringPref()
    var communityUrl: String? by nullableStringPref()
    var showBtServer: Boolean by booleanPref(true)
    var showBtExit: Boolean by booleanPref(true)
    var showBtAuth: Boolean by booleanPref(true)
    var showBtCommunity: Boolean by booleanPref(true)
    var showBtSupport: Boolean by booleanPref(true)
    var bgColor: String by stringPref("#66000000")
    var showBtBuy: Boolean by booleanPref(true)
    var showFloatingButton: Boolean by booleanPref(false)
    /**
     * The floating button's position and size read 0 until they are set.
     */
    var fbXPercent: Int by intPref(0)
    var fbYPercent: Int by intPref(0)
    var fbWidth: Int by intPref(0)
    var fbHeight: Int by intPref(0)
    /**
     * The default comes from the device locale when the object initializes, for example "en".
     */
    var currentLang: String by stringPref(Locale.getDefault().language)
    val supportedLangs: MutableSet<String> by stringSetPref(emptySet())
    /**
     * It is private and read-only, so getCurrentCounty2 is its only reader; the default is the
     * country of the app's configuration locale.
     */
    private val currentCounty: String by stringPref(context.resources.configuration.locale.country)
    var payablePacks: String? by nullableStringPref()
    var xiaomiWebHookURL: String? by nullableStringPref()


    fun getCurrentCounty2(): String {

        return currentCounty
    }

    fun setCurrentLang2(value: String) {

        currentLang = value
    }

    val userLanguage: String get() = currentLang
    /**
     * Without JvmName, these getters would compile to getCurrentLang2, getGameBundle2 and
     * getPlatformName and clash with the functions of the same signature below.
     */
    @get:JvmName("currentLang2Value")
    val currentLang2: String get() = currentLang
    @get:JvmName("gameBundle2Value")
    val gameBundle2: String get() = gameBundle
    @get:JvmName("platformNameValue")
    val platformName: String get() = getPlatformName()

    fun getCurrentLang2(): String {

        return currentLang
    }

    fun setGameBundle2(value: String) {

        gameBundle = value
    }

    fun getGameBundle2(): String {

        return gameBundle
    }

    val htmlGameUrl2: String? get() {

        return htmlGameUrl
    }

    val payablePacks2: String? get() {

        return payablePacks
    }

    /**
     * Any PublishType not listed falls through to "android_apk".
     */
    fun getPlatformName(): String =
        when (getPublishType2()) {
            PublishType.GOOGLE -> "android"
            PublishType.RUSTORE -> "rustore"
            PublishType.HUAWEI -> "huawei"
            PublishType.XIAOMI -> "xiaomi"
            else -> "android_apk"
        }

    fun getPublishType2(): PublishType {

        return publishType
    }

    val supportedLangs2: MutableSet<String> get() {

        return supportedLangs
    }
}
