/*
 * CookieManager is one per process, so this turns on cookies for every WebView in the app, not
 * just the one passed in.
 */
package util

import android.webkit.CookieManager
import android.webkit.WebView

/**
 * Last step of an SDK web view's configuration: the pages keep their session in cookies.
 */
fun setup(webView: WebView) {
    CookieManager.getInstance().setAcceptCookie(true)
}
