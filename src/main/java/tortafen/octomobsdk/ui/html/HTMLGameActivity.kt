/*
 * Activity whose only content is the web view from dialog_html, loaded once in onCreate.
 */
package tortafen.octomobsdk.ui.html

import android.app.Activity
import android.os.Bundle
import app.html.HtmlPageFinishedClient
import app.html.HtmlProgressClient
import tortafen.octomobsdk.R
import tortafen.octomobsdk.TortaFenWebView
import tortafen.octomobsdk.shared.PrefGame

/**
 * The HTML game as an activity: the URL of the intent extra EXTRA_URL, else the stored game URL.
 */
class HTMLGameActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_html)
        val wv = findViewById<TortaFenWebView>(R.id.wv)
        wv.webViewClient = HtmlPageFinishedClient(this)
        // Both clients are set before the load so that they see the first page. If neither the
        // extra nor PrefGame.htmlGameUrl2 is set, nothing is loaded.
        wv.webChromeClient = HtmlProgressClient(this)
        (intent.getStringExtra(EXTRA_URL) ?: PrefGame.htmlGameUrl2)?.let { wv.loadUrl(it) }
    }

    companion object {
        const val EXTRA_URL = "url"
    }
}
