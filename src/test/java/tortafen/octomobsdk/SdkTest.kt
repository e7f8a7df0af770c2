/*
 * Base class for the SDK's tests. resetWorld runs before each test: it starts and resets StandIn,
 * clears the companion's created field so getInstance builds a new SDK, resets Auth's static
 * flags, the module map, Firebase apps and support requests, and builds a fresh activity. sdk()
 * clears every pref model before creating the SDK, and registerAndSignIn builds on it. waitUntil
 * and advance both drive the main looper in short steps with sleeps, so work from other threads
 * can post back. stopSdk unregisters whatever SDK is left.
 */
package tortafen.octomobsdk

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.common.ModuleRegistry
import com.chibatching.kotpref.Kotpref
import com.chibatching.kotpref.KotprefModel
import com.google.firebase.FirebaseApp
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandIn
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.features.billing.Transaction
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefLocales
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefSupport
import tortafen.octomobsdk.shared.PrefUI
import tortafen.octomobsdk.shared.PrefUser
import zendesk.support.RequestProvider
import java.time.Duration

/**
 * Base of the SDK's tests: the stand-in servers up and cleared, a fresh SDK and prefs per test, a
 * game activity, and the host callbacks recorded in [events].
 */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTest {
    /**
     * Each host callback is recorded as a short string in call order; tests match on prefixes such
     * as "auth ".
     */
    val events: MutableList<String> = mutableListOf()
    lateinit var activity: FragmentActivity

    /**
     * Tests needing extra behaviour wrap this object with "by callBack", so events keeps filling.
     */
    val callBack = object : TortaFen.TortaFenCallBack {
        override fun onLanguageChanged(language: String) { events += "language $language" }
        override fun onUserAuthSuccess(gameUserId: Long, signature: String) { events += "auth $gameUserId" }
        override fun onUserAuthFailure(error: Throwable) { events += "authFailure ${error.message}" }
        override fun onUserLogOut() { events += "logOut" }
        override fun onPurchased(sku: String, transaction: Transaction?) { events += "purchased $sku" }
        override fun onPayError(errorCode: Int, error: Throwable?) { events += "payError $errorCode ${error?.message}" }
        override fun onServerChanged(server: String) { events += "server $server" }
        override fun onServerChangeError(error: Throwable?) { events += "serverError ${error?.message}" }
    }

    @Before
    fun resetWorld() {
        StandIn.start()
        StandIn.reset()
        // created is declared in the superclass of the companion's class, so the field is looked
        // up there. Setting it to null makes the next getInstance create a new SDK.
        TortaFen.Companion::class.java.superclass.getDeclaredField("created").apply { isAccessible = true }.set(TortaFen.Companion, null)
        // These flags are static, so they are reset here rather than carried over from an earlier
        // test in the same JVM.
        Auth.sessionRequested = false
        Auth.isFetchingGameData = false
        ModuleRegistry.moduleMap.clear()
        FirebaseApp.clearInstancesForTest()
        RequestProvider.clearRequestsForTest()
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    @After
    fun stopSdk() {
        // runCatching swallows any failure from instance or unRegister, so stopSdk never fails a
        // test.
        runCatching { TortaFen.instance.unRegister() }
    }

    /** Creates the SDK as a game does; prefs start empty. */
    fun sdk(): TortaFen {
        Kotpref.init(activity.application)
        // clear() on each model empties its stored values, so every test starts with no prefs.
        listOf<KotprefModel>(PrefGame, PrefAnalytics, PrefSession, PrefUser, PrefSupport, PrefUI, PrefLocales).forEach { it.clear() }
        // Kotpref keeps its string sets cached through clear()
        listOf(PrefAnalytics.trans, PrefAnalytics.purchasesToConsume, PrefSupport.supportList, PrefGame.supportedLangs).forEach { it.clear() }
        // The secret and host are fixed here; restart can pass another key.
        return TortaFen.getInstance(activity.application, "test-secret", "localhost")
    }

    /** Runs the main looper, letting the stand-in answer, until [done] holds (fails after 10 s). */
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            // On timeout, the message lists events and StandIn.calls to show how far the flow got.
            check(System.currentTimeMillis() < end) { "timed out; events=$events calls=${StandIn.calls}" }
            // The sleep gives other threads time to post back before idle drains the queue.
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Advances the main looper's clock (timers) by [ms], letting answers arrive on the way. */
    fun advance(ms: Long) {
        var left = ms
        while (left > 0) {
            Thread.sleep(10)
            // Steps are capped at 500 ms, so advance(1200) runs 500, 500 and then 200. Timers that
            // fire midway can then have their network answers posted before the clock moves
            // further.
            val step = minOf(left, 500)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            left -= step
        }
    }

    /** Registers a started SDK and waits for the first sign-in to reach the game. */
    fun registerAndSignIn(): TortaFen {
        val sdk = sdk()
        sdk.register(activity, callBack)
        waitUntil { events.any { it.startsWith("auth ") } }
        return sdk
    }
}
