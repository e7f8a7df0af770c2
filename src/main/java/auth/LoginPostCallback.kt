package auth

import api.request.SocialLoginRequest
import app.login.LoginResultItem
import tortafen.octomobsdk.features.auth.Auth

class LoginPostCallback(
    private val auth: Auth,
    private val request: SocialLoginRequest,
    private val provider: String,
    private val providerId: String?,
    private val loginResult: LoginResultItem
) : (Boolean) -> Unit {

    /**
     * On success, login is repeated with the same arguments and the flag set to true. On failure,
     * nothing happens.
     */
    override fun invoke(success: Boolean) {
        if (success) {
            Auth.login(auth, request, true, provider, providerId, loginResult)
        }
    }
}
