/*
 * Full-screen dialog around a TortaFenWebView. loadURL keeps the URL and loads it at once if the
 * view exists. onViewCreated installs the clients that report to callback, then loads the kept
 * URL. When no URL was given it loads PrefGame.htmlGameUrl2 instead, and it loads nothing when
 * both are null.
 */
package app.html

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import base.BaseDialogFragment
import tortafen.octomobsdk.R
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.TortaFenWebView
import tortafen.octomobsdk.shared.PrefGame

/**
 * Full-screen HTML game. callback hears progress and page finished (read by the Java clients as
 * owner.callback).
 */
class HtmlDialogFragment : BaseDialogFragment() {

    /**
     * JvmField gives Java callers a plain field instead of a getter and setter.
     */
    @JvmField
    var callback: TortaFen.TortaFenHTMLCallBack? = null

    /** The URL given before the view exists; loaded in onViewCreated. */
    private var url: String? = null

    fun loadURL(url: String) {
        this.url = url
        // Before onViewCreated the view is null, so only url is kept.
        view?.findViewById<TortaFenWebView>(R.id.wv)?.loadUrl(url)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenBaseDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_html, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val wv = view.findViewById<TortaFenWebView>(R.id.wv)
        wv.webViewClient = CallbackPageFinishedClient(this)
        wv.webChromeClient = CallbackProgressClient(this)
        (url ?: PrefGame.htmlGameUrl2)?.let { wv.loadUrl(it) }
    }
}
