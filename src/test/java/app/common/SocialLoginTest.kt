/*
 * Robolectric tests of social sign-in. VK, Google Play and Twitch are driven through the
 * activities they start and the results fed back through TortaFen.instance.activityResult with
 * each provider's request code. The provider-name mapping is checked for every LoginProvider, and
 * the merge warning is answered both ways. Success is read from the auth event,
 * PrefSession.loginState and StandIn.lastSocialLogin.
 */
package app.common

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import app.auth.AuthActivity
import app.auth.AuthManager
import app.auth.LoginDialog
import app.login.LoginProvider
import app.login.LoginResultItem
import app.ui.InfoDialog
import auth.AuthSuccessHandler
import kotlinx.android.synthetic.main.dialog_reg_login.*
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.StandIn
import tortafen.octomobsdk.SdkTest
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUI
import vkauth.VkLogin
import vkauth.VkUserCallback

class SocialLoginTest : SdkTest() {

    /**
     * Counts auth and authFailure events only.
     */
    private val ev get() = events.filter { it.startsWith("auth") }

    /**
     * Waits until the applied settings turn on vkEnabled, so the VK button exists, then clears
     * events.
     */
    private fun signedIn() = registerAndSignIn().also { waitUntil { PrefUI.vkEnabled }; events.clear() }

    private fun open(): LoginDialog {
        TortaFen.instance.auth.auth()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentByTag("Auth") as LoginDialog
    }

    /**
     * Takes the next activity started for a result and asserts its request code before returning
     * the intent, so a wrong provider fails here.
     */
    private fun started(code: Int): Intent = shadowOf(activity).nextStartedActivityForResult.also { assertEquals(code, it.requestCode) }.intent

    /**
     * Defaults to RESULT_OK; pass another code for cancel paths.
     */
    private fun result(code: Int, data: Intent?, rc: Int = Activity.RESULT_OK) = TortaFen.instance.activityResult(code, rc, data)

    /**
     * Events are cleared first, so exactly one authFailure with the given message must follow act.
     */
    private fun expectFailure(message: String, act: () -> Unit) {
        events.clear(); act(); waitUntil { ev.isNotEmpty() }
        assertEquals("authFailure $message", ev.single())
    }

    /**
     * Expects one auth event for the stored user id and the given LoginState. The last social
     * login must carry the provider name, external id and token, with force false.
     */
    private fun signsInAs(state: LoginState, provider: String, id: String, token: String) {
        waitUntil { ev.isNotEmpty() }
        assertEquals("auth ${PrefSession.userGuidPref}", ev.single())
        assertEquals(state, PrefSession.loginState)
        val s = StandIn.lastSocialLogin!!
        assertEquals(listOf(provider, id, token, false), listOf(s.provider, s.externalId, s.accessToken, s.force))
    }

    private fun warning() = activity.supportFragmentManager.fragments.filterIsInstance<InfoDialog>()
        .lastOrNull { it.requireArguments().getString("message")!!.startsWith("You're trying") }

    /**
     * The access token is t plus the id, so id 42 gives t42.
     */
    private fun item(p: LoginProvider, id: String) = LoginResultItem().apply { platform = p; this.id = id; accessToken = "t$id" }

    /**
     * The VK button starts the VK login with request code 282, and its result signs in as
     * VKONTAKTE.
     */
    @Test
    fun vkButtonSignsIn() {
        signedIn()
        val d = open()
        // The VK and Google Play buttons show, while Facebook stays hidden.
        assertTrue(d.btVK.isShown && d.btGooglePlay.isShown)
        assertEquals(View.GONE, d.btFb.visibility)
        d.btVK.performClick()
        assertEquals("com.vk.api.sdk.LOGIN", started(282).action)
        val token = StandIn.issueVkToken(42, "Ann", "Lee")
        // User 42 in the result must sign in with external id 42 and the issued token.
        result(282, Intent().putExtra("access_token", token).putExtra("user_id", 42))
        signsInAs(LoginState.VKONTAKTE, "vk", "42", token)
        assertEquals("5.131", StandIn.lastSocialLogin!!.apiVersion)
        val vk = ModuleRegistry.moduleMap[LoginProvider.VKONTAKTE] as VkLogin
        // A null result intent counts as cancellation; a user callback with an empty list counts
        // as a failure to get results.
        expectFailure("User has cancelled the job.") { result(282, null) }
        expectFailure("Failed to get results.") { VkUserCallback(vk, null).success(emptyList()) }
    }

    @Test
    fun googlePlayButtonSignsIn() {
        activity.setContentView(FrameLayout(activity).apply { addView(FrameLayout(activity)) })
        signedIn()
        open().btGooglePlay.performClick()
        val intent = started(9001)
        // The sign-in intent must carry a server client id ending in the Google client domain.
        assertTrue(intent.getStringExtra("googleSignInOptions.serverClientId")!!.endsWith(".apps.googleusercontent.com"))
        result(9001, Intent().putExtra("googleSignInAccount.id", "g-7").putExtra("googleSignInAccount.idToken", "gtok"))
        signsInAs(LoginState.GOOGLE_PLAY, "google_play", "g-7", "gtok")
        // Status 12501 in the result is reported as cancellation, and status 8 as a failure to get
        // results.
        expectFailure("User has cancelled the job.") { result(9001, Intent().putExtra("googleSignInStatus", 12501)) }
        expectFailure("Failed to get results.") { result(9001, Intent().putExtra("googleSignInStatus", 8)) }
    }

