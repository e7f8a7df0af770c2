/*
 * Shows a transparent dialog holding a ServerWebView, which lists servers once a session token
 * exists. The chosen server is reported through serverListener.
 */
package ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import base.BaseDialogFragment
import tortafen.octomobsdk.R
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.ui.server.ServerWebView

class ServerDialogFragment : BaseDialogFragment() {

    companion object {
    }

    /**
     * Must be assigned before a server is picked; reading it unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var serverListener: (Int) -> Unit

    override fun onDestroyView() {
        super.onDestroyView()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // The web view gets this fragment as its parent every time the view is created, even
        // without a session.
        requireView().findViewById<ServerWebView>(R.id.wv).setParent(this)

        // With a null or blank access token, no servers are loaded and no selection listener is
        // attached.
        if (!PrefSession.instance.accessToken.isNullOrBlank()) {
            requireView().findViewById<ServerWebView>(R.id.wv).loadServers()
            requireView().findViewById<ServerWebView>(R.id.wv).setOnServerSelected(ServerSelectionListener(this))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_server, container, false)
    }
}
