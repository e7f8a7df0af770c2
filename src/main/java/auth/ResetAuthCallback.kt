/*
 * Clears Auth.isFetchingGameData after a failed game-data fetch, so another fetch can start.
 */
package auth

import errors.ApiException2
import tortafen.octomobsdk.features.auth.Auth

object ResetAuthCallback : (ApiException2) -> Unit {
    override fun invoke(error: ApiException2) {
        Auth.isFetchingGameData = false
    }
}