    @Test
    fun twitchModuleSignsIn() {
        signedIn()
        // Registering the Twitch module starts AuthActivity at once, with request code 105.
        ModuleRegistry.register(LoginProvider.TWITCH)
        val intent = started(105)
        val authorize = intent.getStringExtra(AuthActivity.EXTRA_AUTHORIZE_URL)!!
        // The authorize URL is fetched without following redirects, so its Location header yields
        // the redirect page to feed the web view.
        val redirect = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(authorize).build()).execute().use { it.header("Location")!! }
        // Runs AuthActivity with the started intent and reports url as a page start to its web
        // view. It then waits for the activity to finish and passes its result back under code
        // 105.
        fun page(url: String) {
            val auth = Robolectric.buildActivity(AuthActivity::class.java, intent).setup().get()
            val web = auth.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
            shadowOf(web).webViewClient.onPageStarted(web, url, null)
            waitUntil { auth.isFinishing }
            result(105, shadowOf(auth).resultIntent, shadowOf(auth).resultCode)
        }
        page(redirect)
        waitUntil { ev.isNotEmpty() }
        signsInAs(LoginState.TWITCH, "twitch", "10000001", StandIn.lastSocialLogin!!.accessToken!!)
        // Altering the state parameter makes the redirect count as cancelled.
        expectFailure("User has cancelled the job.") { page(redirect.replace("state=", "state=x")) }
        // A result that is not JSON, or no result extra at all, fails with the same message.
        expectFailure("Failed to get results.") { result(105, Intent().putExtra(AuthManager.EXTRA_RESULT, "not json")) }
        expectFailure("Failed to get results.") { result(105, Intent()) }
    }

    @Test
    fun providersMapToTheirNamesAndStatesOrAreNotConfigured() {
        // For each provider, calls AuthSuccessHandler directly with a built result and waits until
        // the server saw the expected name and loginState took the provider's name.
        val sdk = signedIn()
        // These names match the keys applyToPrefs reads from the providers map; for example,
        // VKONTAKTE is sent as vk.
        val names = mapOf(
            LoginProvider.GOOGLE to "google", LoginProvider.GOOGLE_PLAY to "google_play", LoginProvider.FACEBOOK to "fb",
            LoginProvider.VKONTAKTE to "vk", LoginProvider.HUAWEI to "huawei", LoginProvider.TWITCH to "twitch"
        )
        for ((p, name) in names) {
            events.clear()
            AuthSuccessHandler(sdk.auth)(item(p, p.name))
            waitUntil { StandIn.lastSocialLogin?.provider == name && PrefSession.loginState.name == p.name && ev.isNotEmpty() }
        }
        // An empty id fails with Missing external_id.
        expectFailure("Missing external_id") { AuthSuccessHandler(sdk.auth)(item(LoginProvider.VKONTAKTE, "")) }
        // Providers whose auth is not configured report that through the same authFailure event.
        expectFailure("Facebook auth is not configured!") { sdk.auth.authFb() }
        expectFailure("Google auth is not configured!") { sdk.auth.authGoogle() }
        expectFailure("Huawei auth is not configured!") { open().btHuawei.performClick() }
    }

    @Test
    fun socialMergeConflictAsksYesForcesNoStops() {
        // First signs in with VK id 42 so that the account exists, then returns to guest, so the
        // next VK login conflicts.
        val sdk = signedIn()
        AuthSuccessHandler(sdk.auth)(item(LoginProvider.VKONTAKTE, "42"))
        waitUntil { ev.isNotEmpty() }
        sdk.auth.signInAsGuest()
        waitUntil { PrefSession.loginState == LoginState.GUEST && ev.size > 1 }
        events.clear()
        // Answers No first, then Yes; each round starts with a fresh request whose warning is
        // awaited.
        for (yes in listOf(false, true)) {
            // Reset so that lastSocialLogin holds only this round's request.
            StandIn.lastSocialLogin = null
            AuthSuccessHandler(sdk.auth)(item(LoginProvider.VKONTAKTE, "42"))
            waitUntil { warning() != null }
            val warn = warning()!!
            (warn.dialog as AlertDialog).getButton(if (yes) AlertDialog.BUTTON_POSITIVE else AlertDialog.BUTTON_NEGATIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // After No, the last request is still the unforced one, and no auth event has arrived.
            if (!yes) assertEquals(false to emptyList<String>(), StandIn.lastSocialLogin!!.force to ev)
        }
        waitUntil { ev.isNotEmpty() }
        assertEquals(listOf("auth 1000001"), ev)
        // After Yes, the final request is forced and the state becomes VKONTAKTE, with no warning
        // left open.
        assertEquals(true to LoginState.VKONTAKTE, StandIn.lastSocialLogin!!.force to PrefSession.loginState)
        assertNull(warning())
    }
}
