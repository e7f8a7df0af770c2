package auth

import app.login.LoginProvider
import app.login.LoginResultItem
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.network.response.auth.AuthResponse
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser

class AuthResponseHandler(
    private val loginResult: LoginResultItem,
    private val auth: Auth
) : (AuthResponse) -> Unit {
    override fun invoke(response: AuthResponse) {
        // The response is saved first, then the cached profile is cleared.
        response.saveToPrefs()
        PrefUser.instance.clearUser()
        // Every provider has its own login state.
        PrefSession.instance.loginState = when (loginResult.platform) {
            LoginProvider.GOOGLE -> LoginState.GOOGLE
            LoginProvider.GOOGLE_PLAY -> LoginState.GOOGLE_PLAY
            LoginProvider.FACEBOOK -> LoginState.FACEBOOK
            LoginProvider.VKONTAKTE -> LoginState.VKONTAKTE
            LoginProvider.HUAWEI -> LoginState.HUAWEI
            LoginProvider.TWITCH -> LoginState.TWITCH
        }
        // Starts at most one game-data fetch at a time, and only with a non-blank session key.
        auth.fetchGameData()
    }
}
