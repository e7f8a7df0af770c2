/*
 * Sends a social login to the server and routes the reply. Success goes to AuthResponseHandler. A
 * user-merge conflict shows a login warning whose LoginPostCallback carries the same request,
 * provider, ids and result holder, so the login can be repeated from there. Any other error is
 * logged and handed to AuthErrorHandler.
 */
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
    val request: SocialLoginRequest,
    val provider: String,
    val providerId: String?,
    val loginResult: LoginResultItem,
    val auth: Auth,
) : (ApiService) -> Unit {

    override fun invoke(apiService: ApiService) {
        // A null providerId is sent as an empty string.
        apiService.socialLogin(
            PrefGame.instance.platformName,
            request,
            provider,
            providerId ?: "",
            PrefGame.instance.gameBundle
        ).callBack(
            { AuthResponseHandler(loginResult, auth)(it) },
            { e ->
                if (e.code != null && e.code == ApiError.USER_MERGE_CONFLICT_CODE) {
                    auth.activity.showLoginWarning(
                        LoginPostCallback(auth, request, provider, providerId, loginResult)
                    )
                } else {
                    Log.e("GameSdk", e.localizedMessage)
                    AuthErrorHandler(auth)(e)
                }
            }
        )
    }
}
