/*
 * Robolectric tests of the login dialog that TortaFen.instance.auth.auth() opens. They cover email
 * sign-up and sign-in, guest sign-in and log-out, the mode rules, field validation, the links and
 * the merge warning. Each test presses the dialog's views, waits for the callback events the
 * SdkTest base records, then checks PrefSession and the requests StandIn received.
 */
package app.auth

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.view.View
import app.ui.InfoDialog
import kotlinx.android.synthetic.main.dialog_reg_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.StandIn
import tortafen.octomobsdk.R
import tortafen.octomobsdk.SdkTest
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession

class LoginDialogTest : SdkTest() {

    /**
     * Only events starting with auth, plus logOut, are counted, so other callback events cannot
     * upset size checks such as ev.size > 2.
     */
    private val ev get() = events.filter { it.startsWith("auth") || it == "logOut" }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Null when no fragment tagged Auth is attached.
     */
    private fun dialog() = activity.supportFragmentManager.findFragmentByTag("Auth") as LoginDialog?

    private fun open(): LoginDialog {
        // The main looper is idled before the lookup so that the dialog added by auth() is
        // attached; the !! fails the test at once if it was not shown.
        TortaFen.instance.auth.auth()
        idle()
        return dialog()!!
    }

    /**
     * Signs in through the base class, waits until the settings are applied (seen when
     * agreementUrl is set), then clears events so each test counts from zero.
     */
    private fun signedIn(): TortaFen = registerAndSignIn().also { waitUntil { PrefGame.agreementUrl != null }; events.clear() }

    private fun LoginDialog.logIn(email: String, pass: String) {
        etEmail.setText(email); etPass.setText(pass); btLogin.performClick()
    }

    /**
     * The latest InfoDialog whose message starts with the merge warning text, or null if none is
     * shown.
     */
    private fun warning() = activity.supportFragmentManager.fragments.filterIsInstance<InfoDialog>()
        .lastOrNull { it.requireArguments().getString("message")!!.startsWith("You're trying") }

    /**
     * A field counts as valid when its text is drawn in the etValidText colour.
     */
    private fun valid(v: android.widget.TextView) = v.currentTextColor == activity.getColor(R.color.etValidText)

    /**
     * Creates an email account while signed in as guest, checks the short account view, logs out,
     * then fails and succeeds at logging in to that account.
     */
    @Test
    fun emailAccountCreatedThenLoggedInAgain() {
        signedIn()
        var d = open()
        d.btRegister.performClick()
        assertTrue(d.etPassConfirm.isShown)
        d.etEmail.setText("ann@example.com"); d.etPass.setText("secret1"); d.etPassConfirm.setText("secret1")
        d.btCreateAcc.performClick()
        waitUntil { ev.isNotEmpty() }
        // Exactly one auth event is expected, carrying user id 1000001.
        assertEquals(listOf("auth 1000001"), ev)
        assertEquals(LoginState.EMAIL, PrefSession.loginState)
        d = open()
        // When signed in by email, the dialog opens in the short layout showing account and
        // provider instead of the full form.
        assertTrue(d.llShort.isShown && !d.llFull.isShown)
        assertEquals("Account: ann@example.com", d.tvAccount.text.toString())
        assertEquals("Logged in by: email", d.tvLoggedBy.text.toString())
        d.btLogOut.performClick()
        waitUntil { "logOut" in events }
        assertEquals(LoginState.NONE, PrefSession.loginState)
        d = open()
        // After log-out, the full form and the guest button are back.
        assertTrue(d.llFull.isShown && d.btGuest.isShown)
        d.logIn("ann@example.com", "wrong12")
        // ev keeps earlier events: after the create event and logOut, the failure is the third
        // entry, so size > 2 waits for it, and size > 3 waits for the successful login that
        // follows.
        waitUntil { ev.size > 2 }
        assertEquals("authFailure Wrong password", ev.last())
        d.logIn("ann@example.com", "secret1")
        waitUntil { ev.size > 3 }
        assertEquals("auth 1000001", ev.last())
        assertEquals(LoginState.EMAIL, PrefSession.loginState)
    }

