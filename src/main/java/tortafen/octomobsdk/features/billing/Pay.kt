/*
 * Runs in-app payments for the SDK. pay checks SDK readiness, billing readiness and connectivity,
 * may first register the purchase with the server, and then shows the Pay dialog. The dialog's
 * confirm callback creates a server transaction and launches the Google Play flow, with the
 * transaction id attached to the account id. Play results arrive in purchasesUpdatedListener,
 * which consumes each purchase, reports its revenue and passes it to completePurchase for server
 * verification and the game callback. registerBilling must run before any payment call, because it
 * sets activity and the billing client.
 */
package tortafen.octomobsdk.features.billing

import android.content.Intent
import android.util.Log

import androidx.fragment.app.FragmentActivity

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams

import com.devtodev.core.DevToDev

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import network.ApiService
import app.billing.BillingPingVerificationRequest
import common.callBack
import pay.PayFragment
import exception.BillingException
import app.format.InternetChecker
import app.format.openUrl
import app.format.showPay
import format.SdkReadiness
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.network.request.billing.BillingTransitData
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSupport
import tortafen.octomobsdk.shared.PrefUser
import tortafen.octomobsdk.shared.PublishType
import app.purchase.BillingStateListener
import app.purchase.SkuQueryCoroutine
import app.purchase.XiaomiConnectionListener
import app.purchase.XiaomiPurchaseListener
import purchase.xiaomiBillingClient

@Suppress("unused")
class Pay constructor(private val callback: TortaFen.TortaFenCallBack?) {

    /**
     * Set only by registerBilling, so any payment call made before it throws
     * UninitializedPropertyAccessException when activity is read.
     */
    internal lateinit var activity: FragmentActivity
    /**
     * True from the start of pay until launchBilling opens the store flow, stopProcess runs or a
     * server error clears it. While true, further pay calls are rejected.
     */
    internal var isProcess = false
    /**
     * Set when the server has created a transaction, and blocks a second initBillingTransaction.
     * It is cleared by stopProcess, or by launchBilling when billing is not ready.
     */
    internal var isProcessTransaction = false
    /**
     * Built only for the GOOGLE publish type. For other types it stays null and every
     * billingClient?. call does nothing.
     */
    internal var billingClient: BillingClient? = null
    /**
     * Carries the server transaction id from launchBilling to completePurchase. If it is missing
     * there, it is recovered from the purchase, and it is reset to null after each completed
     * purchase.
     */
    var currentTransactionId: Long? = null
    /**
     * Joins purchase token and transaction id in the entries saved to transactions, so token "abc"
     * with id 42 is stored as "abc!++!42".
     */
    internal val TRANS_DELIMITER = "!++!"

    internal val onReady: (() -> Unit)? = null

    /**
     * A null sku opens the dialog with no preselected product. The guards run in order (SDK ready,
     * billing ready, no payment in progress) and each one returns silently after logging.
     */
    fun pay(sku: String? = null, transit: BillingTransitData? = null) {
        if (!SdkReadiness.isReady()) {
            Log.e("TortaFen.Pay", "Sdk isn't ready yet. Please wait for UserId callback")
            return
        }
        if (!checkBilling()) {
            return
        }

        if (isProcess) {
            Log.e("TortaFen.Pay", "Billing process already started. Please, wait until complete.")
            return
        }
        // Set before the asynchronous internet check, so a second call made during the check is
        // already rejected.
        isProcess = true
        sendAnalyticEvent("billing_init_payment", mapOf("sku" to sku, "transit" to transit))

        InternetChecker { internetAvailable ->
            if (internetAvailable) {
                if (sku == null) {
                    activity.showPay(
                            transit,
                            null,
                            ::stopProcess,
                            ::initBillingTransaction
                    )
                } else {
                    // STANDALONE and RUSTORE open the dialog at once. Every other type first sends
                    // the purchase to the server and shows the dialog only on success. On failure
                    // only isProcess is cleared and nothing is reported to the game.
                    if (PrefGame.publishType == PublishType.STANDALONE || PrefGame.publishType == PublishType.RUSTORE) {
                        activity.showPay(
                                transit,
                                sku,
                                ::stopProcess,
                                ::initBillingTransaction
                        )
                    } else {
                        ApiService.create("https://core.", { api ->
                            api.purchase(PrefGame.platformName, sku, transit, PrefGame.gameBundle).callBack(
                                    onSuccess = {
                                        activity.showPay(
                                                transit,
                                                sku,
                                                ::stopProcess,
                                                ::initBillingTransaction
                                        )
                                    },
                                    onError = {
                                        Log.e("TortaFen.Pay", "Error while purchase")
                                        isProcess = false
                                    }
                            )
                        }
                        )
                    }

                }
            } else {
                // With no connection, the game receives onPayError with code 503 and the process
                // flag is released so pay can be called again.
                isProcess = false
                Log.w("TortaFen.Pay", "Internet connection required")
                TortaFen.instance.onPayError(503, BillingException(message = "Internet connection required."))
                sendAnalyticEvent("billing_no_internet")
            }
        }
    }

