package app.server

import app.api.ApiService
import app.network.ApiCallHelper
import app.request.PayRequest
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.features.server.Server
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession

@Suppress("unused")
class BuyPayAction(
    private val token: String,
    private val server: Server
) : (ApiService) -> Unit {

    override fun invoke(api: ApiService) {

        ApiCallHelper.enqueue(
            call = api.purchase(
                PrefGame.getPlatformName(),
                PrefGame.getGameBundle2(),
                PrefSession.getUserId().toString(),
                PayRequest(token)
            ),
            success = { response -> response.applyToPrefs(callback = server.callBack) },
            failure = { TortaFen.getInstance().onServerChangeError(it) }
        )
    }
}
