package app.inbox

import android.util.Log
import androidx.fragment.app.FragmentActivity
import dialog.PayDialog
import app.format.EmptyAction
import com.tortafen.inbox.platform
import com.tortafen.inbox.tools.toJSON
import com.tortafen.inbox.ws.InboxMessage
import com.tortafen.inbox.ws.InboxMessageType
import com.tortafen.inbox.ws.InboxSocket
import tortafen.octomobsdk.shared.PrefSession

@Suppress("UNUSED_PARAMETER")
class InboxManager {

    internal var inboxSocket: InboxSocket? = null
    private var activity: FragmentActivity? = null

    /**
     * Stays true until the first CONNECTED state is handled, so only the first connection reports
     * a clean start and every reconnect reports false.
     */
    private var isCleanStart : Boolean = true

    /**
     * Given to each socket made in connectSocket; it does nothing until attachActivity sets
     * activity, because runOnUiThread is reached only through a non-null activity.
     */
    private val stateListener: (s: InboxSocket.State) -> Unit = {
        activity?.runOnUiThread {

            Log.d("Inbox", "New state: ${it.name}")
            // The state is read again: the socket may have closed before this ran on the UI thread.
            if (it == InboxSocket.State.CONNECTED && inboxSocket?.currentState == InboxSocket.State.CONNECTED) {

                // The first connection sends {"isCleanStart" : true}, and every later one sends
                // {"isCleanStart" : false}.
                val json = """{"isCleanStart" : $isCleanStart}"""
                Log.wtf("Inbox", json)
                inboxSocket?.send(json)
                isCleanStart = false
            }
        }
    }

    /**
     * Messages are always logged, but a payload is acted on only once an activity is attached, and
     * only when it has a non-blank url.
     */
    private val messageListener: (m: InboxMessage?) -> Unit = { m ->

        Log.d("Inbox", "New message: ${m.toJSON()}")
        activity?.runOnUiThread {
            val payload = m?.payload
            if (payload != null && !payload.url.isNullOrBlank()) {

                val url = payload.url + "&token=${PrefSession.getSessionKey() ?: ""}"
                // Only the flash and blocking types open the dialog, and only the blocking type
                // passes true.
                when (payload.type) {
                    InboxMessageType.MESSAGE_TYPE_SILENT.value -> {

                    }
                    InboxMessageType.MESSAGE_TYPE_FLASH.value -> {

                        showInboxFragment(url, false)
                    }
                    InboxMessageType.MESSAGE_TYPE_BLOCKING.value -> {

                        showInboxFragment(url, true)
                    }
                    InboxMessageType.MESSAGE_TYPE_SYSTEM.value -> {

                    }
                    else -> {

                    }
                }
            }
        }
    }

    init {

        // Connects right away if the session is ready; otherwise nothing happens and connectSocket
        // must be called again later.
        connectSocket()
    }

    fun connectSocket() {

        val url = PrefSession.socketUrl
        val token = PrefSession.getSessionKey()
        // All three session values are required; if any is missing, the current socket is left as
        // it is.
        if (!url.isNullOrBlank() && PrefSession.getUserId() != 0L && !token.isNullOrBlank()) {
            inboxSocket?.disconnect()
            inboxSocket = InboxSocket(url, token, PrefSession.getUserId())
            inboxSocket?.also {

                // The listeners are set before connect() so the first state change is delivered.
                it.stateListener = stateListener
                it.messageListener = messageListener
                it.connect()
            }
        }
    }

    fun attachActivity(activity: FragmentActivity) {

        this.activity = activity
        Log.wtf("Inbox", "Platform=${platform.name}")
    }

    /**
     * At most one dialog tagged "Inbox" is kept: while one is shown, a flash message is dropped
     * and a blocking one only sets forceReload.
     */
    fun showInboxFragment(url: String, isBlocking: Boolean) {

        val d = activity?.supportFragmentManager?.findFragmentByTag("Inbox")
        if (d is PayDialog) {
            if (isBlocking) {
                d.forceReload = true
            }
            return
        }

        try {
            activity?.let { a ->

                PayDialog.newInstance(url, true, isBlocking).also { f ->

                    f.callback = EmptyAction.instance
                    f.isCancelable = false
                    a.supportFragmentManager?.beginTransaction()?.apply {

                        add(f, "Inbox")
                        // The add goes ahead even after the activity has saved its state.
                        commitAllowingStateLoss()
                    }
                    // Runs the add now, so a message arriving next finds this dialog by its tag.
                    a.supportFragmentManager.executePendingTransactions()
                }
            }
        } catch (e: IllegalStateException) {

        }
    }
}
