/*
 * A full-screen dialog fragment that shows a URL, either in its own web view or by handing the URL
 * to the browser. The URL and two flags travel in the fragment arguments that newInstance builds,
 * and onViewCreated reads them back. The caller sets the action properties after creating the
 * dialog. JavaScriptInterface reaches callbackAction and stopAction through the web view's parent,
 * and onDismiss always runs callback, whichever way the dialog closed.
 */
package dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import app.format.openUrl
import base.BaseDialogFragment
import tortafen.octomobsdk.R
import tortafen.octomobsdk.TortaFenWebView
import util.hide
import util.setGone

/**
 * The SDK's web page dialog (payment page, inbox page). The page calls back through
 * JavaScriptInterface: paymentFinished runs callbackAction, close runs stopAction and closes.
 */
class PayDialog : BaseDialogFragment() {

    /**
     * callbackAction is run on paymentFinished. stopAction is run before the dialog closes,
     * whether the close comes from the close button or from the page. Either one may be null, and
     * then nothing runs.
     */
    var callbackAction: (() -> Unit)? = null
    var stopAction: (() -> Unit)? = null

    /** Run when the dialog is dismissed. */
    var callback: (() -> Unit)? = null

    /** Setting it true while the page shows reloads the page. */
    var forceReload: Boolean = false
        set(value) {
            field = value
            // Nothing reloads when the value is false or the view does not exist yet. The stored
            // true stays set, so setting true again reloads again.
            if (value) view?.findViewById<TortaFenWebView>(R.id.wv)?.reload()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenBaseDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_web, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        val url = args.getString(ARG_URL).orEmpty()
        val pb = view.findViewById<ProgressBar>(R.id.pb)
        val wv = view.findViewById<TortaFenWebView>(R.id.wv)
        // A blocking page closes only through the page itself.
        view.findViewById<View>(R.id.btClose).apply {
            // setGone takes the blocking flag, so the button is hidden exactly when isBlocking was
            // true.
            setGone(args.getBoolean(ARG_BLOCKING))
            setOnClickListener {
                stopAction?.invoke()
                closeDialog()
            }
        }
        // reInit registers the JavaScript interface again, now with this dialog as its parent.
        wv.parent = this
        wv.reInit()
        wv.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // Only the final progress value hides the bar. Intermediate values leave it
                // showing.
                if (newProgress == 100) pb.hide()
            }
        }
        // ARG_IN_WEB_VIEW comes from newInstance's flag. A missing argument reads as false, which
        // means the browser path.
        if (args.getBoolean(ARG_IN_WEB_VIEW)) {
            wv.loadUrl(url)
        } else {
            // Opened in the browser; the dialog stays until the page reports back or is closed.
            pb.hide()
            requireContext().openUrl(url)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This runs on every dismissal, including closes from the button and from
        // JavaScriptInterface.close.
        callback?.invoke()
    }

    companion object {
        private const val ARG_URL = "url"
        private const val ARG_IN_WEB_VIEW = "inWebView"
        private const val ARG_BLOCKING = "isBlocking"

        /**
         * flag: open the page in the dialog's web view (otherwise in the browser); isBlocking:
         * no close button.
         */
        fun newInstance(url: String, flag: Boolean, isBlocking: Boolean): PayDialog =
            PayDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_URL, url)
                    putBoolean(ARG_IN_WEB_VIEW, flag)
                    putBoolean(ARG_BLOCKING, isBlocking)
                }
            }
    }
}
