/*
 * Runs a game SDK around one host activity. Construction sets up preferences, calls initFirebase
 * and registers lifecycle tracking. register then builds the analytics, billing, auth, server and
 * inbox modules and starts them, after a user-ID check when no guid is stored, and schedules
 * repeating heartbeat and key-refresh tasks on mainHandler. Locale texts come through
 * updateLocales, which queues callbacks while a fetch is outstanding and fetches the language
 * first on a first launch. Module errors are shown in the activity and passed to the optional
 * TortaFenCallBack, and unRegister stops the repeating work once register has completed.
 */
package tortafen.octomobsdk

import android.app.Application
import android.content.Intent
import android.os.Handler
import android.util.Log
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.chibatching.kotpref.Kotpref
import common.callBack
import common.findRootView
import app.ui.InfoDialog
import app.ui.DialogButtons
import app.util.SupportUtils
import app.support2.RequestPoller
import app.html.HtmlDialogFragment
import app.inbox.InboxManager
import java.util.UUID
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import lifecycle.ActivityTracker
import app.common.ModuleRegistry
import network.ApiService
import tortafen.octomobsdk.features.ads.ADs
import tortafen.octomobsdk.features.analytics.Analytic
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.features.billing.Transaction
import tortafen.octomobsdk.features.server.Server
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefLocales
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser
import tortafen.octomobsdk.shared.PublishType
import auth.AuthApiCallback
import app.format.localizeText
import app.format.showActions
import app.format.addMenuButton
import app.format.showError

class TortaFen(val application: Application, val secretKey: String, val baseUrl: String) {

    /**
     * Handler() with no arguments binds to the Looper of the constructing thread, so the repeating
     * tasks run on that thread, which must have a Looper, such as the main thread.
     */
    internal var mainHandler: Handler = Handler()

    companion object : SingletonHolder<TortaFen, Application, String, String>(::TortaFen) {
        const val TAG = "TortaFen"
    }

    init {
        // Must run before any Pref* object is read, including initFirebase and the packageName
        // check just below.
        Kotpref.init(application)
        initFirebase()
        application.registerActivityLifecycleCallbacks(ActivityTracker)
        // The app's own package name is stored only when none is saved, so a value set earlier is
        // kept across launches.
        if (PrefGame.packageName.isBlank()) {
            PrefGame.packageName = application.packageName
        }
    }

    lateinit var ads: ADs
    internal lateinit var activity: FragmentActivity
    internal lateinit var analytic: Analytic
    lateinit var pay: Pay
    lateinit var auth: Auth
    lateinit var server: Server
    lateinit var inbox: InboxManager

    /**
     * Read by register when Pay, Auth and Server are built, and by the error forwarders below,
     * which skip it when null.
     */
    var tortaFenCallBack: TortaFenCallBack? = null
    private var htmlDialog: HtmlDialogFragment? = null
    /**
     * Handed only to an HtmlDialogFragment that checkIfHTMLGame creates, so a later change does
     * not reach a dialog already open.
     */
    var tortaFenHTMLCallBack: TortaFenHTMLCallBack? = null
    /** Set while updatePushToken uploads, so calls meanwhile upload nothing. */
    internal var pushTokenInUpdate = false

