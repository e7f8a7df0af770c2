/*
 * ReadyClient replaces the billing client with one that is always connected, prices every SKU at
 * $0.99, answers purchase queries from owned, consumes at once and counts launches. begin
 * registers with a publish type and puts the given client into sdk.pay when the SDK reports
 * BILLING_UNAVAILABLE; start also waits for sign-in and the pack list. The tests cover the
 * standalone flow, single-SKU pay and the busy guard, and a Google client that is not ready. They
 * also cover purchase verification and repeated pings, error codes, restoring owned purchases, no
 * connectivity, the XIAOMI unpaid case, and web payment through the page's JavaScript interface.
 */
package tortafen.octomobsdk.features.billing

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.android.billingclient.api.*
import com.android.billingclient.api.BillingClient.BillingResponseCode
import common.callBack
import dialog.PayDialog
import network.ApiService
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import pay.PayFragment
import standin.StandIn
import standin.StandIn.VerifyPing
import tortafen.octomobsdk.JavaScriptInterface
import tortafen.octomobsdk.R
import tortafen.octomobsdk.SdkTest
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.*

/** Google Play's client as on a device with Play: ready, owning [owned], each SKU at $0.99. */
internal class ReadyClient : BillingClient() {
    // Both the sync and async purchase queries return owned, so restore sees whatever a test adds
    // to it.
    val owned = mutableListOf<Purchase>()
    val consumed = mutableListOf<String>()
    // Volatile because waitUntil's loop reads it while the billing call writes it.
    @Volatile var launched = 0
    private val ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()
    override fun isReady() = true
    override fun getConnectionState() = ConnectionState.CONNECTED
    override fun isFeatureSupported(f: String) = ok
    override fun launchBillingFlow(a: Activity, p: BillingFlowParams) = ok.also { launched++ }
    override fun queryPurchases(t: String) = Purchase.PurchasesResult(ok, owned)
    override fun acknowledgePurchase(p: AcknowledgePurchaseParams, l: AcknowledgePurchaseResponseListener) {}
    // The token is recorded and OK is answered at once, so consumed follows call order.
    override fun consumeAsync(p: ConsumeParams, l: ConsumeResponseListener) = l.onConsumeResponse(ok, p.purchaseToken.also { consumed += it })
    override fun endConnection() {}
    override fun launchPriceChangeConfirmationFlow(a: Activity, p: PriceChangeFlowParams, l: PriceChangeConfirmationListener) {}
    override fun queryPurchaseHistoryAsync(t: String, l: PurchaseHistoryResponseListener) {}
    override fun queryPurchasesAsync(t: String, l: PurchasesResponseListener) = l.onQueryPurchasesResponse(ok, owned)
    // Each requested SKU gets a SkuDetails with price "$0.99" and 990000 micros, that is, 0.99
    // USD.
    override fun querySkuDetailsAsync(p: SkuDetailsParams, l: SkuDetailsResponseListener) = l.onSkuDetailsResponse(ok, p.skusList.map {
        SkuDetails("""{"productId":"$it","type":"inapp","price":"$0.99","price_amount_micros":990000,"price_currency_code":"USD","title":"Gems"}""")
    })
    // The listener is never called; the client already reports itself ready.
    override fun startConnection(l: BillingClientStateListener) {}
}

/**
 * A non-null payablePacks marks that the pack list arrived after sign-in.
 */
internal fun SdkTest.signedIn() = waitUntil { events.any { it.startsWith("auth ") } && PrefGame.payablePacks != null }

/** Registers with [type]; [client] takes the place of Google's client when that one fails its setup. */
internal fun SdkTest.begin(type: PublishType, client: BillingClient? = null): TortaFen = sdk().also { sdk ->
    sdk.setPublishType(type)
    sdk.register(activity, object : TortaFen.TortaFenCallBack by callBack {
        override fun onPayError(errorCode: Int, error: Throwable?) {
            callBack.onPayError(errorCode, error)
            // The swap happens only on BILLING_UNAVAILABLE and only when a client was given;
            // start(GOOGLE) without a client keeps the SDK's own client.
            if (errorCode == BillingResponseCode.BILLING_UNAVAILABLE && client != null) sdk.pay.billingClient = client
        }
    })
}

internal fun SdkTest.start(type: PublishType, client: BillingClient? = null) = begin(type, client).also { signedIn() }

class PayTest : SdkTest() {
    private val sku get() = "${PrefGame.gameBundle}.gems_100"
    private fun dialog() = activity.supportFragmentManager.findFragmentByTag("Pay") as PayFragment?

    private fun packs(): List<String> {
        // pbPay turning GONE marks the packs as loaded; the button texts are then read in display
        // order.
        waitUntil { dialog()?.view?.findViewById<View>(R.id.pbPay)?.visibility == View.GONE }
        val list = dialog()!!.requireView().findViewById<LinearLayout>(R.id.llPacks)
        return (0 until list.childCount).map { (list.getChildAt(it) as Button).text.toString() }
    }

