/*
 * Asks the API to move the current user to the server that the token names. The answer is applied
 * to prefs through server's callback; failures go to TortaFen.onServerChangeError.
 */
package app.server

import common.callBack
import network.ApiService
import app.request.ChangeServerTokenRequest
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.features.server.Server
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession

@Suppress("unused")
class ChangeServerByTokenAction(
    private val token: String,
    private val server: Server
) : (ApiService) -> Unit {

    override fun invoke(api: ApiService) {

        // User id, platform and bundle are read at invoke time, so they follow the current
        // session.
        api.changeServerByToken(
                PrefGame.getPlatformName(),
                PrefSession.getUserId().toString(),
                PrefGame.getGameBundle2(),
                ChangeServerTokenRequest(token)
        ).callBack(
            { response -> response.applyToPrefs(server.callBack) },
            { TortaFen.instance.onServerChangeError(it) }
        )
    }
}
