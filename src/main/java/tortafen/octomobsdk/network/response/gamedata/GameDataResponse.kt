/*
 * Holds a game-data reply that Gson fills through the serialized names. applyToPrefs copies it
 * into the session and game preferences, then works on the SDK instance: it calls checkIfHTMLGame
 * and updatePushToken after the HTML URL is stored, and opens the inbox socket. It then reports
 * the user and server to the callback, strictly in that order.
 */
package tortafen.octomobsdk.network.response.gamedata

import com.google.gson.annotations.SerializedName
import com.tortafen.inbox.ws.InboxSocket
import app.game.model.GameServer
import app.game.model.GameUser
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.updatePushToken
import java.util.Date

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor, and keys missing from
 * the JSON keep these defaults; for example, an absent is_adult stays true.
 */
data class GameDataResponse(
    @SerializedName("sig")
    private val sig: String? = null,
    @SerializedName("game_id")
    private val gameId: Long = 0,
    @SerializedName("game_server")
    private val gameServer: GameServer? = null,
    @SerializedName("game_user")
    private val gameUser: GameUser? = null,
    @SerializedName("session_key")
    private val sessionKey: String? = null,
    @SerializedName("is_adult")
    private val isAdult: Boolean = true,
    @SerializedName("ts")
    private val ts: Int = 0,
    @SerializedName("src")
    private val src: String? = null,
    @SerializedName("lang")
    private val lang: String? = null
) {
    /**
     * Сохраняет данные игры и сессии в настройки, переподключает инбокс при необходимости
     * и уведомляет колбэк
     */
    fun applyToPrefs(callback: TortaFen.TortaFenCallBack?) {
        // A null lang leaves the stored language untouched, while the session fields below are
        // overwritten even when their source is null.
        lang?.let {
            PrefGame.setCurrentLang2(it)
        }

        PrefSession.apply {
            this.gameIdPref = gameId
            this.isAdultPref = isAdult
            // A missing server or user is stored as id 0; the external id, session key and sig may
            // be stored as null.
            this.serverIdPref = gameServer?.id ?: 0
            this.serverExternalIdPref = gameServer?.externalId
            this.sessionKeyPref = sessionKey
            this.sigPref = sig
            this.tsPref = ts
            this.userIdPref = gameUser?.id ?: 0
            this.userGuidPref = gameUser?.guid ?: 0
            // Whole seconds since the epoch: 5999 ms becomes 5.
            this.timePref = Date().time / 1000
        }

        // Assigned even when src is null, so an earlier URL is replaced.
        PrefGame.htmlGameUrl = src

        with(TortaFen.instance) {
            checkIfHTMLGame()
            updatePushToken()

            // Connects only when there is no socket or the socket is closed, so a repeat call with
            // a live socket does not open a second one.
            inbox.let { inbox ->
                if (inbox.inboxSocket == null || inbox.inboxSocket?.currentState == InboxSocket.State.CLOSED) {
                    inbox.connectSocket()
                }
            }
        }

        // Runs after prefs are saved; a missing guid reports 0, a missing sig or server an empty text.
        callback?.onUserAuthSuccess(gameUser?.guid ?: 0, sig ?: "")
        callback?.onServerChanged(gameServer?.externalId ?: "")
    }
}
