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
     * When the user accepts the merge warning, login is repeated with the same arguments and the
     * force flag set to true. On No, nothing happens.
     */
    override fun invoke(accepted: Boolean) {
        if (accepted) {
            Auth.login(auth, request, true, provider, providerId, loginResult)
        }
    }
}