    /**
     * With auto guest turned off, register shows the dialog instead of signing in as guest, so the
     * state stays NONE until the guest button is pressed.
     */
    @Test
    fun guestFromTheDialogThenLogOut() {
        sdk()
        PrefGame.isAutoGuestAllowed = false
        TortaFen.instance.register(activity, callBack)
        waitUntil { dialog() != null }
        assertEquals(LoginState.NONE, PrefSession.loginState)
        dialog()!!.btGuest.performClick()
        waitUntil { ev.isNotEmpty() }
        // The auth event carries userGuidPref, the id stored for the guest.
        assertEquals("auth ${PrefSession.userGuidPref}", ev.single())
        assertEquals(LoginState.GUEST, PrefSession.loginState)
        // The dialog closes after a successful sign-in.
        assertNull(dialog())
        TortaFen.instance.auth.logOut()
        waitUntil { "logOut" in events }
        // Log-out must send a logout POST, reset loginState and clear the stored token.
        assertTrue(StandIn.calls.any { it.startsWith("POST auth.localhost/v1/logout") })
        assertEquals(LoginState.NONE, PrefSession.loginState)
        assertNull(PrefSession.token)
    }

    /**
     * For every LoginState, asking for LOGIN gives LOGOUT when the user is signed in by email or a
     * provider, and LOGIN for NONE and GUEST; REGISTER is kept as set in every state. Looping over
     * values() covers any state added later.
     */
    @Test
    fun registerSticksAndAnySignedInStateLogsOut() {
        sdk()
        val d = LoginDialog()
        for (state in LoginState.values()) {
            PrefSession.loginState = state
            d.mode = AuthMode.LOGIN
            val signedIn = state != LoginState.NONE && state != LoginState.GUEST
            assertEquals(state.name, if (signedIn) AuthMode.LOGOUT else AuthMode.LOGIN, d.mode)
            d.mode = AuthMode.REGISTER
            assertEquals(AuthMode.REGISTER, d.mode)
        }
    }

    /**
     * Checks that the email, password and confirmation fields show the valid colour only for input
     * the dialog accepts.
     */
    @Test
    fun fieldsTurnValidOnlyWhenPatternsAndConfirmationMatch() {
        signedIn()
        val d = open()
        d.btRegister.performClick()
        // The domain has no dot, so EMAIL_PATTERN cannot match.
        d.etEmail.setText("ann@example")
        assertFalse(valid(d.etEmail))
        d.etEmail.setText("ann@example.com")
        assertTrue(valid(d.etEmail))
        // abc12 matches PASSWORD_PATTERN yet must show invalid, so the dialog checks more than the
        // pattern; abc 123 fails on its space.
        for (bad in listOf("abc12", "abc 123")) {
            d.etPass.setText(bad)
            assertFalse(bad, valid(d.etPass))
        }
        d.etPass.setText("secret1")
        assertTrue(valid(d.etPass))
        // The confirmation is valid only when it equals the password.
        d.etPassConfirm.setText("secret2")
        assertFalse(valid(d.etPassConfirm))
        d.etPassConfirm.setText("secret1")
        assertTrue(valid(d.etPassConfirm))
    }

    /**
     * Checks that each link opens its URL, that a null or empty URL hides its link, and that
     * tapping the account copies it.
     */
    @Test
    fun linksOpenTheirUrlsOrHideAndTheAccountIsCopied() {
        signedIn()
        var d = open()
        val app = shadowOf(activity.application)
        // Cleared so that nextStartedActivity returns the intents these clicks start, not earlier
        // ones.
        app.clearNextStartedActivities()
        d.tvForgotPassword.performClick()
        assertEquals("https://auth.localhost/password/restore", app.nextStartedActivity.data.toString())
        d.tvAgree.performClick()
        val agree = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://core.localhost/agreement", agree.action to agree.data.toString())
        d.tvAccount.performClick()
        // Tapping the account puts PrefSession.login on the clipboard.
        val clip = activity.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals(PrefSession.login, clip.getItemAt(0).text.toString())
        PrefGame.passwordRestoreUrl = null
        // A null URL and an empty URL both hide their link once the dialog is reopened.
        PrefGame.agreementUrl = ""
        d = open()
        assertEquals(View.GONE to View.GONE, d.tvForgotPassword.visibility to d.tvAgree.visibility)
    }

    /**
     * Logging in to an existing email account while signed in as guest shows the merge warning;
     * the positive button then completes the sign-in to that account.
     */
    @Test
    fun emailMergeConflictAsksThenForces() {
        // The account is created before sign-in, so the login hits an existing user.
        StandIn.addEmailUser("bob@example.com", "secret1")
        signedIn()
        open().logIn("bob@example.com", "secret1")
        waitUntil { warning() != null }
        // The session stays guest until the warning is answered.
        assertEquals(LoginState.GUEST, PrefSession.loginState)
        val warn = warning()!!
        (warn.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { ev.isNotEmpty() }
        assertEquals(listOf("auth 1000001"), ev)
        assertEquals(LoginState.EMAIL, PrefSession.loginState)
    }
}