    /**
     * Creates the transaction on the server and then starts the billing flow for it
     */
    private fun initBillingTransaction(sku: String, amount: Int, currency: String, payload: String) {
        // Called by the Pay dialog with the chosen product. The server's createTransaction
        // response supplies the transactionId that launchBilling attaches to the store flow.
        if (isProcessTransaction) {
            Log.e("TortaFen.Pay", "Billing transaction process already started. Please, wait until complete.")
        } else {
            // The dialog is looked up by its "Pay" tag. If it is absent, the loading indicator
            // updates are skipped and the server call still runs.
            val payDialog = activity.supportFragmentManager?.findFragmentByTag("Pay") as? PayFragment
            payDialog?.setLoading(true)
            // isProcessTransaction is set only after the server succeeds. A server error calls
            // stopProcess, which clears both flags.
            ApiService.create("https://core.", { api ->
                api.createTransaction(PrefGame.platformName, sku, amount, currency, payload, PrefGame.gameBundle).callBack(
                        onSuccess = { response ->
                            payDialog?.setLoading(false)
                            isProcessTransaction = true
                            launchBilling(sku, response.transactionId)
                        },
                        onError = {
                            payDialog?.setLoading(false)
                            stopProcess()
                        }
                )
            }
            )
        }
    }

    /**
     * Stores the transaction id for completePurchase, then queries the product and opens the Play
     * purchase screen for each returned SkuDetails.
     */
    private fun launchBilling(sku: String, transactionId: Long) {
        if (!checkBilling()) {
            isProcessTransaction = false
        } else {
            currentTransactionId = transactionId
            // Clearing isProcess here lets pay be called again while the store flow is open.
            // isProcessTransaction stays set until stopProcess.
            isProcess = false
            val skuDetailsParams = SkuDetailsParams.newBuilder()
            skuDetailsParams.setSkusList(listOf(sku)).setType(BillingClient.SkuType.INAPP)
            GlobalScope.async {
                // If the query returns null or no details, no flow is launched and
                // isProcessTransaction remains true until something calls stopProcess.
                billingClient?.querySkuDetailsAsync(skuDetailsParams.build()) { result, skuDetails ->
                    skuDetails?.forEach { skuDetail ->
                        // the transaction id travels as the last ":" part of the obfuscated account id
                        val billingFlowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetail)
                                .setObfuscatedAccountId("${PrefUser.userId}:$transactionId")
                                .build()
                        billingClient?.launchBillingFlow(activity, billingFlowParams)
                    }
                }
            }
        }
    }


    /**
     * Starts a SUBS purchase with no server transaction and no account id. onResult receives the
     * launch result once per returned SkuDetails, and is never called if the query returns none.
     */
    internal fun subscribe(skuId: String, onResult: ((BillingResult?) -> Unit)? = null) {
        if (!checkBilling()) {
            return
        }

        val skuDetailsParamsSubs = SkuDetailsParams.newBuilder()
                .setSkusList(listOf(skuId))
                .setType(BillingClient.SkuType.SUBS)
        GlobalScope.async {
            billingClient?.querySkuDetailsAsync(skuDetailsParamsSubs.build()) { result, skuDetails ->
                skuDetails?.forEach { skuDetail ->
                    val billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetail)
                            .build()
                    val flowResult = billingClient?.launchBillingFlow(activity, billingFlowParams)
                    onResult?.invoke(flowResult)
                }
            }
        }
    }

    /**
     * Fails only when the current publish type's client exists and reports not ready. A null
     * client gives isReady == null, which is not false, so with GOOGLE and billingClient null the
     * check returns true.
     */
    internal fun checkBilling(): Boolean {
        if (billingClient?.isReady == false && PrefGame.publishType == PublishType.GOOGLE) {
            Log.e("TortaFen.Pay", "Google billing not ready. Check your GP account")
        } else if (xiaomiBillingClient?.isReady == false && PrefGame.publishType == PublishType.XIAOMI) {
            Log.e("TortaFen.Pay", "Xiaomi billing not ready.")
        } else {
            return true
        }

        return false
    }

    /**
     * Register the billing client of the current publish type
     */
    internal fun registerBilling(activity: FragmentActivity) {
        // Stored first because the billing flows, dialogs and error page all use this activity.
        this.activity = activity
        if (PrefGame.publishType == PublishType.GOOGLE) {
            // Routes every Play purchase result to purchasesUpdatedListener. Pending purchases
            // must be enabled for this builder.
            billingClient =
                    BillingClient.newBuilder(activity)
                            .setListener(purchasesUpdatedListener)
                            .enablePendingPurchases()
                            .build()
            createBillingConnection()
        } else if (PrefGame.publishType == PublishType.HUAWEI) {

        } else if (PrefGame.publishType == PublishType.XIAOMI) {
            // The Xiaomi listeners receive this Pay, so their results can come back into its
            // methods.
            xiaomiBillingClient =
                    com.xiaomi.billingclient.api.BillingClient.newBuilder(activity)
                            .setListener(XiaomiPurchaseListener(this))
                            .build()
            xiaomiBillingClient?.startConnection(XiaomiConnectionListener(this))
        }
    }

    internal fun createBillingConnection() {
        // Results of the connection attempt go to BillingStateListener, which is given this Pay.
        billingClient?.startConnection(BillingStateListener(this))
    }

    internal fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * Ends the Google Play and Xiaomi billing connections
     */
    internal fun unRegister() {
        // Either client may be null when the other publish type is in use. Both calls tolerate
        // that.
        if (billingClient != null) {
            billingClient?.endConnection()
        }
        xiaomiBillingClient?.endConnection()
    }

    /**
     * Read from PrefAnalytics on every access, so changes are stored there and not in a field.
     */
    private val transactions
        get() = PrefAnalytics.trans

    private val purchasesToConsume
        get() = PrefAnalytics.purchasesToConsume


    /**
     * Handles every Play purchase result. Success consumes and completes each purchase, a user
     * cancel reports an error, and any other code also sends analytics and may open the support
     * error page.
     */
    internal val purchasesUpdatedListener =
            PurchasesUpdatedListener { billingResult, purchases ->
                Log.d(
                        "TortaFen.Pay",
                        "Purchases was updated with result ${billingResult.debugMessage} ${purchases?.joinToString(";") { it.skus.first() }}"
                )

                // Each purchase is consumed first and then handled, so its token enters
                // purchasesToConsume before verification can remove it.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (purchase in purchases) {
                        val token = purchase.purchaseToken
                        consumePurchase(token, purchase)
                        handlePurchase(purchase)
                    }
                } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // A cancelled purchase reaches the game through onErrorProcess, which also
                    // clears both process flags.
                    onErrorProcess(billingResult.responseCode, BillingException("User was cancel the payment."))
                    // Handle an error caused by a user cancelling the purchase flow.
                } else {
                    onErrorProcess(billingResult.responseCode, BillingException(billingResult.debugMessage))
                    // Handle any other error codes.
                    sendAnalyticEvent(
                            "google_billing_error",
                            mapOf("data" to billingResult, "code" to billingResult.responseCode, "purchases" to purchases?.joinToString(";"))
                    )
                    // The error page opens only when a support URL is configured. Code, message,
                    // user, bundle and language are appended as query parameters.
                    if (!PrefSupport.errorUrl.isNullOrBlank()) {
                        val errorUrl =
                                "${PrefSupport.errorUrl}?error_code=${billingResult.responseCode}&error_message=${billingResult.debugMessage}&user_id=${PrefUser.userId}&bundle=${PrefGame.gameBundle}&locale=${PrefGame.currentLang}"
                        activity.openUrl(errorUrl)
                    }
                }
            }

    private fun handlePurchase(purchase: Purchase) {
        if (currentTransactionId == null) {
            currentTransactionId = purchase.getAccountIdentifiers()?.getObfuscatedAccountId()?.split(":")?.last()?.toLongOrNull()
        }

        completePurchase(purchase.skus.first(), Transaction().mapTransaction(purchase))
    }

    /**
     * When no id is known, it falls back to the transaction's developerPayload parsed as a number.
     * If neither gives an id, verification is skipped and an analytics error is sent.
     */
    internal fun completePurchase(productId: String, transaction: Transaction?) {
        if (currentTransactionId == null) {
            if (transaction?.developerPayload != null) {
                currentTransactionId = transaction.developerPayload?.toLongOrNull()
                if (currentTransactionId != null) {
                    pingPurchase(transaction.purchaseToken, currentTransactionId!!)
                } else {
                    sendAnalyticEvent("billing_ping_transaction_error_a", transaction)
                }
            } else {
                sendAnalyticEvent("billing_ping_transaction_error_b", transaction)
            }
        } else {
            // In this branch currentTransactionId was already checked to be non-null.
            pingPurchase(transaction?.purchaseToken, currentTransactionId!!)
        }

        // The entry is saved even when no id was found, giving the text "null" after the
        // delimiter.
        transactions.add("${transaction?.purchaseToken}${TRANS_DELIMITER}$currentTransactionId")
        // the id was this purchase's: the next one brings its own
        currentTransactionId = null

        // The game is told of the purchase without waiting for server verification, because
        // pingPurchase runs asynchronously.
        callback?.onPurchased(
                productId,
                transaction
        )

        stopProcess()
        sendAnalyticEvent("billing_purchase", transaction)
    }


    /**
     * Consumes a Play purchase so it can be bought again, and reports its revenue to DevToDev.
     */
    private fun consumePurchase(purchaseToken: String, purchase: Purchase?) {
        if (!purchasesToConsume.contains(purchaseToken)) {
            // The token is recorded before the billing check, so it stays listed if billing is not
            // ready or the consume fails.
            purchasesToConsume.add(purchaseToken)
        }

        if (!checkBilling()) {
            return
        }

        val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()

        billingClient?.consumeAsync(consumeParams) { billingResult2, outToken ->
            when {
                billingResult2.responseCode == BillingClient.BillingResponseCode.OK -> {
                    // Both a successful consume and ITEM_NOT_OWNED drop the token. Any other code
                    // keeps it listed and only sends analytics.
                    purchasesToConsume.remove(purchaseToken)
                    sendAnalyticEvent("google_billing_consume_ok", mapOf("purchase" to purchase?.originalJson, "out_token" to outToken))
                }
                billingResult2.responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                    purchasesToConsume.remove(purchaseToken)
                    sendAnalyticEvent("google_billing_consume_ITEM_NOT_OWNED", mapOf("purchase" to purchase?.originalJson, "out_token" to outToken))
                }
                else -> {
                    sendAnalyticEvent(
                            "google_billing_consume_error",
                            mapOf("purchase" to purchase?.originalJson, "out_token" to outToken, "error" to billingResult2.debugMessage, "error_code" to billingResult2.responseCode)
                    )
                }
            }
        }

        GlobalScope.async {
            billingClient?.querySkuDetailsAsync(
                    SkuDetailsParams.newBuilder()
                            .setSkusList(listOf(purchase?.skus?.first()))
                            .setType(BillingClient.SkuType.INAPP)
                            .build()
            ) { billingResult, skuDetailsList ->
                skuDetailsList?.forEach { skuDetails ->
                    DevToDev.realPayment(
                            skuDetails.sku,
                            skuDetails.priceAmountMicros / 1_000_000f,
                            skuDetails.title,
                            skuDetails.priceCurrencyCode
                    )
                }
            }
        }
    }

    /**
     * Sends the purchase token and transaction id to the server for verification, but only for the
     * GOOGLE, HUAWEI and XIAOMI publish types. A successful check also removes the token from
     * purchasesToConsume.
     */
    internal fun pingPurchase(purchaseToken: String?, transactionId: Long) {
        if (!(PrefGame.publishType == PublishType.GOOGLE || PrefGame.publishType == PublishType.HUAWEI || PrefGame.publishType == PublishType.XIAOMI)) {
            return
        }
        if (purchaseToken == null) {
            Log.e("TortaFen.Pay", "Can not verify payment without purchase token")
            sendAnalyticEvent("billing_ping_purchase_error", "Can not verify payment without purchase token")
            return
        } else {
            ApiService.create("https://core.", { api ->
                api.verifyPurchase(
                                PrefGame.platformName,
                                BillingPingVerificationRequest(transactionId, purchaseToken),
                                PrefGame.gameBundle
                        ).callBack(onSuccess = {
                    purchasesToConsume.remove(purchaseToken)
                    sendAnalyticEvent("google_billing_ping_ok", mapOf("out_token" to purchaseToken, "transaction_id" to transactionId))
                }, onError = {
                    Log.e("TortaFen.Pay", "Error ping purchase. WRONG TOKEN")
                    sendAnalyticEvent("google_billing_ping_error_wrong_token", mapOf("out_token" to purchaseToken))
                }
                )
            }
            )
        }
    }


    /**
     * Logs the error, forwards it to onPayError and clears both process flags, so a new payment
     * can start.
     */
    internal fun onErrorProcess(errorCode: Int, error: Throwable?) {
        Log.e("TortaFen.Pay", errorCode.toString())
        error?.printStackTrace()
        TortaFen.instance.onPayError(errorCode, error)
        stopProcess()
        sendAnalyticEvent("billing_error", "errorCode=${errorCode} ${error?.message}")
    }

    /**
     * Returns true as soon as the query has started, not when it finishes. Every owned INAPP
     * purchase then goes through consume and completion like a new one, including the onPurchased
     * callback.
     */
    internal fun restore(): Boolean {
        if (!checkBilling()) {
            return false
        }
        billingClient!!.queryPurchasesAsync(BillingClient.SkuType.INAPP) { billingResult, list ->
            list.forEach {
                val token = it.purchaseToken
                consumePurchase(token, it)
                handlePurchase(it)
            }
            if (list.isNotEmpty()) {
                sendAnalyticEvent("billing_restored_products", mapOf("products" to list))
            }
        }
        return true
    }

    /**
     * Reset the payment process flags
     */
    internal fun stopProcess() {
        // Both flags are cleared together, releasing both pay and initBillingTransaction.
        isProcess = false
        isProcessTransaction = false
    }

    fun showFGP(url: String, isFullScreen: Boolean = false) {

    }

    companion object {
        /**
         * Starts the Google Play purchase of sku for the billing order orderId
         */
        internal fun querySkuDetails(pay: Pay, sku: String, orderId: Long) {
            // The order id and sku are passed to SkuQueryCoroutine together with pay, so the order
            // stays tied to the product query.
            val params = SkuDetailsParams.newBuilder().setSkusList(listOf(sku)).setType(BillingClient.SkuType.INAPP)
            SkuQueryCoroutine(pay, params, sku, orderId, null).run()
        }
    }
}
