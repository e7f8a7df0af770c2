package app.server

import app.api.ApiService
import app.network.ApiCallHelper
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

        ApiCallHelper.enqueue(

            call = api.purchasePack(PrefGame.getPlatformName(),
                PrefGame.getGameBundle2(),
                PrefSession.getUserId().toString(),
                PackRequest(packId)
           ),
            success = { response -> response.applyToPrefs(callback = server.callBack) },
            failure = { TortaFen.getInstance().onServerChangeError(it) }
        )
    }
}
