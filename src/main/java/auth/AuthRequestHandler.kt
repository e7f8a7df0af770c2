package auth

import android.util.Log
import app.login.LoginResultItem
import network.ApiService
import tortafen.common.network.ApiError
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.shared.PrefGame
import api.request.SocialLoginRequest
import util.execute
import warning.showLoginWarning

internal class AuthRequestHandler(
    val api: SocialLoginRequest,
    val sku: String,
    val userName: String?,
    val callback: LoginResultItem,
    val auth: Auth,
) : (ApiService) -> Unit {

    override fun invoke(apiService: ApiService) {
        val platformName = PrefGame.instance.platformName
        val request = apiService.socialLogin(
            platformName,
            api,
            sku,
            userName ?: "",
            PrefGame.instance.gameBundle
        )
        execute(
            request,
            AuthResponseHandler(callback, auth, null),
            { e ->
                if (e.code != null && e.code == ApiError.USER_MERGE_CONFLICT_CODE) {
                    showLoginWarning(
                        auth.activity,
                        LoginPostCallback(auth, api, sku, userName, callback)
                    )
                } else {
                    Log.e("GameSdk", e.localizedMessage)
                }
            }
        )
    }
}
