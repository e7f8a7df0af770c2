/*
 * Continues login after game data arrives: it clears the fetching flag, saves the data and reports
 * success. It then fetches the user's packs and, when billing is available, queries their SKU
 * details.
 */
package auth

import app.purchase.BillingCoroutine
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetailsParams
import com.google.gson.Gson
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.network.response.billing.Pack
import tortafen.octomobsdk.network.response.gamedata.GameDataResponse
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import common.callBack
import network.ApiService

class GameDataSync(
    private val callback: TortaFen.TortaFenCallBack?,
    private val onComplete: ((Boolean) -> Unit)?,
    private val api: ApiService
) {

    fun run(response: GameDataResponse) {
        // Cleared before saving, so another game-data fetch can start even if applyToPrefs throws.
        Auth.isFetchingGameData = false
        response.applyToPrefs(callback)
        // onComplete gets true before the packs request is made, so callers don't wait for packs.
        onComplete?.invoke(true)
        val session = PrefSession.instance
        api.fetchPacks(session.userId, session.accessToken).callBack(
            { PacksSync().run(it) }
        )
    }

    class PacksSync {

        fun run(packs: MutableList<Pack>) {
            val gameStorage = PrefGame.instance
            // The raw pack list is saved even when billing is unavailable.
            gameStorage.payablePacks = Gson().toJson(packs)
            val pay = TortaFen.instance.pay
            if (pay.checkBilling()) {
                val payablePacks = gameStorage.payablePacks2
                // A null or blank stored list skips the SKU query. For packs with skus a and b,
                // skuList becomes [a, b] and is queried as in-app products.
                if (!payablePacks.isNullOrBlank()) {
                    val packList = Gson().fromJson(payablePacks, Array<Pack>::class.java).toList()
                    val builder = SkuDetailsParams.newBuilder()
                    val skuList = ArrayList<String>()
                    packList.forEach { skuList.add(it.sku()) }
                    builder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
                    GlobalScope.async(block = BillingCoroutine(pay, builder, packList))
                }
            }
        }
    }
}
