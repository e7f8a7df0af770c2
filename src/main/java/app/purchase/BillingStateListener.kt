/*
 * Reacts to billing-client connection events for a Pay instance. A disconnect is reported as an
 * error, and a new connection is attempted 15 seconds later. A successful setup fires onReady,
 * then stopProcess and restore in that order. A failed setup clears the transaction flag and
 * reports the response code.
 */
package app.purchase

import android.os.Handler
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import exception.BillingException
import tortafen.octomobsdk.features.billing.Pay

class BillingStateListener(val pay: Pay) : BillingClientStateListener {

    override fun onBillingServiceDisconnected() {
        pay.onErrorProcess(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, BillingException("onBillingServiceDisconnected"))
        // Handler() binds to the calling thread's Looper. createBillingConnection runs 15000 ms
        // after each disconnect, so repeated disconnects keep scheduling retries.
        Handler().postDelayed({ pay.createBillingConnection() }, 15000L)
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            pay.onReady?.invoke()
            // The billing client is ready. You can query purchases here.
            pay.stopProcess()
            pay.restore()
        } else {
            pay.isProcessTransaction = false
            pay.onErrorProcess(
                billingResult.responseCode,
                BillingException(billingResult.debugMessage)
            )
        }
    }
}
