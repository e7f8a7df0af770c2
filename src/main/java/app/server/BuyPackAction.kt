package app.server

import common.callBack
import network.ApiService
import app.request.PackRequest
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.features.server.Server
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession

@Suppress("unused")
class BuyPackAction(
    private val packId: Int,
    private val server: Server
) : (ApiService) -> Unit {

    override fun invoke(api: ApiService) {

        api.purchasePack(PrefGame.getPlatformName(),
                PrefSession.getUserId().toString(),
                PrefGame.getGameBundle2(),
                PackRequest(packId)
        ).callBack(
            { response -> response.applyToPrefs(server.callBack) },
            { TortaFen.instance.onServerChangeError(it) }
        )
    }
}
