/*
 * Google sign-in settings. GoogleLoginConfigFactory decrypts the stored token into serverClientId,
 * which is null when no token is stored.
 */
package auth.google

import app.format.decrypt
import tortafen.octomobsdk.shared.PrefUser

class GoogleLoginConfig(
    val serverClientId: String?,
    val requestEmail: Boolean,
    val requestProfile: Boolean
)

/**
 * The server client id comes from the settings the SDK loads; email and profile are always asked.
 */
object GoogleLoginConfigFactory : () -> GoogleLoginConfig {
    override fun invoke() = GoogleLoginConfig(PrefUser.googlePlayToken?.decrypt(), true, true)
}
