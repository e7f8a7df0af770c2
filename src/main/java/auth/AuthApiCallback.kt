package auth

import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefGame
import service.ApiService
import util.ApiCallHelper

class AuthApiCallback(
    private val callback: TortaFen.TortaFenCallBack?,
    private val onResult: ((Boolean) -> Unit)?
) : (ApiService) -> Unit {

    /**
     * Fetches game data for the stored platform and bundle. Success goes to GameDataSync, and
     * failure resets the fetching flag.
     */
    override fun invoke(api: ApiService) {
        val storage = PrefGame.instance
        val bundle = storage.gameBundle2
        ApiCallHelper.execute(
            api.fetchGameData(storage.platformName, bundle),
            GameDataSync(callback, onResult, api)::run,
            ResetAuthCallback
        )
    }
}
