/*
 * restart() behaves like a new process: it unregisters the current SDK, clears the companion's
 * created field and creates a new SDK while leaving the prefs as they are. The first test checks a
 * first start that registers the device before a guest sign-in and fills game prefs, locales and
 * localized texts. It then checks heartbeats, which are sent once a minute only while a session
 * time is set and the SDK is registered. Finally it checks a second start that restores the
 * session and reports auth and server once despite two register calls. Other tests check locales
 * fetch queuing and that an empty secret reaches onUserAuthFailure.
 */
package tortafen.octomobsdk

import android.view.ViewGroup
import app.format.localizeText
import common.findRootView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import standin.StandIn
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefLocales
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser
import tortafen.octomobsdk.shared.PublishType

/** A process restart: the SDK stopped and forgotten, prefs kept. */
internal fun SdkTest.restart(key: String = "test-secret"): TortaFen {
    runCatching { TortaFen.instance.unRegister() }
    TortaFen.Companion::class.java.superclass.getDeclaredField("created").apply { isAccessible = true }.set(TortaFen.Companion, null)
    return TortaFen.getInstance(activity.application, key, "localhost")
}

class StartTest : SdkTest() {
    /**
     * beats() sums the heartbeat counts that StandIn keeps per key.
     */
    private fun beats() = StandIn.heartbeats.values.sum()
    private fun count(path: String) = StandIn.calls.count { path in it }

    @Test
    @Config(qualifiers = "ru")
    fun firstStartGuestThenSecondStartRestoresTheSession() {
        val sdk = registerAndSignIn()
        val calls = StandIn.calls
        // /device must come before /guest. indexOfFirst gives -1 for a missing path, which falls
        // outside the range, and a missing /guest makes the range empty.
        assertTrue(calls.indexOfFirst { "/device" in it } in 0 until calls.indexOfFirst { "/guest" in it })
        assertFalse(PrefUser.guid.isNullOrBlank())
        assertEquals(sdk.application.packageName, PrefGame.packageName)
        waitUntil { PrefLocales.localesJson != null }
        assertFalse(PrefAnalytics.isFirstLaunch2)
        assertEquals(setOf("en", "ru", "de"), PrefGame.supportedLangs)
        // Under the "ru" qualifier the device language is Russian, and the stored URLs carry
        // lang=ru.
        assertEquals("https://core.localhost/support/${PrefGame.packageName}?lang=ru", PrefGame.supportUrl)
        assertEquals("https://core.localhost/community/${PrefGame.packageName}?lang=ru", PrefGame.communityUrl)
        assertEquals("Вход в аккаунт", "Account login".localizeText())
        PrefGame.currentLang = "de"
        // A text missing from the locales comes back unchanged.
        assertEquals("Konto-Anmeldung" to "No such text", "Account login".localizeText() to "No such text".localizeText())
        PrefGame.currentLang = "en"
        assertEquals("Account login", "Account login".localizeText())
        assertNull(activity.supportFragmentManager.findFragmentByTag("HTML"))

        assertEquals(0, beats())
        advance(60_000)
        waitUntil { beats() == 1 }
        assertEquals(1, (findRootView(activity) as ViewGroup).childCount)
        // With timePref at 0 the next minute sends no beat. After unRegister no beat is sent
        // either, so the count stays at 1; the sleep lets any late request land before it is read.
        PrefSession.timePref = 0
        advance(60_000)
        PrefSession.timePref = 1
        sdk.unRegister()
        advance(60_000)
        Thread.sleep(300)
        assertEquals(1, beats())

        events.clear()
        calls.clear()
        var sig = ""
        // host forwards everything to callBack and also captures the signature.
        val host = object : TortaFen.TortaFenCallBack by callBack {
            override fun onUserAuthSuccess(gameUserId: Long, signature: String) = callBack.onUserAuthSuccess(gameUserId, signature).also { sig = signature }
        }
        val again = restart()
        again.register(activity, host)
        // Registering twice must still yield a single auth event and a single server event.
        again.register(activity, host)
        waitUntil { "server server-1" in events }
        // The signature passed to the host equals the stored sigPref and is 64 characters long.
        assertEquals(64 to PrefSession.sigPref, sig.length to sig)
        assertEquals(listOf("auth ${PrefSession.userGuidPref}", "server server-1"), events.filter { !it.startsWith("pay") })
        assertEquals(listOf("server-1", LoginState.GUEST, PrefSession.userIdPref, "en"), listOf(again.serverID, again.loginState, again.userID, again.userLanguage))
        assertTrue(again.payablePacks!!.contains("${PrefGame.packageName}.gems_100"))
        again.setPublishType(PublishType.RUSTORE)
        assertEquals("rustore", PrefGame.platformName)
        advance(5_000)
        // calls was cleared before this start, so exactly one /game-data call means setPublishType
        // did not trigger another fetch.
        assertEquals(1, count("/game-data"))
        val before = beats()
        advance(60_000)
        waitUntil { beats() > before }
        Thread.sleep(300)
        assertEquals(before + 1, beats())
    }

    @Test
    fun queuedLocalesCallsShareOneFetchAndAFailedFetchLetsTheNextOneRun() {
        val sdk = registerAndSignIn()
        waitUntil { PrefLocales.localesJson != null }
        // Fetching this pack fails. Waiting for localesBusy to drop shows that the failure
        // released the busy state.
        PrefLocales.packName = "missing"
        sdk.updateLocales()
        waitUntil { count("/locales/missing") == 1 && !sdk.localesBusy }
        PrefLocales.packName = "sdk"
        val done = mutableListOf<Int>()
        (1..3).forEach { i -> sdk.updateLocales { done += i } }
        waitUntil { done.size == 3 }
        assertEquals(listOf(1, 2, 3), done)
        // The three calls are the sign-in's fetch, the failed one and a single fetch shared by the
        // three queued calls.
        assertEquals(3, count("/locales/"))
    }

    @Test
    fun refusedAnswersReachTheErrorHandlers() {
        sdk()
        // sdk() clears the prefs first; restart("") then creates the SDK with an empty secret.
        restart("").register(activity, callBack)
        waitUntil { events.any { "auth" in it } }
        assertEquals(listOf("authFailure Missing secret key"), events.filter { "auth" in it })
        // The failed sign-in leaves isFirstLaunch2 true, whereas a successful first start sets it
        // false.
        assertTrue(PrefAnalytics.isFirstLaunch2)
    }
}
