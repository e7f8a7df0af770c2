/*
 * A single check that combines the SDK's readiness flag with a non-zero stored user id. Zero means
 * no user.
 */
package format

import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefSession

/**
 * The SDK can pay once register has built its features and a game user is known.
 */
object SdkReadiness {
    fun isReady(): Boolean = TortaFen.instance.isReadyForUse && PrefSession.getUserId() != 0L
}
