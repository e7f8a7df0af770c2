/*
 * Asks the billing client for details of the SKUs in paramsBuilder and launches a purchase flow
 * for each one returned, tagging every flow with the SKU and the server order id. Each flow result
 * goes to callback, and each launch is also reported to analytics with a whole-unit price. run
 * needs Pay's billing client to exist. When the client is null, run returns null, and nothing is
 * queried or called back.
 */
package app.purchase

import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.devtodev.core.DevToDev
import exception.BillingException
import tortafen.octomobsdk.features.billing.Pay

class SkuQueryCoroutine(
    val pay: Pay,
    val paramsBuilder: SkuDetailsParams.Builder,
    val sku: String,
    val orderId: Long,
    private val callback: ((BillingResult?) -> Unit)?
) {
    fun run(): Unit? {
        return pay.billingClient?.querySkuDetailsAsync(
            paramsBuilder.build(),
            object : SkuDetailsResponseListener {
                override fun onSkuDetailsResponse(
                    billingResult: BillingResult,
                    skuDetailsList: MutableList<SkuDetails>?
                ) {
                    // A non-OK response is logged and clears the transaction flag, but handling
                    // does not stop: any list that came back is still processed below.
                    if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                        Log.e("GameSdk.Pay", billingResult.debugMessage)
                        pay.isProcessTransaction = false
                    }
                    // Only an empty list is reported as 404. A null list reports nothing and
                    // launches nothing.
                    if (skuDetailsList?.isEmpty() == true) {
                        pay.onErrorProcess(
                            404,
                            BillingException("Cannot find any of sku on Google Play")
                        )
                    }
                    // Each returned SKU gets its own flow, callback and analytics report. Integer
                    // division of priceAmountMicros drops the fraction, e.g. 4_990_000 micros is
                    // reported as 4.
                    skuDetailsList?.forEach {
                        Log.d("GameSdk.Pay", "Purchasing sku $sku")

                        val billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(it)
                            .setObfuscatedAccountId("$sku:$orderId")
                            .setObfuscatedProfileId("$sku:$orderId")
                            .build()
                        val flowResult =
                            pay.billingClient?.launchBillingFlow(pay.activity, billingFlowParams)
                        // flowResult is null if the billing client was cleared in the meantime,
                        // and callback still receives it.
                        callback?.invoke(flowResult)
                        // The price text carries a currency sign, so the whole amount is taken from the micros
                        DevToDev.inAppPurchase(
                            it.sku,
                            it.type,
                            1,
                            (it.priceAmountMicros / 1_000_000).toInt(),
                            it.priceCurrencyCode
                        )
                    }
                }
            })
    }
}
