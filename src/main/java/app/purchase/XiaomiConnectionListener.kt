/*
 * Setup listener for the Xiaomi billing client. An OK setup stays silent; any other code goes to
 * pay.onErrorProcess with the store's code, and the debug message becomes the exception text.
 */
package app.purchase

import com.xiaomi.billingclient.api.BillingClient
import com.xiaomi.billingclient.api.BillingClientStateListener
import com.xiaomi.billingclient.api.BillingResult
import exception.BillingException
import tortafen.octomobsdk.features.billing.Pay

/**
 * A Xiaomi billing setup failure is reported as a pay error.
 */
class XiaomiConnectionListener(val pay: Pay) : BillingClientStateListener {

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            pay.onErrorProcess(billingResult.responseCode, BillingException(billingResult.debugMessage))
        }
    }
}
