/*
 * Starts a purchase for one pack. It asks the server to open a billing transaction, then routes
 * the returned order id by publish type. For Google builds it first shows a web payment dialog
 * when the current language has a payment page configured, and queries the SKU on Google Play only
 * after that dialog calls back; otherwise it queries straight away. Xiaomi and other stores get
 * the order id directly. The handler is a function of ApiService, so callers run it by passing a
 * service instance, and every server reply closes the pay fragment with false and sends an
 * analytics event.
 */
package app.purchase

import dialog.PayDialog
import network.ApiService
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefSupport
import tortafen.octomobsdk.shared.PrefUser
import tortafen.octomobsdk.shared.PublishType
import pay.PayFragment
import app.format.PayCallbackAction
import app.format.PayStopOnCancel
import app.format.StopPaymentAction
import app.billing.BillingTransactionRequest
import common.callBack
import java.text.NumberFormat
import java.util.Locale

internal class SkuQueryHandler(
    val pay: Pay,
    val packId: Int,
    val sessionId: String,
    val sku: String,
    val type: String,
    val payFragment: PayFragment?
) : (ApiService) -> Unit {

    override fun invoke(apiService: ApiService) {
        // The flag is set before the network call. The error branch calls stopProcess, and
        // SkuQueryCoroutine and BillingStateListener set the flag back to false on billing
        // failures.
        pay.isProcessTransaction = true

        val billingTransactionRequest = BillingTransactionRequest(
            packId,
            PrefGame.instance.publishType == PublishType.STANDALONE
        )
        val request = apiService.billingTransaction(
            billingTransactionRequest,
            sessionId
        )

        request.callBack(
            { r ->
                val orderId = r.id
                // With a null id no purchase starts and the fragment is not closed, yet the
                // success analytics event below is still sent.
                if (orderId != null) {
                    if (PrefGame.instance.publishType == PublishType.GOOGLE) {
                        val supportList = PrefSupport.instance.supportList
                        val supportEntry =
                            supportList.firstOrNull { it.startsWith(PrefGame.instance.currentLang, true) }
                        val paymentUrl = supportEntry?.split("|")?.last()
                        // No matching entry, or a blank last segment, skips the dialog and queries
                        // the SKU directly.
                        if (!paymentUrl.isNullOrBlank()) {
                            val fullPaymentUrl =
                                paymentUrl + "?orderId=${orderId}&user_id=" + PrefUser.instance.userId +
                                        "&bundle=" + PrefGame.instance.gameBundle +
                                        "&locale=" + PrefGame.instance.currentLang +
                                        "&auth=" + PrefSession.instance.authToken +
                                        "&auth=" + PrefSession.instance.authToken +
                                        "&platform=" + PrefGame.instance.publishType.name +
                                        "&sdk_v=1.7.0" +
                                        "&currency=" + NumberFormat.getCurrencyInstance(Locale.getDefault()).currency?.currencyCode

                            // The status argument is not read: whenever the dialog invokes this
                            // callback, the Play purchase for this order starts.
                            val successCallback = { status: Boolean ->
                                Pay.querySkuDetails(
                                    pay,
                                    sku,
                                    orderId
                                )
                            }

                            try {
                                val fragment =
                                    PayDialog.newInstance(
                                        fullPaymentUrl,
                                        PrefSupport.instance.useWebPayment,
                                        false
                                    )
                                fragment.apply {
                                    PayStopOnCancel(this)
                                    callbackAction = PayCallbackAction(successCallback, this)
                                    stopAction = StopPaymentAction.instance
                                }
                                // Back presses and outside taps cannot dismiss the dialog, so it
                                // ends only through its own callback or stop actions.
                                fragment.isCancelable = false
                                // Without an activity the safe-call chain does nothing, so neither
                                // the dialog nor the Play purchase follows.
                                val fm = pay.activity?.supportFragmentManager
                                val ft = fm?.beginTransaction()
                                ft?.add(fragment, "PrePay")
                                // Unlike commit, this does not throw when the activity has already
                                // saved its state.
                                ft?.commitAllowingStateLoss()
                            } catch (e: IllegalStateException) {
                                // The dialog could not be shown; nothing else is done
                            }
                        } else {
                            Pay.querySkuDetails(pay, sku, orderId)
                        }
                    } else if (PrefGame.instance.publishType == PublishType.HUAWEI) {
                        // Huawei builds only record the transaction id here.
                        pay.currentTransactionId = orderId
                        val developerPayload = orderId.toString()
                    } else if (PrefGame.instance.publishType == PublishType.XIAOMI) {
                        pay.currentTransactionId = orderId
                        // The order id is passed as text.
                        XiaomiBillingHolder.launchPurchase(pay, sku, orderId.toString())
                    } else {
                        pay.currentTransactionId = orderId
                        // Stores with no dedicated branch record the id and go straight to
                        // completePurchase, with null as the second argument.
                        pay.completePurchase(sku, null)
                    }
                    // This runs as soon as the branch has started, so for Google builds it runs
                    // before the dialog or Play flow has finished.
                    payFragment?.onPaymentFinished(false)
                }
                sendAnalyticEvent(
                    "billing_init_transaction_ok",
                    mapOf(
                        "sku" to sku,
                        "packId" to packId,
                        "type" to type,
                        "sessionId" to sessionId
                    )
                )
            },
            { e ->
                pay.stopProcess()
                // The error path also closes the fragment with false, so callers see the same
                // signal for failure as for a started purchase.
                payFragment?.onPaymentFinished(false)
                sendAnalyticEvent(
                    "billing_init_transaction_error",
                    mapOf(
                        "error" to "${e.code} - ${e.message}",
                        "sku" to sku,
                        "packId" to packId,
                        "type" to type,
                        "sessionId" to sessionId
                    )
                )
            }
        )

    }
}
