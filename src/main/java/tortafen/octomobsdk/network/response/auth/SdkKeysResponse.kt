/*
 * Maps the settings response onto the shared preference objects: keys go to PrefUser, provider
 * switches to PrefUI, support data to PrefSupport, and game flags and links to PrefGame. Those
 * objects hold only what the last applyToPrefs call wrote, so readers see defaults until it has
 * run once.
 */
package tortafen.octomobsdk.network.response.auth

import app.format.encrypt
import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSupport
import tortafen.octomobsdk.shared.PrefUI
import tortafen.octomobsdk.shared.PrefUser

/**
 * The SDK's keys and settings for this game. Keys are stored encrypted.
 */
data class SdkKeysResponse(
    @SerializedName("firebase_app_id") val firebaseAppId: String? = null,
    @SerializedName("firebase_api_key") val firebaseApiKey: String? = null,
    @SerializedName("firebase_project_id") val firebaseProjectId: String? = null,
    @SerializedName("firebase_database_url") val firebaseDatabaseUrl: String? = null,
    @SerializedName("firebase_storage_bucket") val firebaseStorageBucket: String? = null,
    @SerializedName("providers") val providers: Map<String, String>? = null,
    @SerializedName("zendesk_url") val zendeskUrl: String? = null,
    @SerializedName("zendesk_app_id") val zendeskAppId: String? = null,
    @SerializedName("zendesk_client_id") val zendeskClientId: String? = null,
    @SerializedName("support_list") val supportList: List<String>? = null,
    @SerializedName("use_web_payment") val useWebPayment: Boolean = false,
    @SerializedName("error_url") val errorUrl: String? = null,
    @SerializedName("password_restore_url") val passwordRestoreUrl: String? = null,
    @SerializedName("agreement_url") val agreementUrl: String? = null,
    @SerializedName("auto_guest") val autoGuest: Boolean = true,
    @SerializedName("floating_button") val floatingButton: Boolean = false,
    @SerializedName("fb_x_percent") val fbXPercent: Int = 0,
    @SerializedName("fb_y_percent") val fbYPercent: Int = 0,
    @SerializedName("fb_width") val fbWidth: Int = 0,
    @SerializedName("fb_height") val fbHeight: Int = 0
) {
    /**
     * Every field is overwritten on each call, so a setting missing from a later response becomes
     * null, false or the default declared above instead of keeping the earlier value.
     */
    fun applyToPrefs() {
        PrefUser.firebaseAppId = firebaseAppId?.encrypt()
        PrefUser.firebaseApiKey = firebaseApiKey?.encrypt()
        PrefUser.firebaseProjectId = firebaseProjectId?.encrypt()
        PrefUser.firebaseDatabaseUrl = firebaseDatabaseUrl?.encrypt()
        PrefUser.firebaseStorageBucket = firebaseStorageBucket?.encrypt()
        // Provider ids are looked up by fixed keys; a null map or a missing key stores null.
        PrefUser.googleToken = providers?.get("google")?.encrypt()
        PrefUser.googlePlayToken = providers?.get("google_play")?.encrypt()
        PrefUser.fbToken = providers?.get("fb")?.encrypt()
        PrefUser.vkToken = providers?.get("vk")?.encrypt()
        PrefUser.huaweiToken = providers?.get("huawei")?.encrypt()
        PrefUser.twitchToken = providers?.get("twitch")?.encrypt()
        PrefUser.twitchSecret = providers?.get("twitch_secret")?.encrypt()
        // A switch is on when its key is present in the map, whatever its value; with no map every
        // switch is off. For example, providers holding only vk turns on vkEnabled alone. PrefUI
        // has no twitch switch, so only the twitch ids are written.
        PrefUI.googleEnabled = providers?.containsKey("google") == true
        PrefUI.googlePlayEnabled = providers?.containsKey("google_play") == true
        PrefUI.fbEnabled = providers?.containsKey("fb") == true
        PrefUI.vkEnabled = providers?.containsKey("vk") == true
        PrefUI.huaweiEnabled = providers?.containsKey("huawei") == true
        PrefSupport.zendeskUrl = zendeskUrl
        PrefSupport.zendeskAppId = zendeskAppId
        PrefSupport.zendeskClientId = zendeskClientId
        // The set is a val, so it is cleared and refilled in place; a null list leaves it empty,
        // and duplicate entries collapse because it is a set.
        PrefSupport.supportList.clear()
        PrefSupport.supportList.addAll(supportList ?: emptyList())
        PrefSupport.useWebPayment = useWebPayment
        PrefSupport.errorUrl = errorUrl
        PrefGame.passwordRestoreUrl = passwordRestoreUrl
        PrefGame.agreementUrl = agreementUrl
        // autoGuest defaults to true when the field is absent, while the other flags default to
        // false.
        PrefGame.isAutoGuestAllowed = autoGuest
        PrefGame.showFloatingButton = floatingButton
        // Floating button position and size are stored as received, with no range check; a missing
        // field stores 0.
        PrefGame.fbXPercent = fbXPercent
        PrefGame.fbYPercent = fbYPercent
        PrefGame.fbWidth = fbWidth
        PrefGame.fbHeight = fbHeight
    }
}
