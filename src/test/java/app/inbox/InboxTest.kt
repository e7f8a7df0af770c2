/*
 * Drives the inbox through InboxSocketServer. After sign-in the client sends one clean-start
 * message, and the server pushes JSON carrying a numeric type and a payload URL. Types 1 and 2
 * with a URL open an "Inbox" PayDialog, which loads that URL with the session key appended as
 * token. Types 0 and 3, and messages without a URL, open nothing. A dropped socket followed by
 * fetchGameData reconnects with isCleanStart false, and a socket that closes before the main
 * looper runs sends nothing further.
 */
package app.inbox

import android.view.View
import android.webkit.WebView
import app.menu.idle
import com.tortafen.inbox.ws.InboxSocket
import dialog.PayDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.InboxSocketServer
import tortafen.octomobsdk.R
import tortafen.octomobsdk.SdkTest
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefSession

class InboxTest : SdkTest() {

    /**
     * received holds what the server got from the client, in arrival order.
     */
    private val received get() = InboxSocketServer.received

    private fun page() = activity.supportFragmentManager.findFragmentByTag("Inbox") as PayDialog?

    /** The URLs of the "Inbox" dialogs shown. */
    private fun pages() = activity.supportFragmentManager.fragments.filter { it.tag == "Inbox" }
        .map { shadowOf(it.requireView().findViewById<WebView>(R.id.wv)).lastLoadedUrl }

    /**
     * A null url is written as the JSON literal null, because the template prints null when the
     * let yields null.
     */
    private fun push(type: Int, url: String?) =
        InboxSocketServer.push("""{"type":$type,"payload":{"url":${url?.let { "\"$it\"" }},"type":$type}}""")

    private fun connected() {
        registerAndSignIn()
        waitUntil { received.isNotEmpty() }
    }

    @Test
    fun aFlashMessageOpensTheInboxPageAndNewGameDataReconnects() {
        connected()
        assertEquals(listOf("""{"isCleanStart" : true}"""), received)
        push(1, "https://core.localhost/inbox?m=1")
        push(2, "https://core.localhost/inbox?m=2")
        // Type 1 then type 2 leave a single dialog on the first URL, with forceReload set and the
        // dialog not cancelable.
        waitUntil { page()?.forceReload == true }
        assertFalse(page()!!.isCancelable)
        assertEquals(listOf("https://core.localhost/inbox?m=1&token=${PrefSession.sessionKeyPref}"), pages())
        InboxSocketServer.disconnectAll()
        val inbox = TortaFen.instance.inbox
        // Waiting for CLOSED before fetchGameData makes sure the second message comes from a new
        // connection opened by the game-data fetch.
        waitUntil { inbox.inboxSocket?.currentState == InboxSocket.State.CLOSED }
        TortaFen.instance.auth.fetchGameData()
        waitUntil { received.size == 2 }
        assertEquals("""{"isCleanStart" : false}""", received[1])
    }

    @Test
    fun silentSystemAndUrlLessMessagesOpenNothing() {
        connected()
        push(0, "https://core.localhost/inbox?m=0")
        push(3, "https://core.localhost/inbox?m=3")
        push(1, null)
        push(2, "https://core.localhost/inbox?m=2")
        waitUntil { page() != null }
        // idle() lets any work posted for the earlier pushes run, so the single-page check covers
        // all four messages.
        idle()
        assertEquals(listOf("https://core.localhost/inbox?m=2&token=${PrefSession.sessionKeyPref}"), pages())
        assertEquals(View.GONE, page()!!.requireView().findViewById<View>(R.id.btClose).visibility)
    }

    @Test
    fun aSocketClosedBeforeTheUiThreadRunsSendsNothing() {
        connected()
        // A second InboxManager attached to the same activity opens its own socket. Its state is
        // polled with plain sleeps, without running the main looper, so nothing it posts to the UI
        // thread can run before the close.
        val socket = InboxManager().apply { attachActivity(activity) }.inboxSocket!!
        fun poll(done: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            while (!done()) check(System.currentTimeMillis() < end).also { Thread.sleep(10) }
        }
        poll { socket.currentState == InboxSocket.State.CONNECTED }
        InboxSocketServer.disconnectAll()
        poll { socket.currentState == InboxSocket.State.CLOSED }
        // The looper runs only after CLOSED. received still holds just the first clean-start, so
        // the posted send did nothing on the closed socket.
        idle()
        assertEquals(1, received.size)
    }
}
