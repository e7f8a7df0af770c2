/*
 * Fetches game data for the stored platform and bundle. A successful response goes to
 * GameDataSync, and ResetAuthCallback is passed as the second handler.
 */
package auth

import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefGame
import common.callBack
import network.ApiService

class AuthApiCallback(
    private val callback: TortaFen.TortaFenCallBack?,
    private val onResult: ((Boolean) -> Unit)?
) : (ApiService) -> Unit {

    override fun invoke(api: ApiService) {
        val storage = PrefGame.instance
        api.fetchGameData(storage.platformName, storage.gameBundle2).callBack(
            { GameDataSync(callback, onResult, api).run(it) },
            ResetAuthCallback
        )
    }
}
