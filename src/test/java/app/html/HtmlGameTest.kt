/*
 * Checks that game data carrying an HTML source makes the SDK show a dialog tagged "HTML" that
 * loads the source in its WebView. The WebView's progress and page-finished events are passed on
 * to the host's TortaFenHTMLCallBack. A later game-data fetch with a new source reloads that same
 * dialog rather than adding one, while a restart followed by register replaces it with exactly one
 * new dialog. A second test builds HTMLGameActivity directly and checks that it loads the URL from
 * its intent extra.
 */
package app.html

import android.content.Intent
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.StandIn
import tortafen.octomobsdk.R
import tortafen.octomobsdk.SdkTest
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.restart
import tortafen.octomobsdk.ui.html.HTMLGameActivity

class HtmlGameTest : SdkTest() {
    private val game = "https://core.localhost/game/index.html"
    private fun dialog() = activity.supportFragmentManager.findFragmentByTag("HTML") as HtmlDialogFragment
    private fun web() = dialog().requireView().findViewById<WebView>(R.id.wv)

    @Test
    fun gameDataWithSrcOpensTheGameAndNewSrcReloadsIt() {
        val heard = mutableListOf<String>()
        // htmlSrc is set before sdk() so the first sign-in's game data already carries the source.
        StandIn.htmlSrc = game
        val sdk = sdk()
        sdk.tortaFenHTMLCallBack = object : TortaFen.TortaFenHTMLCallBack {
            override fun onPageFinished(url: String) { heard += "finished $url" }
            override fun onProgressChanged(newProgress: Int) { heard += "progress $newProgress" }
        }
        sdk.register(activity, callBack)
        waitUntil { events.any { it.startsWith("auth") } }
        val first = dialog()
        val wv = web()
        assertEquals(game, shadowOf(wv).lastLoadedUrl)
        shadowOf(wv).webChromeClient.onProgressChanged(wv, 40)
        shadowOf(wv).webChromeClient.onProgressChanged(wv, 100)
        shadowOf(wv).webViewClient.onPageFinished(wv, game)
        // Both progress values must arrive in order, followed by two finished entries for the game
        // URL; the count of two is part of the check.
        assertEquals(listOf("progress 40", "progress 100", "finished $game", "finished $game"), heard)

        StandIn.htmlSrc = "$game?level=2"
        sdk.auth.fetchGameData()
        waitUntil { shadowOf(web()).lastLoadedUrl == "$game?level=2" }
        // assertSame proves the new source reloaded the existing dialog instance instead of
        // creating another.
        assertSame(first, dialog())

        restart().register(activity, callBack)
        waitUntil { dialog() !== first }
        // Filtering every fragment by tag proves the old dialog was removed and not left beside
        // the new one.
        assertEquals(listOf(dialog()), activity.supportFragmentManager.fragments.filter { it.tag == "HTML" })
    }

    @Test
    fun activityShowsTheGivenUrl() {
        val html = Robolectric.buildActivity(HTMLGameActivity::class.java, Intent().putExtra(HTMLGameActivity.EXTRA_URL, game)).setup().get()
        assertEquals(game, shadowOf(html.findViewById<WebView>(R.id.wv)).lastLoadedUrl)
    }
}
