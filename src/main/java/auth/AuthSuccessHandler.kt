/*
 * Turns a provider login result into a social login request, stores the user's profile in PrefUser
 * and starts login without forcing a merge. The auth callback then gets the same result item.
 */
package auth

import api.request.SocialLoginRequest
import app.format.decrypt
import app.login.LoginProvider
import app.login.LoginResultItem
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.shared.PrefUser

class AuthSuccessHandler(private val auth: Auth) : (LoginResultItem) -> Unit {

    override fun invoke(resultItem: LoginResultItem) {
        val request = SocialLoginRequest().apply {
            accessToken = resultItem.accessToken
            externalId = resultItem.id
            // Only VKONTAKTE logins carry an API version; every other provider sends null.
            apiVersion =
                when (resultItem.platform) {
                    LoginProvider.VKONTAKTE -> "5.131"
                    else -> null
                }
        }
        // Every provider has its own platform name.
        val platform = when (resultItem.platform) {
            LoginProvider.GOOGLE -> "google"
            LoginProvider.GOOGLE_PLAY -> "google_play"
            LoginProvider.FACEBOOK -> "fb"
            LoginProvider.VKONTAKTE -> "vk"
            LoginProvider.HUAWEI -> "huawei"
            LoginProvider.TWITCH -> "twitch"
        }
        // Decrypts the token stored for this provider, or gives null when none is stored. Like the
        // platform mapping above, this when has no else branch, so a new LoginProvider value won't
        // compile until it is added here.
        val providerId = when (resultItem.platform) {
            LoginProvider.GOOGLE -> PrefUser.instance.googleToken?.decrypt()
            LoginProvider.GOOGLE_PLAY -> PrefUser.instance.googlePlayToken?.decrypt()
            LoginProvider.FACEBOOK -> PrefUser.instance.fbToken?.decrypt()
            LoginProvider.VKONTAKTE -> PrefUser.instance.vkToken?.decrypt()
            LoginProvider.HUAWEI -> PrefUser.instance.huaweiToken?.decrypt()
            LoginProvider.TWITCH -> PrefUser.instance.twitchToken?.decrypt()
        }
        auth.analytic.logRegister(resultItem)
        val user = PrefUser.instance
        user.userId = resultItem.id
        // Stores platform.name, not the short platform string sent with the login.
        user.loginProvider = resultItem.platform.name
        user.name = resultItem.name
        user.email = resultItem.email
        user.nickname = resultItem.nickname
        user.profilePicture = resultItem.profilePicture
        user.gender = resultItem.gender
        user.birthday = resultItem.birthday
        // The third argument is false here. On a merge conflict, LoginPostCallback repeats this call
        // with true once the user accepts the warning.
        Auth.login(auth, request, false, platform, providerId, resultItem)
        // Reports the provider result to the caller once Auth.login has been invoked.
        auth.callBack?.invoke(resultItem)
    }
}
