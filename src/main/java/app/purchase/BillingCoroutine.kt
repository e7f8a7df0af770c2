/*
 * A suspend block that asks the Play billing client for the SKU details in paramsBuilder. On an OK
 * answer with details, it rewrites PrefGame.payablePacks as the JSON of packList with each store
 * price filled in. It returns before the answer comes, and it does nothing when pay has no billing
 * client.
 */
package app.purchase

import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetailsParams
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.network.response.billing.Pack
import tortafen.octomobsdk.shared.PrefGame

/**
 * Queries the packs' SKU details and stores the packs again with the store's price text, which
 * the pay dialog shows.
 */
class BillingCoroutine(
    val pay: Pay,
    private val paramsBuilder: SkuDetailsParams.Builder,
    private val packList: List<Pack>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        pay.billingClient?.querySkuDetailsAsync(paramsBuilder.build()) { billingResult, skuDetailsList ->
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                Log.e("TortaFen.Pay", billingResult.debugMessage)
            } else if (!skuDetailsList.isNullOrEmpty()) {
                val prices = skuDetailsList.associate { it.sku to it.price }
                // A pack that is missing from the answer keeps its old priceText.
                PrefGame.payablePacks = Gson().toJson(packList.map { it.copy(priceText = prices[it.sku()] ?: it.priceText) })
            }
        }
    }
}
