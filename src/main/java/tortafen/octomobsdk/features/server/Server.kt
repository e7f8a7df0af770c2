/*
 * Opens the server list dialog on the registered activity. When a server is chosen, it hands a
 * ChangeServerAction with that id and this module to ApiService. registerServerModule must run
 * before changeServer, because activity is lateinit and reading it unset throws.
 */
package tortafen.octomobsdk.features.server

import androidx.fragment.app.FragmentActivity
import app.format.dismissAll
import app.server.ChangeServerAction
import network.ApiService
import tortafen.octomobsdk.TortaFen
import ui.ServerDialogFragment

/**
 * Server selection: the server dialog (tag "Server"); a choice asks the platform to move the user
 * and the new game data reaches callBack.
 */
class Server(val callBack: TortaFen.TortaFenCallBack?) {

    internal lateinit var activity: FragmentActivity

    fun registerServerModule(activity: FragmentActivity) {
        this.activity = activity
    }

    /** Needs registerServerModule first. */
    fun changeServer() {
        activity.dismissAll()
        try {
            val dialog = ServerDialogFragment()
            dialog.serverListener = { serverId -> ApiService.create("https://core.", ChangeServerAction(serverId, this)) }
            // commitAllowingStateLoss lets the add go through even after the activity saved its
            // state; any IllegalStateException thrown in this block is caught, and then no dialog
            // is shown.
            activity.supportFragmentManager.beginTransaction()
                .add(dialog, "Server")
                .commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
        }
    }
}
