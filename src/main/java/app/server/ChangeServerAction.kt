/*
 * Runs against an ApiService and asks it to move the current user to serverId. The answer is
 * applied to prefs through server's callback; an error is reported through
 * TortaFen.onServerChangeError.
 */
package app.server

import common.callBack
import network.ApiService
import app.request.ChangeServerRequest
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.features.server.Server
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession

@Suppress("unused")
class ChangeServerAction(
    private val serverId: Int,
    private val server: Server
) : (ApiService) -> Unit {

    override fun invoke(api: ApiService) {

        // Platform, user id and bundle are read from prefs when invoked, not when the action is
        // built.
        api.changeServer(PrefGame.getPlatformName(),
                PrefSession.getUserId().toString(),
                PrefGame.getGameBundle2(),
                ChangeServerRequest(serverId)
        ).callBack(
            { response -> response.applyToPrefs(server.callBack) },
            { TortaFen.instance.onServerChangeError(it) }
        )
    }
}
