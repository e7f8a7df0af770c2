/*
 * Builds a WebView with a themed context and a JSInterface bridge whose parent object can be
 * swapped later. It enables JavaScript, DOM storage and popup windows, and disables zoom. All
 * navigation is routed to handleUrl instead of being loaded by the view, with a one-second guard
 * against the same URL arriving twice in a row. configure runs inside the base constructor, before
 * a subclass's own property initialisers, so an override of it cannot rely on subclass fields.
 */
package webview

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import tortafen.octomobsdk.JavaScriptInterface
import util.setup
import java.util.Date

/**
 * Basic WebView.
 */
@SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
open class SdkWebView : WebView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : this(context, attrs, defStyle, 0)

    /**
     * All constructors end here, and the context is wrapped by ContextThemer.themed before it
     * reaches WebView.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(
        ContextThemer.themed(
            context
        ), attrs, defStyle
    ) {
        configure()
    }

    open fun configure() {
        // jsParent is still null at this point, because its initialiser sets the field without the
        // setter. Assigning jsParent later registers a new bridge under the same name.
        addJavascriptInterface(JavaScriptInterface(jsParent), "JSInterface")
        clearSslPreferences()
        settings.domStorageEnabled = true
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = false
        settings.setSupportZoom(false)
        settings.builtInZoomControls = false
        settings.displayZoomControls = false
        settings.setSupportMultipleWindows(true)
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.javaScriptEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        settings.mediaPlaybackRequiresUserGesture = false

        isFocusable = true
        isFocusableInTouchMode = true
        webChromeClient = WebChromeClient()
        webViewClient =
            object : WebViewClient() {
                private var lastRequestTimes = emptyMap<String, Long>()

                override fun shouldInterceptRequest(
                    view: WebView,
                    request: WebResourceRequest
                ): WebResourceResponse? {
                    // This passes through to the default, so resources load normally.
                    return super.shouldInterceptRequest(view, request)
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest?
                ): Boolean {
                    val urlString = request?.url?.toString()
                    if (!urlString.isNullOrBlank()) {
                        // A URL requested again within a second is ignored
                        if (lastRequestTimes.containsKey(urlString)) {
                            // Returning true without calling handleUrl drops a repeat of the same
                            // URL within 1000 ms.
                            if (Date().time - lastRequestTimes[urlString]!! < 1000) return true
                        }
                    }
                    handleUrl(request?.url.toString())
                    // The map is replaced rather than extended, so only the latest URL is
                    // remembered. Visiting another URL in between lets a repeat through.
                    urlString?.let { lastRequestTimes = mapOf(it to Date().time) }

                    // Returning true stops the WebView from loading the URL itself, so a
                    // navigation happens only if handleUrl performs it.
                    return true
                }

                // The older string overload has no repeat guard.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    handleUrl(url)
                    return true
                }
            }
        setup(this)
    }

    /**
     * The method is empty by default, so the base view follows no links; subclasses decide what
     * each URL does.
     */
    open fun handleUrl(url: String) {
    }

    val TAG = "SdkWebView"
    /** Set after construction, so "JSInterface" is registered again with the new parent. */
    var jsParent: Any? = null
        set(value) {
            field = value
            addJavascriptInterface(JavaScriptInterface(value), "JSInterface")
        }

    /**
     * Reporting itself as a text editor lets the soft keyboard connect to the view, which input
     * fields in the page rely on.
     */
    override fun onCheckIsTextEditor(): Boolean {
        return true
    }
}
