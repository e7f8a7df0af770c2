/*
 * Support entry points: a subject line for new requests, built from the app label, user id and
 * server id with an empty last part when there is no server, and openSupportFromView. That method
 * opens the game's support URL when there is one. Otherwise it uses the Zendesk support client.
 * The first Zendesk open sets up the SDK with the player's identity and posts RequestPoller to the
 * SDK's main handler. Every open then fetches the player's requests into SupportRequestCallback.
 */
package app.util

import android.content.Context
import android.view.View
import app.format.openUrl
import app.support2.RequestPoller
import app.support2.SupportRequestCallback
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefSupport
import tortafen.octomobsdk.shared.PrefUser
import zendesk.core.AnonymousIdentity
import zendesk.core.Zendesk
import zendesk.support.Support

/**
 * Opens support the same way from the actions menu, showSupportMenu and an SDK web view.
 */
object SupportUtils {

    /**
     * The subject of a new support request: the game, the game user and the server.
     */
    @JvmStatic
    fun getRequestSubject(context: Context): String =
        "${context.applicationInfo.loadLabel(context.packageManager)} - ${PrefSession.getUserId()} - ${PrefSession.serverId ?: ""}"

    @JvmStatic
    fun openSupportFromView(context: Context, view: View?) {
        // Any support URL containing "http" opens directly. Zendesk is used only when both its
        // URL and app id are set.
        if (PrefGame.supportUrl?.contains("http") == true) {
            context.openUrl(PrefGame.supportUrl!!)
        } else if (PrefSupport.zendeskUrl.isNullOrBlank().not() &&
            PrefSupport.zendeskAppId.isNullOrBlank().not()
        ) {
            // Initialization and the RequestPoller post happen once, while Zendesk is not yet
            // initialized. Later calls only fetch requests.
            if (Zendesk.INSTANCE.isInitialized().not()) {
                Zendesk.INSTANCE.init(
                    TortaFen.instance.application,
                    PrefSupport.zendeskUrl!!,
                    PrefSupport.zendeskAppId!!,
                    PrefSupport.zendeskClientId!!
                )
                // The name identifier joins name, id and server, for example "player - 42 -
                // s1".
                Zendesk.INSTANCE.setIdentity(
                    AnonymousIdentity.Builder()
                        .withNameIdentifier(
                            PrefUser.userName.plus(" - ")
                                .plus(PrefUser.userId)
                                .plus(" - ")
                                .plus(PrefUser.userServer)
                        )
                        .withEmailIdentifier(
                            PrefUser.userEmail
                        ).build()
                )
                Support.INSTANCE.init(Zendesk.INSTANCE)
                // This post sits only in the first-time branch, so the poller is started once per
                // process.
                TortaFen.instance.mainHandler.post(RequestPoller.requestPoller)
            }
            // Runs on every Zendesk open, and a null provider skips the fetch. When there is no
            // http URL and the Zendesk settings are blank or missing, the call does nothing.
            Support.INSTANCE.provider()?.requestProvider()?.getAllRequests(SupportRequestCallback(context))
        }
    }
}
