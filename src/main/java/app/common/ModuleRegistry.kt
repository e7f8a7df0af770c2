/*
 * Builds a new login module on every start. register checks that the provider is configured, picks
 * a module bound to the SDK's activity, points its listener at the SDK's auth handlers, replaces
 * any earlier module of that provider and starts it. moduleMap holds the latest module of each
 * provider.
 */
package app.common

import app.auth.twitch.TwitchConfig
import app.auth.twitch.TwitchLogin
import app.format.decrypt
import app.login.LoginProvider
import auth.AuthErrorHandler
import auth.AuthSuccessHandler
import auth.google.GoogleLoginConfigFactory
import auth.google.GoogleLoginHandler
import exception.AuthException
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefUser
import vkauth.VkConfig
import vkauth.VkLogin

/**
 * The running login module of each provider. TortaFen.activityResult forwards results to them.
 */
object ModuleRegistry {

    val moduleMap = HashMap<LoginProvider, ActivityResultModule?>()

    /**
     * Starts the provider's sign-in; its result goes to AuthSuccessHandler or AuthErrorHandler.
     * Throws AuthException when the provider has no module or no config.
     */
    fun register(provider: LoginProvider) {
        // Called only for its throw; the config it returns is not kept.
        getConfig(provider)
        val activity = TortaFen.instance.activity
        // GOOGLE, FACEBOOK and HUAWEI would fall to the last branch, but getConfig has already
        // thrown for them.
        val module = when (provider) {
            LoginProvider.VKONTAKTE -> VkLogin(activity)
            LoginProvider.GOOGLE_PLAY -> GoogleLoginHandler(activity)
            else -> TwitchLogin(activity)
        }
        val auth = TortaFen.instance.auth
        // A null item with no error still counts as a failure, reported with a generic
        // AuthException.
        module.listener = ActivityResultModule.Listener { item, error ->
            if (item != null) AuthSuccessHandler(auth)(item)
            else AuthErrorHandler(auth)(error ?: AuthException("Failed to get results."))
        }
        // put returns the module it replaced, and clearing that module's disposables ends its
        // pending work.
        moduleMap.put(provider, module)?.disposables?.clear()
        module.startLogin()
    }

    fun getConfig(provider: LoginProvider): Any = when (provider) {
        LoginProvider.VKONTAKTE -> PrefUser.vkToken?.let { VkConfig(it.decrypt()) }
        LoginProvider.GOOGLE_PLAY -> GoogleLoginConfigFactory()
        // Twitch needs only twitchToken to be set here; TwitchConfig reads its own values.
        LoginProvider.TWITCH -> PrefUser.twitchToken?.let { TwitchConfig() }
        else -> null
    } ?: throw AuthException("${provider.name} auth is not configured!")
}
