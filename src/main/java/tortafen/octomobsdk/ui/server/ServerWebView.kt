/*
 * Loads the server list with the stored token and routes page links. handleUrl, which overrides
 * SdkWebView's, passes the numeric id after SERVER_LINK to the listener and loads any other URL in
 * this same view. setParent only sets SdkWebView's jsParent.
 */
package tortafen.octomobsdk.ui.server

import android.content.Context
import android.util.AttributeSet
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefSession
import webview.SdkWebView

/**
 * The server list page. A choice is a link tortafen://server/<id>; its id goes to the listener
 * set by setOnServerSelected.
 */
class ServerWebView : SdkWebView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(context, attrs, defStyle, defStyleRes)

    /**
     * Null until setOnServerSelected runs; a choice made before then is dropped.
     */
    private var onServerSelected: ((Int) -> Unit)? = null

    fun setParent(parent: Any?) {
        jsParent = parent
    }

    fun loadServers() {
        // The token is read when this runs, so it must already be stored.
        loadUrl("https://core.${TortaFen.instance.baseUrl}/v1/servers?access_token=${PrefSession.accessToken}")
    }

    fun setOnServerSelected(listener: (Int) -> Unit) {
        onServerSelected = listener
    }

    override fun handleUrl(url: String) {
        if (url.startsWith(SERVER_LINK)) {
            // toIntOrNull skips ids that are not numbers or that overflow Int: a link ending in 12
            // calls the listener with 12, while one ending in 12a does nothing.
            url.removePrefix(SERVER_LINK).toIntOrNull()?.let { onServerSelected?.invoke(it) }
        } else {
            loadUrl(url)
        }
    }

    companion object {
        private const val SERVER_LINK = "tortafen://server/"
    }
}
