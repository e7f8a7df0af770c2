/*
 * A bridge object for web page scripts. Each method posts its work to the main looper, and it acts
 * only when the parent is one of the dialog types it checks.
 */
package tortafen.octomobsdk

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import base.BaseDialogFragment
import dialog.PayDialog

/**
 * Registered as "JSInterface" in the SDK's web views; parent is the dialog showing the page.
 * JavaScript calls arrive on a background thread, so each one runs on the main thread.
 */
class JavaScriptInterface(private val parent: Any?) {

    private val mainHandler = Handler(Looper.getMainLooper())

    /** The page asks to close: a pay dialog runs its stop action first. */
    @JavascriptInterface
    fun close() {
        // The stop action runs before the dialog closes. If parent is not a BaseDialogFragment,
        // nothing closes.
        mainHandler.post {
            (parent as? PayDialog)?.stopAction?.invoke()
            (parent as? BaseDialogFragment)?.closeDialog()
        }
    }

    /** The payment page reports the payment finished. */
    @JavascriptInterface
    fun paymentFinished() {
        // Any parent other than a PayDialog makes this a no-op.
        mainHandler.post {
            (parent as? PayDialog)?.callbackAction?.invoke()
        }
    }
}
