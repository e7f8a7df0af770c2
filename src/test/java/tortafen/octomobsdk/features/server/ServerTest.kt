package tortafen.octomobsdk.features.server

import android.app.AlertDialog
import android.net.Uri
import android.webkit.WebResourceRequest
import app.menu.dialog
import app.menu.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.StandIn
import tortafen.octomobsdk.JavaScriptInterface
import tortafen.octomobsdk.R
import tortafen.octomobsdk.SdkTest
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.ui.server.ServerWebView
import java.net.URL

class ServerTest : SdkTest() {

    private fun open(before: () -> Unit = {}): ServerWebView {
        // before runs after sign-in but ahead of changeServer, so a test can alter the session,
        // such as dropping the token, before the dialog reads it.
        registerAndSignIn().also { before() }.server.changeServer()
        idle()
        return dialog("Server")!!.requireView().findViewById(R.id.wv)
    }

    /** Taps the page's link to server [id] [times] times in a row. */
    private fun ServerWebView.choose(id: Int, times: Int = 1) {
        val link = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("tortafen://server/$id")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // Goes through the shadow's client so the SDK's own link handling runs; a repeated call
        // models a double tap on the same link.
        repeat(times) { shadowOf(this).webViewClient.shouldOverrideUrlLoading(this, link) }
        idle()
    }

    @Test
    fun choosingServerTwoMovesTheSessionAndTellsTheGame() {
        val web = open()
        assertTrue(URL(shadowOf(web).lastLoadedUrl).readText().contains("\"tortafen://server/2\""))
        web.choose(2, times = 2)
        waitUntil { "server server-2" in events }
        // Gives a duplicate request from the second tap time to show up before the count below.
        Thread.sleep(200)
        assertEquals(1, StandIn.calls.count { it.endsWith("/server?bundle=${PrefGame.gameBundle}") })
        assertEquals("server-2", TortaFen.instance.serverID)
        assertNull(dialog("Server"))
    }

    @Test
    fun anUnknownServerEndsInTheErrorCallbackAndMessage() {
        open().choose(9)
        waitUntil { "serverError Unknown server" in events }
        idle()
        val shown = dialog("Inform")!!.dialog as AlertDialog
        assertEquals("Unknown server", shadowOf(shown).message)
    }

    @Test
    fun withoutAnAccessTokenTheDialogLoadsNothingAndThePageMayCloseIt() {
        val web = open { PrefSession.token = null }
        assertNull(shadowOf(web).lastLoadedUrl)
        web.choose(2)
        assertFalse(StandIn.calls.any { "/server" in it })
        assertNotNull(dialog("Server"))
        (shadowOf(web).getJavascriptInterface("JSInterface") as JavaScriptInterface).close()
        idle()
        assertNull(dialog("Server"))
    }
}
