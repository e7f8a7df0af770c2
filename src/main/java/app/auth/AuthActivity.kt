/*
 * Runs the OAuth code exchange in a WebView. The page watcher waits for a page load that starts
 * with redirect_uri and compares that page's state with the state in the authorize URL. On a match
 * it posts the code and the other args to the token URL on an IO thread, and passes the answer
 * body to finishWith on the main thread. request holds that single post, so later redirects are
 * ignored and onDestroy can dispose of it.
 */
package app.auth

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import app.network.toSingle
import com.github.kittinunf.fuel.httpPost
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Shows the authorize page, catches the redirect with the code, posts the code to the token URL
 * and finishes with the answer. Back, a denied login, a wrong state or a failed post cancel.
 */
class AuthActivity : Activity() {

    /**
     * Non-null once the token post has started; onPageStarted returns early while it is set.
     */
    private var request: Disposable? = null

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val authorizeUrl = intent.getStringExtra(EXTRA_AUTHORIZE_URL)!!
        val tokenUrl = intent.getStringExtra(EXTRA_TOKEN_URL)!!
        // These are the form fields from AuthManager; their redirect_uri also decides which page
        // load counts as the redirect.
        val args = intent.getSerializableExtra(EXTRA_ARGS) as HashMap<String, String>
        // With no redirect_uri the prefix is empty, so the first page start counts as the
        // redirect.
        val redirectUri = args["redirect_uri"] ?: ""
        // state may be null; a redirect then passes only if it carries no state either.
        val state = Uri.parse(authorizeUrl).getQueryParameter("state")
        title = intent.getStringExtra(EXTRA_PROVIDER)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                if (request != null || !url.startsWith(redirectUri)) return
                // Stops the WebView from loading the redirect page itself.
                view.stopLoading()
                val uri = Uri.parse(url)
                val code = uri.getQueryParameter("code")
                if (code == null || uri.getQueryParameter("state") != state) {
                    finishWith(null)
                    return
                }
                // args plus code become the form fields, and code replaces any code key already in
                // args. A failed post, or a Result holding an error, gives finishWith null, which
                // cancels.
                request = tokenUrl.httpPost((args + ("code" to code)).toList())
                    .toSingle()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { result, _ -> finishWith(result?.component1()) }
            }
        }
        setContentView(webView)
        webView.loadUrl(authorizeUrl)
    }

    private fun finishWith(body: String?) {
        if (body == null) setResult(RESULT_CANCELED) else setResult(RESULT_OK, Intent().putExtra(AuthManager.EXTRA_RESULT, body))
        finish()
    }

    override fun onDestroy() {
        // Disposing stops a post that is still running, so finishWith is not called after the
        // activity has closed.
        request?.dispose()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_AUTHORIZE_URL = "authorize_url"
        const val EXTRA_TOKEN_URL = "token_url"
        const val EXTRA_ARGS = "args"
        const val EXTRA_PROVIDER = "provider"
    }
}