    /**
     * Every registered module gets the result first, with null entries skipped, then pay; pay is
     * lateinit, so calling this before register throws UninitializedPropertyAccessException.
     */
    fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        ModuleRegistry.moduleMap.values.forEach {
            it?.onActivityResult(requestCode, resultCode, data)
        }
        pay.activityResult(requestCode, resultCode, data)
    }

    /**
     * A null or blank URL does nothing. An open dialog just loads the URL; otherwise any leftover
     * fragment tagged HTML is cleared by finishHTMLDialog and a new dialog is added under that
     * tag.
     */
    internal fun checkIfHTMLGame() {
        if (!PrefGame.htmlGameUrl2.isNullOrBlank()) {
            if (htmlDialog != null) {
                htmlDialog!!.loadURL(PrefGame.htmlGameUrl2!!)
            } else {
                finishHTMLDialog()
                try {
                    htmlDialog = HtmlDialogFragment().apply {
                        this.callback = tortaFenHTMLCallBack
                    }
                    val ft = activity.supportFragmentManager.beginTransaction()
                    ft.add(htmlDialog!!, "HTML")
                    ft.commitAllowingStateLoss()
                    // This makes the add take effect before the method returns, instead of on a
                    // later pass of the main loop.
                    activity.supportFragmentManager.executePendingTransactions()
                } catch (ignore: IllegalStateException) {
                }
            }
        }
    }

    val serverID: String? get() = PrefSession.serverId

    /**
     * Pay, Auth and Server capture tortaFenCallBack when constructed, so it must be set before this
     * runs. Analytic is built before Auth because Auth takes it.
     */
    fun register(activity: FragmentActivity) {
        this.activity = activity

        analytic = Analytic(application)
        pay = Pay(tortaFenCallBack)
        auth = Auth(application, analytic, tortaFenCallBack)
        server = Server(tortaFenCallBack)
        inbox = InboxManager()

        // A missing guid marks a fresh install: a random UUID is saved, and initModules is chained
        // through callBack on the coroutine that runs auth.checkUserId; with a stored guid the
        // modules start at once.
        if (PrefUser.guid.isNullOrBlank()) {
            PrefUser.guid = UUID.randomUUID().toString()

            GlobalScope.async {
                auth.checkUserId()
            }.callBack { initModules() }
        } else {
            initModules()
        }

        // A second register replaces the repeating tasks instead of adding to them.
        mainHandler.removeCallbacks(heartBeatTask)
        mainHandler.removeCallbacks(keysUpdateTask)
        mainHandler.post(heartBeatTask)
        // The heartbeat runs at once and then every 60000 ms; the key refresh first runs after
        // 5000 ms and then every 900000 ms, which is 15 minutes.
        mainHandler.postDelayed(keysUpdateTask, 5000)

        // The first launch fetches the language and then the texts.
        if (PrefAnalytics.isFirstLaunch2) {
            updateLocales()
        }

        // Restore the saved session once, if a token is stored
        if (PrefSession.notifyOnRestore) {
            // Both branches send the same restore request and differ only in the callback:
            // tortaFenCallBack is handed to AuthApiCallback only when notifyOnRestore is set.
            // Auth.sessionRequested lives on Auth's companion, so a second register does not
            // request again.
            if (!Auth.sessionRequested && !PrefSession.token.isNullOrBlank()) {
                Auth.sessionRequested = true
                ApiService.create("https://core.", AuthApiCallback(tortaFenCallBack) { })
            }
        } else {
            if (!Auth.sessionRequested && !PrefSession.token.isNullOrBlank()) {
                Auth.sessionRequested = true
                ApiService.create("https://core.", AuthApiCallback(null) { })
            }
        }
        // Both act after 5000 ms; the guest prompt is scheduled only if loginState is GUEST at
        // register time.
        scheduleGuestPrompt()
        scheduleMenuButton()
    }

    fun register(activity: FragmentActivity, tortaFenCallBack: TortaFenCallBack) {
        this.tortaFenCallBack = tortaFenCallBack
        register(activity)
    }

    /**
     * Each step passes or uses the activity stored by register, and the modules are lateinit, so
     * this must not run before register has built them.
     */
    fun initModules() {
        analytic.initAnalytics()
        auth.initialize()
        auth.startAuth(activity)
        pay.registerBilling(activity)
        server.registerServerModule(activity)
        inbox.attachActivity(activity)
    }

    /**
     * While true, updateLocales adds its onDone to localesOnDones instead of fetching; null
     * callbacks are queued too. The failure handler below clears it and leaves queued entries in
     * place.
     */
    var localesBusy = false
    internal val localesOnDones = ArrayList<(() -> Unit)?>()
    /**
     * On a first launch the language is fetched first and this method calls itself again from that
     * callback. Once LanguageFetchAction's success path clears the first-launch flag, the second
     * call fetches the locales: register, updateLocales, getLanguage, updateLocales, getLocales.
     */
    internal fun updateLocales(onDone: (() -> Unit)? = null) {
        if (localesBusy) {
            localesOnDones.add(onDone)
            return
        }
        if (!PrefAnalytics.isFirstLaunch2) {
            ApiService.create("https://misc.") { api ->
                localesBusy = true
                api.getLocales(PrefLocales.packName).callBack(LocalesSaveLambda(onDone)) {
                    // A failed fetch frees the next call to fetch again; queued callbacks wait for it.
                    localesBusy = false
                    PrintStackTraceLambda(it)
                }
            }
        } else {
            getLanguage {
                updateLocales(onDone)
            }
        }
    }

    internal fun getLanguage(onDone: (() -> Unit)? = null) {
        ApiService.create("https://core.", LanguageFetchAction(onDone))
    }

    /**
     * If the activity's root view is not a ViewGroup, nothing is added.
     */
    private fun scheduleMenuButton() {
        Handler().postDelayed({
            (findRootView(activity) as? ViewGroup)?.addMenuButton()
        }, 5000)
    }

    private fun scheduleGuestPrompt() {
        if (loginState == LoginState.GUEST) {
            Handler().postDelayed({
                try {
                    val dialog = InfoDialog.create(
                        "Hey Guest!".localizeText(),
                        "Looks like you are using a guest account. If you want to save your progress, you need to log in properly, by using one of the methods available.\nLog in now?".localizeText(),
                        DialogButtons.YES_NO
                    )
                    dialog.onNegative = { }
                    dialog.onPositive = { auth.auth() }
                    val transaction = activity.supportFragmentManager?.beginTransaction()
                    transaction?.add(dialog, "Inform")
                    transaction?.commitAllowingStateLoss()
                } catch (ignore: IllegalStateException) {
                }
            }, 5000)
        }
    }

    private val heartBeatTask: Runnable = object : Runnable {
        override fun run() {
            // Pending purchases are pinged only once all four modules exist, because pay is
            // lateinit.
            if (isReadyForUse) {
                // Pending purchases are stored as "<id><delimiter><number>"
                for (entry in PrefAnalytics.pendingTransactions) {
                    // An entry with no delimiter, e.g. "123", yields id "123" and time 123,
                    // because firstOrNull and lastOrNull land on the same piece. A non-numeric
                    // last part makes time null, and the entry is skipped.
                    val id = entry.split(pay.TRANS_DELIMITER).firstOrNull()
                    val time = entry.split(pay.TRANS_DELIMITER).lastOrNull()?.toLongOrNull()
                    if (!id.isNullOrBlank() && time != null) {
                        pay.pingPurchase(id, time)
                    }
                }
            }

            // A sessionTime of 0 or less means there is no session, so no heartbeat is sent.
            if (PrefSession.sessionTime > 0L) {
                ApiService.create("https://core.") { it.heartBeat() }
            }

            // The task reposts itself, so it repeats every minute until unRegister removes it.
            mainHandler.postDelayed(this, 60000)
        }
    }

    private val keysUpdateTask: Runnable = object : Runnable {
        override fun run() {
            // Like the heartbeat, this reposts itself and runs every 15 minutes until removed.
            auth.updateEncryptionKeys(false)
            mainHandler.postDelayed(this, 900000)
        }
    }

    /**
     * Removes any fragment tagged HTML even when htmlDialog is already null, then drops the
     * reference so the next checkIfHTMLGame builds a new dialog. It reads activity, so register
     * must have run.
     */
    internal fun finishHTMLDialog() {
        htmlDialog?.loadURL("about:blank")
        htmlDialog?.close()
        val prev = activity.supportFragmentManager.findFragmentByTag("HTML")
        if (prev != null) {
            val ft = activity.supportFragmentManager.beginTransaction()
            ft.remove(prev).commitAllowingStateLoss()
        }
        htmlDialog = null
    }

    /**
     * True only after register has built analytic, pay, auth and server; inbox is not checked.
     */
    val isReadyForUse: Boolean
        get() = ::analytic.isInitialized && ::pay.isInitialized && ::auth.isInitialized && ::server.isInitialized

    internal fun restartActivity() {
        // recreate runs on the UI thread, whichever thread calls this.
        activity.runOnUiThread { activity.recreate() }
    }

    /**
     * Returns null instead of throwing when called before register.
     */
    fun getAnalytic(): Analytic? = if (::analytic.isInitialized) analytic else null

    val loginState: LoginState get() = PrefSession.loginState

    val payablePacks: String? get() = PrefGame.payablePacks

    val userID: Long get() = PrefSession.userId

    val userLanguage: String? get() = PrefGame.userLanguage

    fun setPublishType(type: PublishType) {
        PrefGame.publishType = type
    }

    fun showSupportMenu() {
        SupportUtils.openSupportFromView(activity, null)
    }

    fun showActionsMenu() {
        showActions(activity)
    }

    /**
     * The three error forwarders log, show the error in the activity, then pass it to
     * tortaFenCallBack if set; the pay and server variants skip the display when the error is
     * null.
     */
    internal fun onPayError(errorCode: Int, error: Throwable?) {
        Log.wtf(TAG, "onPayError")
        if (error != null) {
            showError(activity, error)
        }
        tortaFenCallBack?.onPayError(errorCode, error)
    }

    internal fun onServerChangeError(error: Throwable?) {
        Log.wtf(TAG, "onServerChangeError")
        if (error != null) {
            showError(activity, error)
        }
        tortaFenCallBack?.onServerChangeError(error)
    }

    internal fun onUserAuthFailure(error: Throwable) {
        Log.wtf(TAG, "onUserAuthFailure")
        showError(activity, error)
        tortaFenCallBack?.onUserAuthFailure(error)
    }

    fun unRegister() {
        // A no-op until register completed. Afterwards it stops auth work, billing and the
        // repeating tasks.
        if (isReadyForUse.not()) return
        if (::auth.isInitialized) {
            // CompositeDisposable.clear disposes current auth subscriptions but keeps the
            // container usable for later ones.
            auth.compositeDisposable.clear()
            auth.isRunning = false
        }
        if (::pay.isInitialized) pay.unRegister()
        mainHandler.removeCallbacks(heartBeatTask)
        mainHandler.removeCallbacks(keysUpdateTask)
        // RequestPoller's runnable is removed from this same handler, so its pending runs on
        // mainHandler stop too.
        mainHandler.removeCallbacks(RequestPoller.requestPoller)
    }

    /**
     * In this class only the three error methods are called; the other methods are left to the
     * modules that receive the callback.
     */
    interface TortaFenCallBack {
        fun onLanguageChanged(language: String)
        fun onUserAuthSuccess(gameUserId: Long, signature: String)
        fun onUserAuthFailure(error: Throwable)
        fun onUserLogOut()
        fun onPurchased(sku: String, transaction: Transaction?)
        fun onPayError(errorCode: Int, error: Throwable?)
        fun onServerChanged(server: String)
        fun onServerChangeError(error: Throwable?)
    }

    /**
     * Reaches the dialog through tortaFenHTMLCallBack, which is copied into each new
     * HtmlDialogFragment.
     */
    interface TortaFenHTMLCallBack {
        fun onPageFinished(url: String)
        fun onProgressChanged(newProgress: Int)
    }
}
