/*
 * Opens URLs in an external activity and shows dialog fragments under fixed tags ("Pay",
 * "Actions", "Inform"). dismissAll also closes "Auth" and "Server". showPay and showActions call
 * dismissAll first, so earlier dialogs close before the new one appears. Every show path commits
 * with commitAllowingStateLoss and swallows IllegalStateException, so a show request made in an
 * invalid state is silently dropped.
 */
package app.format

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.auth.LoginDialog
import app.menu.ActionsDialogFragment
import app.ui.DialogButtons
import app.ui.InfoDialog
import tortafen.octomobsdk.network.request.billing.BillingTransitData
import pay.PayFragment
import ui.ServerDialogFragment

fun Fragment.openUrlFromFragment(url: String): Boolean? {

    // Returns null rather than false when the fragment has no context, so callers can tell a
    // detached fragment from a failed launch.
    val context = this.context ?: return null
    return context.openUrl(url)
}

fun Context.openUrl(url: String): Boolean {
    var result = false
    try {
        val openURL = Intent(Intent.ACTION_VIEW)
        openURL.data = Uri.parse(url)
        // NEW_TASK is needed when this context is not an activity, for example the application
        // context.
        openURL.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(openURL)
        result = true
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
    }
    // The result is false only when no activity can handle the URI.
    return result
}

fun FragmentActivity.showPay(
    billingData: BillingTransitData?,
    sku: String?,
    onClosed: (() -> Unit)?,
    onPurchase: ((String, Int, String, String) -> Unit)
) {

    // closing an open Pay dialog must not stop the process that opens the new one
    (supportFragmentManager.findFragmentByTag("Pay") as? PayFragment)?.onClosed = null
    dismissAll()
    try {
        val dialog = PayFragment()
        dialog.onPurchase = onPurchase
        dialog.billingData = billingData
        dialog.payload = sku
        // The fragment always receives a non-null lambda, even when the caller passed a null
        // onClosed.
        dialog.onClosed = {
            onClosed?.invoke()
        }
        supportFragmentManager
            .beginTransaction()
            .add(dialog, "Pay")
            .commitAllowingStateLoss()
    } catch (e: IllegalStateException) {
    }
}

fun showActions(activity: FragmentActivity) {

    // Check if dialog is already showing
    val fragment = activity.supportFragmentManager?.findFragmentByTag("Actions")
    // A second request while "Actions" is attached is logged and ignored, so a duplicate dialog is
    // never created.
    if (fragment is ActionsDialogFragment) {
        Log.e("TortaFen.Auth", "Actions dialog is already showing.")
        return
    }
    activity.dismissAll()
    try {
        activity.supportFragmentManager?.beginTransaction()
            ?.add(ActionsDialogFragment(), "Actions")
            ?.commitAllowingStateLoss()
    } catch (e: IllegalStateException) {
    }
}

fun showError(activity: FragmentActivity?, error: Throwable) {
    try {
        val dialog = InfoDialog.create("", error.localizedMessage ?: "", DialogButtons.OK)
        // Both buttons use the shared callback instances, not new objects.
        dialog.onPositive = ErrorOkCallback.instance
        dialog.onNegative = ErrorDismissCallback.instance

        activity?.supportFragmentManager?.beginTransaction()?.add(dialog, "Inform")?.commitAllowingStateLoss()
    } catch (e: IllegalStateException) {
    }
}

/**
 * Each tag is closed only when its fragment has the expected type; tags that are absent are
 * skipped.
 */
fun FragmentActivity.dismissAll() {
    (supportFragmentManager?.findFragmentByTag("Auth") as? LoginDialog)?.closeDialog()

    (supportFragmentManager?.findFragmentByTag("Pay") as? PayFragment)?.closeDialog()

    (supportFragmentManager?.findFragmentByTag("Server") as? ServerDialogFragment)?.closeDialog()

    (supportFragmentManager?.findFragmentByTag("Actions") as? ActionsDialogFragment)?.closeDialog()

    (supportFragmentManager?.findFragmentByTag("Inform") as? InfoDialog)?.closeDialog()
}
