/*
 * Handles a failed login by logging and reporting the error message. It then passes null to the
 * auth callback before telling TortaFen about the failure.
 */
package auth

import android.util.Log
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.features.auth.Auth

class AuthErrorHandler(private val auth: Auth) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Log.d("TortaFen.Auth", "onError: ${error.message}")
        sendAnalyticEvent("auth_error", error.message)
        auth.callBack?.invoke(null)
        TortaFen.instance.onUserAuthFailure(error)
    }
}
