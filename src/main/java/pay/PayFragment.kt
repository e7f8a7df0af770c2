/*
 * A full-screen dialog that lists purchasable packs from the stored JSON, one button per pack.
 * With Google billing and no web payment, a tap is passed straight to onPurchase. Otherwise the
 * dialog first opens a billing session and keeps the list hidden until it has an id. A tap then
 * starts a transaction through SkuQueryHandler, which also gets this fragment. setLoading and
 * onPaymentFinished control the list's visibility while a step runs.
 */
package pay

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import app.billing.BillingOptions
import app.billing.BillingSessionRequest
import app.purchase.SkuQueryHandler
import base.BaseDialogFragment
import com.google.gson.Gson
import common.callBack
import network.ApiService
import tortafen.octomobsdk.R
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.network.request.billing.BillingTransitData
import tortafen.octomobsdk.network.response.billing.Pack
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSupport
import tortafen.octomobsdk.shared.PublishType
import java.util.Locale

/**
 * The "Pay" dialog: the stored packs (only the requested sku's when payload is set), each with its
 * title and price. Google Play without web payment buys through onPurchase; the other ways buy in
 * the billing session opened with the dialog. Any close runs onClosed.
 */
class PayFragment : BaseDialogFragment() {

    /** (sku, amount in minor units, currency, payload) */
    var onPurchase: ((String, Int, String, String) -> Unit)? = null
    var billingData: BillingTransitData? = null
    /** The requested sku, or null for all packs. */
    var payload: String? = null
    var onClosed: (() -> Unit)? = null

    /**
     * Null until the billing session response arrives. Pack taps are ignored while it is null.
     */
    private var sessionId: String? = null

    /**
     * This is evaluated on every read, so a change to the stored preferences between reads changes
     * the billing path.
     */
    private val isGoogleBilling: Boolean
        get() = PrefGame.publishType == PublishType.GOOGLE && !PrefSupport.useWebPayment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenBaseDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_pay, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btPayClose).setOnClickListener { closeDialog() }

        // A missing pref is parsed as an empty array, and orEmpty covers a null result from Gson,
        // so no packs means no buttons.
        val packs = Gson().fromJson(PrefGame.payablePacks ?: "[]", Array<Pack>::class.java).orEmpty()
            .filter { payload == null || it.sku() == payload }
        val list = view.findViewById<LinearLayout>(R.id.llPacks)
        packs.forEach { pack ->
            list.addView(Button(requireContext()).apply {
                // Without priceText, the price is shown from minor units; for example, 499 with
                // currency "USD" shows "4.99 USD". Locale.US keeps a dot as the decimal separator.
                text = "${pack.title.orEmpty()}  ${pack.priceText ?: String.format(Locale.US, "%.2f %s", pack.price / 100.0, pack.currency.orEmpty())}"
                setOnClickListener { onPackChosen(pack) }
            })
        }

        // Only the non-Google path needs a session. The packs stay hidden behind the progress bar
        // until it is created.
        if (!isGoogleBilling) {
            setLoading(true)
            ApiService.create("https://core.") { api ->
                api.billingSession(BillingSessionRequest(options = BillingOptions(billingData, payload))).callBack({ response ->
                    sessionId = response.id
                    setLoading(false)
                }, { error ->
                    TortaFen.instance.pay.onErrorProcess(error.code ?: -1, error)
                    closeDialog()
                })
            }
        }
    }

    private fun onPackChosen(pack: Pack) {
        if (isGoogleBilling) {
            // When there is no billingData, the payload argument is an empty string.
            onPurchase?.invoke(pack.sku(), pack.price, pack.currency.orEmpty(), billingData?.toString().orEmpty())
        } else {
            // A tap before the session exists simply returns, without showing the progress bar.
            val session = sessionId ?: return
            setLoading(true)
            ApiService.create(
                "https://core.",
                SkuQueryHandler(TortaFen.instance.pay, pack.id, session, pack.sku(), pack.type.orEmpty(), this)
            )
        }
    }

    /**
     * Shows the progress bar in place of the packs
     */
    fun setLoading(loading: Boolean) {
        view?.findViewById<View>(R.id.pbPay)?.visibility = if (loading) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE keeps the list's space, so the layout does not jump while
        // loading. Both lookups do nothing once the view is gone.
        view?.findViewById<View>(R.id.llPacks)?.visibility = if (loading) View.INVISIBLE else View.VISIBLE
    }

    /**
     * The transaction step has ended: the packs come back with keepOpen, else the dialog closes
     */
    fun onPaymentFinished(keepOpen: Boolean) {
        setLoading(false)
        if (!keepOpen) closeDialog()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // onClosed runs on every dismissal, whether from the close button, a failed session or
        // onPaymentFinished(false).
        onClosed?.invoke()
    }
}
