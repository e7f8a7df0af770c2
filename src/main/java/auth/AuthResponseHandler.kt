package auth

import app.login.LoginProvider
import app.login.LoginResultItem
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.network.response.auth.AuthResponse
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser
import network.ApiService

class AuthResponseHandler(
    private val loginResult: LoginResultItem,
    private val auth: Auth
) : (AuthResponse) -> Unit {
    override fun invoke(response: AuthResponse) {
        // The response is saved first, then the cached profile is cleared.
        response.saveToPrefs()
        PrefUser.instance.clearUser()
        val session = PrefSession.instance
        // Every provider has its own login state.
        session.loginState = when (loginResult.platform) {
            LoginProvider.GOOGLE -> LoginState.GOOGLE
            LoginProvider.GOOGLE_PLAY -> LoginState.GOOGLE_PLAY
            LoginProvider.FACEBOOK -> LoginState.FACEBOOK
            LoginProvider.VKONTAKTE -> LoginState.VKONTAKTE
            LoginProvider.HUAWEI -> LoginState.HUAWEI
            LoginProvider.TWITCH -> LoginState.TWITCH
        }
        val callback = auth.tortaFenCallBack
        // Starts at most one game-data fetch at a time, and only with a non-blank session key.
        // GameDataSync or ResetAuthCallback clears the flag.
        if (!Auth.isFetchingGameData && !session.sessionKey.isNullOrBlank()) {
            Auth.isFetchingGameData = true
            // A null onResult means no completion callback runs.
            ApiService.create("https://core.", AuthApiCallback(callback, null))
        }
    }
}
