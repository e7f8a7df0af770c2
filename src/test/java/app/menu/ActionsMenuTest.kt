/*
 * Extension helpers shared with other tests sign in and wait for settings and texts, run the main
 * looper, find dialogs by tag, and reopen the actions menu so each lookup sees a fresh view. The
 * tests check that the menu opens only once and that each button leads to its dialog, intent or
 * exit prompt. They also check that button visibility follows PrefGame and PrefSupport, and that a
 * language pick applies at once, or only after a confirmed prompt when an HTML game URL is set. A
 * last test checks that a floating button appears after five seconds at a fixed position.
 */
package app.menu

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Point
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Spinner
import androidx.fragment.app.DialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import tortafen.octomobsdk.R
import tortafen.octomobsdk.SdkTest
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefLocales
import tortafen.octomobsdk.shared.PrefSupport
import tortafen.octomobsdk.shared.PublishType
import tortafen.octomobsdk.ui.langselector.LangsSpinnerAdapter
import util.DpConverter

/** Signs in and waits for the settings, the language and the texts. */
fun SdkTest.ready(): TortaFen = registerAndSignIn().also {
    // Signing in alone does not guarantee the settings and texts answers have landed; zendeskAppId
    // and localesJson mark each of them.
    waitUntil { PrefSupport.zendeskAppId != null && !PrefLocales.localesJson.isNullOrBlank() }
}

fun SdkTest.idle() = shadowOf(Looper.getMainLooper()).idle()

fun SdkTest.dialog(tag: String) = activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

/** Opens the menu as the game does and gives its view. */
fun SdkTest.menu(): View {
    // Dismissing first and idling makes showActionsMenu build a new dialog, so the returned view
    // reflects prefs changed since the last call.
    dialog("Actions")?.dismissAllowingStateLoss()
    idle()
    TortaFen.instance.showActionsMenu()
    idle()
    return dialog("Actions")!!.requireView()
}

fun SdkTest.click(id: Int) {
    // The click goes through menu(), which reopens the menu, so it acts on the current prefs.
    menu().findViewById<View>(id).performClick()
    idle()
}

class ActionsMenuTest : SdkTest() {

    private fun answer(button: Int) {
        (dialog("Inform")!!.dialog as AlertDialog).getButton(button).performClick()
        idle()
    }

    @Test
    fun menuOpensOnceAndEachButtonLeadsToItsJob() {
        val sdk = ready()
        // currentLang is set before the menu opens, so the button texts come from the Russian
        // texts, as the btAuth check shows.
        PrefGame.currentLang = "ru"
        sdk.setPublishType(PublishType.STANDALONE)
        sdk.showActionsMenu()
        idle()
        val first = dialog("Actions")!!
        sdk.showActionsMenu()
        idle()
        assertSame(first, dialog("Actions"))
        assertTrue(first.isAdded)
        assertEquals("Вход в аккаунт", first.requireView().findViewById<Button>(R.id.btAuth).text)
        // Each of these buttons opens a dialog with the paired tag, possibly after a network
        // answer, hence waitUntil.
        listOf(R.id.btAuth to "Auth", R.id.btBuy to "Pay", R.id.btServer to "Server").forEach { (id, tag) ->
            click(id)
            waitUntil { dialog(tag) != null }
        }
        click(R.id.btCommunity)
        assertEquals(PrefGame.communityUrl, shadowOf(activity).nextStartedActivity.dataString)
        click(R.id.btExitGame)
        // The negative answer on the "Inform" prompt keeps the activity running; the positive one
        // finishes it.
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(activity.isFinishing)
        click(R.id.btExitGame)
        answer(DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun buttonsFollowThePrefs() {
        ready()
        fun shown() = menu().let { v ->
            listOf(R.id.btCommunity, R.id.btSupport, R.id.btServer, R.id.btAuth).map { v.findViewById<View>(it).visibility == View.VISIBLE }
        }
        // Trace: with no community URL, no support URL, no zendeskAppId and showBtServer false,
        // only auth shows. Setting zendeskAppId alone makes support visible while supportUrl is
        // still null. The showBt flags then hide each button even when its source is set.
        PrefGame.communityUrl = null
        PrefGame.supportUrl = null
        PrefSupport.zendeskAppId = null
        PrefGame.showBtServer = false
        assertEquals(listOf(false, false, false, true), shown())
        PrefSupport.zendeskAppId = "app"
        PrefGame.communityUrl = "https://core.localhost/community"
        assertEquals(listOf(true, true, false, true), shown())
        PrefGame.showBtCommunity = false
        PrefGame.showBtSupport = false
        PrefGame.showBtAuth = false
        assertEquals(listOf(false, false, false, false), shown())
    }

    @Test
    fun languageIsAppliedAtOnceOrAfterTheRestartPromptOfAnHtmlGame() {
        ready()
        fun choose(code: String) = menu().findViewById<Spinner>(R.id.spLangs).let { sp ->
            sp.setSelection((sp.adapter as LangsSpinnerAdapter).items.indexOfFirst { it.code == code })
            idle()
        }
        choose("ru")
        waitUntil { "language ru" in events }
        assertEquals("ru", PrefGame.currentLang)
        assertEquals("Вход в аккаунт", dialog("Actions")!!.requireView().findViewById<Button>(R.id.btAuth).text)
        // A non-null htmlGameUrl turns a language pick into a "Change lang" prompt instead of an
        // immediate change.
        PrefGame.htmlGameUrl = "https://core.localhost/game"
        fun prompt(button: Int) {
            choose("de")
            // The language stays "ru" until the prompt is answered.
            assertEquals("ru", PrefGame.currentLang)
            (dialog("Change lang")!!.dialog as AlertDialog).getButton(button).performClick()
            idle()
        }
        prompt(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("ru", PrefGame.currentLang)
        assertFalse(activity.isDestroyed)
        prompt(DialogInterface.BUTTON_POSITIVE)
        // Confirming changes the language and destroys the activity; the earlier decline changed
        // neither.
        waitUntil { "language de" in events && activity.isDestroyed }
        assertEquals("de", PrefGame.currentLang)
    }

    @Test
    fun floatingButtonAppearsFiveSecondsAfterRegisterAndOpensTheMenu() {
        ready()
        val root = activity.findViewById<ViewGroup>(android.R.id.content)
        val before = root.childCount
        // advance moves the looper clock five seconds, so the delayed add of the button runs.
        advance(5000)
        assertEquals(before + 1, root.childCount)
        val button = root.getChildAt(before)
        val size = Point().also { activity.windowManager.defaultDisplay.getSize(it) }
        // The expected position is 90% of the display width and 50% of its height, each minus 48
        // dp in pixels, with integer division. For example, a width of 320 px with 48 dp equal to
        // 48 px gives x = 288 − 48 = 240.
        assertEquals((size.x * 90 / 100 - DpConverter.dpToPx(48)).toFloat(), button.x)
        assertEquals((size.y * 50 / 100 - DpConverter.dpToPx(48)).toFloat(), button.y)
        button.performClick()
        idle()
        assertTrue(dialog("Actions")!!.isAdded)
    }
}
