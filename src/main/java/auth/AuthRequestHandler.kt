package auth

import android.util.Log
import app.login.LoginResultItem
import network.ApiService
import tortafen.common.network.ApiError
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.shared.PrefGame
import api.request.SocialLoginRequest
import app.dialog.showLoginWarning
import common.callBack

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
        request.callBack(
            { AuthResponseHandler(callback, auth)(it) },
            { e ->
                if (e.code != null && e.code == ApiError.USER_MERGE_CONFLICT_CODE) {
                    auth.activity.showLoginWarning(
                        LoginPostCallback(auth, api, sku, userName, callback)
                    )
                } else {
                    Log.e("GameSdk", e.localizedMessage)
                    AuthErrorHandler(auth)(e)
                }
            }
        )
    }
}