    private fun choose(i: Int) = dialog()!!.requireView().findViewById<LinearLayout>(R.id.llPacks).getChildAt(i).performClick()

    private fun logged(text: String) = ShadowLog.getLogsForTag("TortaFen.Pay").any { text in it.msg }

    private fun purchase(token: String, more: String) =
        Purchase("""{"purchaseToken":"$token","productId":"$sku","orderId":"GPA.$token"$more}""", "sig")

    /**
     * The SDK's purchases listener is called directly, in place of the billing library's callback
     * after a flow.
     */
    private fun deliver(code: Int, vararg p: Purchase, msg: String = "") = TortaFen.instance.pay.purchasesUpdatedListener
        .onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).setDebugMessage(msg).build(), p.toList())

    private fun newTransaction(): Long {
        var id = 0L
        // A transaction is created on the server through ApiService, so restored purchases carry
        // transaction IDs the server issued.
        ApiService.create("https://core.") {
            it.createTransaction(PrefGame.platformName, sku, 99, "USD", "", PrefGame.gameBundle).callBack { r -> id = r.transactionId }
        }
        waitUntil { id != 0L }
        return id
    }

    @Test
    fun standalonePayWaitsForSignInThenBuysTheChosenPackInABillingSession() {
        val sdk = begin(PublishType.STANDALONE)
        sdk.pay.pay()
        // Calling pay before sign-in starts nothing; isProcess stays false.
        assertFalse(sdk.pay.isProcess)
        signedIn()
        sdk.pay.pay()
        // Standalone packs read "count gems", two spaces, then the server price and currency, in
        // server order.
        assertEquals(listOf("100 gems  0.99 USD", "550 gems  4.99 USD", "1200 gems  9.99 USD"), packs())
        choose(1)
        waitUntil { "purchased ${PrefGame.gameBundle}.gems_550" in events }
        // The purchase must post a transaction under billing session 1; on failure the message
        // prints every call.
        assertTrue(StandIn.calls.toString(), StandIn.calls.any { it.startsWith("POST core.localhost/v1/billing/sessions/1/transactions") })
        waitUntil { dialog() == null }
        // Once the purchase is done, the dialog closes and isProcess is cleared.
        assertFalse(sdk.pay.isProcess)
    }

    @Test
    fun payOfOneSkuShowsJustThatPackAndAnotherPayWaitsUntilTheDialogCloses() {
        val sdk = start(PublishType.STANDALONE)
        sdk.pay.pay("${PrefGame.gameBundle}.gems_1200")
        assertEquals(listOf("1200 gems  9.99 USD"), packs())
        val first = dialog()!!
        sdk.pay.pay()
        // A second pay while the dialog is open only logs and keeps the same dialog.
        assertTrue(logged("Billing process already started"))
        assertSame(first, dialog())
        first.requireView().findViewById<View>(R.id.btPayClose).performClick()
        waitUntil { dialog() == null }
        sdk.pay.pay()
        // Once the dialog is closed, pay without a SKU shows all three packs again.
        assertEquals(3, packs().size)
    }

    @Test
    fun googlePayStopsWhileThePlayClientIsNotReady() {
        val sdk = start(PublishType.GOOGLE)
        sdk.pay.pay()
        // The SDK's own client is in use here; pay logs that it is not ready and starts nothing.
        assertTrue(logged("Google billing not ready"))
        assertFalse(sdk.pay.isProcess)
        assertNull(dialog())
    }

    @Test
    fun googlePurchaseIsConsumedVerifiedKeptPendingReportedAndPingedAgain() {
        val client = ReadyClient()
        val sdk = start(PublishType.GOOGLE, client)
        sdk.pay.pay()
        // For GOOGLE, the pack shows the store's price text instead of the server's.
        assertEquals("100 gems  $0.99", packs()[0])
        choose(0)
        waitUntil { client.launched == 1 }
        val tx = sdk.pay.currentTransactionId!!
        deliver(BillingResponseCode.OK, purchase("tok", ""","obfuscatedAccountId":"${PrefUser.userId}:$tx""""))
        waitUntil { StandIn.verifyPings.isNotEmpty() }
        assertEquals(listOf(VerifyPing("android", tx, "tok")), StandIn.verifyPings)
        assertEquals(listOf("tok"), client.consumed)
        // The pending entry is "token!++!transactionId". It is still there after the first ping,
        // and a minute later the same ping is sent again.
        assertEquals(setOf("tok!++!$tx"), PrefAnalytics.trans.toSet())
        assertTrue(events.toString(), "purchased $sku" in events)
        // The analytics log line must name the SKU and the price 0.99 USD.
        waitUntil { ShadowLog.getLogsForTag("DevToDev").any { "transactionId=$sku price=0.99 USD" in it.msg } }
        advance(60_000)
        waitUntil { StandIn.verifyPings.size == 2 }
        assertEquals(StandIn.verifyPings[0], StandIn.verifyPings[1])
        // pay() again while the Pay dialog is still open: its process keeps running
        val old = dialog()
        sdk.pay.pay()
        waitUntil { dialog().let { it != null && it !== old } }
        assertTrue(sdk.pay.isProcess)
    }

    @Test
    fun cancelAndOtherBillingCodesReachOnPayErrorAndStopTheProcess() {
        val sdk = start(PublishType.GOOGLE)
        waitUntil { PrefSupport.errorUrl != null }
        events.clear()
        for ((code, msg) in listOf(BillingResponseCode.USER_CANCELED to "", BillingResponseCode.ERROR to "boom")) {
            // isProcess is forced to true, so the clearing by each code can be seen.
            sdk.pay.isProcess = true
            deliver(code, msg = msg)
            assertFalse(sdk.pay.isProcess)
        }
        // 1 and 6 are USER_CANCELED and ERROR. A cancel reports the SDK's own message, while ERROR
        // passes on the debug message.
        assertEquals(listOf("payError 1 User was cancel the payment.", "payError 6 boom"), events)
        // The error page is built from errorUrl with the code, message, user ID, bundle and
        // locale, which is why errorUrl was waited for first.
        assertEquals(
            "https://core.localhost/error?error_code=6&error_message=boom&user_id=${PrefUser.userId}&bundle=${PrefGame.gameBundle}&locale=${PrefGame.currentLang}",
            shadowOf(activity).nextStartedActivity.dataString
        )
    }

    @Test
    fun restoreHandsOnOwnedPurchasesEachWithItsOwnTransactionId() {
        val client = ReadyClient()
        val sdk = start(PublishType.GOOGLE, client)
        val (a, b) = listOf(newTransaction(), newTransaction())
        client.owned += purchase("t1", ""","obfuscatedAccountId":"${PrefUser.userId}:$a"""")
        client.owned += purchase("t2", ""","developerPayload":"$b"""")
        assertTrue(sdk.pay.restore())
        waitUntil { StandIn.verifyPings.size == 2 }
        assertEquals(setOf(VerifyPing("android", a, "t1"), VerifyPing("android", b, "t2")), StandIn.verifyPings.toSet())
        // Purchases are consumed in the order they were owned.
        assertEquals(listOf("t1", "t2"), client.consumed)
        assertEquals(setOf("t1!++!$a", "t2!++!$b"), PrefAnalytics.trans.toSet())
        assertEquals(2, events.count { it == "purchased $sku" })
    }

    @Test
    fun payWithoutInternetReports503() {
        val sdk = start(PublishType.STANDALONE)
        // stopPort80 makes the server unreachable; finally restarts it even when the wait fails.
        StandIn.stopPort80()
        try {
            sdk.pay.pay()
            waitUntil { "payError 503 Internet connection required." in events }
        } finally {
            StandIn.startPort80()
        }
        // Without a connection, pay reports 503 with this message, leaves no Pay dialog and shows
        // an "Inform" dialog.
        assertFalse(sdk.pay.isProcess)
        assertNull(dialog())
        waitUntil { activity.supportFragmentManager.findFragmentByTag("Inform") != null }
    }

    @Test
    fun xiaomiUnpaidPurchaseEndsInOnPayErrorOnly() {
        val sdk = start(PublishType.XIAOMI)
        sdk.pay.pay()
        packs()
        choose(0)
        // For XIAOMI, choosing a pack here ends in payError 1 "unpaid" and a closed dialog, with
        // no purchased event.
        waitUntil { "payError 1 unpaid" in events && dialog() == null }
        assertFalse(events.toString(), events.any { it.startsWith("purchased") })
        assertFalse(sdk.pay.isProcess)
    }

    @Test
    fun webPaymentOpensTheSupportListPageOfTheLanguageAndBuysWhenThePageSaysSo() {
        val client = ReadyClient()
        val sdk = start(PublishType.GOOGLE, client)
        // With useWebPayment, the chosen pack first opens a "PrePay" page dialog instead of
        // launching the store flow.
        PrefSupport.useWebPayment = true
        PrefGame.currentLang = "de"
        sdk.pay.pay()
        packs()
        choose(0)
        waitUntil { activity.supportFragmentManager.findFragmentByTag("PrePay") != null }
        val page = activity.supportFragmentManager.findFragmentByTag("PrePay") as PayDialog
        val auth = PrefSession.authToken
        // The URL carries the language in its path and as the locale; comparing only up to
        // "&currency=" leaves the later parameters out of the check.
        assertEquals(
            "https://core.localhost/pay/de?orderId=1001&user_id=${PrefUser.userId}&bundle=${PrefGame.gameBundle}&locale=de" +
                "&auth=$auth&auth=$auth&platform=GOOGLE&sdk_v=1.7.0",
            page.requireArguments().getString("url")!!.substringBefore("&currency=")
        )
        waitUntil { page.view != null }
        (shadowOf(page.requireView().findViewById<android.webkit.WebView>(R.id.wv)).getJavascriptInterface("JSInterface") as JavaScriptInterface).paymentFinished()
        waitUntil { client.launched == 1 }
    }
}
