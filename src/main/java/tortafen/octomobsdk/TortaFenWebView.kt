/*
 * Provides a WebView that configures itself when constructed. The setup adds a JavaScript bridge
 * named JSInterface, DOM storage, JavaScript-opened windows, no zoom, media playback without a
 * user gesture, and an EnterKeyWebViewClient. reInit applies the same setup again.
 */
package tortafen.octomobsdk

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView
import app.webview.EnterKeyWebViewClient
import webview.ContextThemer

class TortaFenWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : WebView(ContextThemer.themed(context), attrs, defStyle) {

    var parent: Any? = null
    val TAG = "TortaFenWebView"

    init {
        initWebView()
    }

    private fun initWebView() {
        // The bridge takes parent's value at the moment of the call. The property is still null
        // when init runs, so the setup in the constructor passes null. Calling reInit after
        // setting parent passes the new value.
        addJavascriptInterface(JavaScriptInterface(parent), "JSInterface")
        clearSslPreferences()
        val webSettings = settings
        webSettings.domStorageEnabled = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = false
        webSettings.setSupportZoom(false)
        webSettings.builtInZoomControls = false
        webSettings.displayZoomControls = false
        webSettings.setSupportMultipleWindows(true)
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.javaScriptEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This is set only on Lollipop and above, where the setting exists.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        webSettings.mediaPlaybackRequiresUserGesture = false
        // Page debugging is enabled only for debuggable builds. The switch covers the whole
        // process, so it affects every WebView in the app.
        setWebContentsDebuggingEnabled((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        isFocusable = true
        isFocusableInTouchMode = true
        webViewClient = EnterKeyWebViewClient()
    }

    fun reInit() {
        initWebView()
    }
}
