/*
 * Checks the three ways support opens. When supportUrl is set, the menu's support button starts an
 * intent for that URL. Without it, the button starts RequestActivity with a subject made of the
 * app label, the user ID and the server, and with the tags "android" and the game bundle.
 * showSupportMenu starts RequestListActivity, and a TortaFenWebView's client does the same, but
 * only for an unhandled Enter key-up.
 */
package app.util

import android.view.KeyEvent
import app.menu.click
import app.menu.idle
import app.menu.ready
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import tortafen.octomobsdk.R
import tortafen.octomobsdk.SdkTest
import tortafen.octomobsdk.TortaFenWebView
import tortafen.octomobsdk.shared.PrefGame
import zendesk.support.request.RequestActivity
import zendesk.support.requestlist.RequestListActivity

class SupportTest : SdkTest() {

    /**
     * nextStartedActivity takes the intent off Robolectric's queue, so each call sees the next
     * start, or null when none is left.
     */
    private fun next() = shadowOf(activity).nextStartedActivity

    @Test
    fun supportOpensItsUrlOrZendeskFromTheMenuTheGameAndTheEnterKey() {
        val sdk = ready()
        val url = PrefGame.supportUrl!!
        click(R.id.btSupport)
        assertEquals(url, next().dataString)
        PrefGame.supportUrl = null
        click(R.id.btSupport)
        val form = next()
        assertEquals(RequestActivity::class.java.name, form.component!!.className)
        val label = activity.applicationInfo.loadLabel(activity.packageManager)
        // "server-1" is the server ID stored by sign-in, which GameDataSyncTest also checks.
        assertEquals("$label - ${sdk.userID} - server-1", form.getStringExtra("subject"))
        assertArrayEquals(arrayOf("android", PrefGame.gameBundle), form.getStringArrayExtra("tags"))
        sdk.showSupportMenu()
        assertEquals(RequestListActivity::class.java.name, next().component!!.className)
        val web = TortaFenWebView(activity)
        val client = shadowOf(web).webViewClient
        client.onUnhandledKeyEvent(web, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        client.onUnhandledKeyEvent(web, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE))
        idle()
        // Neither Enter key-down nor Space key-up started anything.
        assertNull(next())
        client.onUnhandledKeyEvent(web, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        assertEquals(RequestListActivity::class.java.name, next().component!!.className)
    }
}
