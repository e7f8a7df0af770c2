/*
 * Controls the user session. startAuth chooses a guest sign-in or the login dialog. Successful
 * guest sign-in saves the response and fetches game data. logOut always clears the stored session.
 * Social logins register a provider module, and the companion sends the request through
 * AuthRequestHandler. The companion flags are shared by all instances and coordinate with handlers
 * outside this class. The keys loader guards against overlapping loads with its own flag.
 */
package tortafen.octomobsdk.features.auth

import android.app.Application
import android.util.Log
import androidx.fragment.app.FragmentActivity
import api.request.SocialLoginRequest
import app.auth.LoginDialog
import app.common.ModuleRegistry
import app.format.dismissAll
import app.login.LoginProvider
import app.login.LoginResultItem
import auth.AuthApiCallback
import auth.AuthErrorHandler
import auth.AuthRequestHandler
import common.callBack
import exception.AuthException
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Deferred
import network.ApiService
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.features.analytics.Analytic
import tortafen.octomobsdk.network.request.auth.DeviceRequest
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser

/**
 * Sign-in: the login dialog, guest and social sessions, log out, and the SDK settings.
 */
class Auth(
    val application: Application,
    val analytic: Analytic,
    val tortaFenCallBack: TortaFen.TortaFenCallBack?
) {

    /** Told of every sign-in result; null when no user was obtained. */
    var callBack: ((LoginResultItem?) -> Unit)? = null
    val compositeDisposable = CompositeDisposable()
    /**
     * Set by initialize and never reset here.
     */
    var isRunning = false
    /**
     * This must be set by startAuth before auth() runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var activity: FragmentActivity
    private var keysLoading = false

    fun initialize() {
        isRunning = true
        // This forces a settings load even if one is already running.
        updateEncryptionKeys(true)
    }

    /**
     * With no stored session: a guest session when the settings allow it, else the login dialog.
     */
    fun startAuth(activity: FragmentActivity) {
        this.activity = activity
        // A blank token counts as no session. With a stored token, nothing happens here.
        if (PrefSession.token.isNullOrBlank()) {
            if (PrefGame.isAutoGuestAllowed) signInAsGuest() else auth()
        }
    }

    fun auth() {
        // Other dialogs are dismissed first, so the login dialog is the only one open.
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state.
        activity.dismissAll()
        activity.supportFragmentManager.beginTransaction()
            .add(LoginDialog().also { it.auth = this }, "Auth")
            .commitAllowingStateLoss()
    }

    fun signInAsGuest() {
        ApiService.create("https://auth.") { api ->
            api.guestSignIn(PrefGame.platformName, DeviceRequest(PrefUser.guid), PrefGame.gameBundle).callBack({
                // The response is saved before fetchGameData, which does nothing while
                // PrefSession.sessionKey is blank.
                it.saveToPrefs()
                PrefSession.loginState = LoginState.GUEST
                fetchGameData()
            }, { TortaFen.instance.onUserAuthFailure(it) })
        }
    }

    /**
     * Fetches game data at most once at a time, and only with a session key. GameDataSync or
     * ResetAuthCallback clears the flag; no completion callback runs.
     */
    fun fetchGameData() {
        if (!isFetchingGameData && !PrefSession.sessionKey.isNullOrBlank()) {
            // The flag is set before the request starts, so a second call in the meantime does
            // nothing.
            isFetchingGameData = true
            ApiService.create("https://core.", AuthApiCallback(tortaFenCallBack, null))
        }
    }

    /**
     * The local session is cleared even when the server call fails.
     */
    fun logOut() {
        ApiService.create("https://auth.") { api ->
            api.logOut().callBack({ clearSession() }, { clearSession() })
        }
    }

    private fun clearSession() {
        PrefSession.token = null
        PrefSession.sessionKeyPref = null
        PrefSession.login = null
        PrefSession.socketUrl = null
        // timePref goes back to 0 along with the other session prefs.
        PrefSession.timePref = 0
        PrefSession.loginState = LoginState.NONE
        PrefUser.clearUser()
        // Resetting the shared flag lets the next register request the session again.
        sessionRequested = false
        // The game is told only after every pref is cleared.
        tortaFenCallBack?.onUserLogOut()
    }

    fun authFb() = authWith(LoginProvider.FACEBOOK, "Facebook")

    fun authVk() = authWith(LoginProvider.VKONTAKTE, "VK")

    fun authGoogle() = authWith(LoginProvider.GOOGLE, "Google")

    fun authGooglePlay() = authWith(LoginProvider.GOOGLE_PLAY, "Google Play")

    private fun authWith(provider: LoginProvider, name: String) {
        try {
            // register throws AuthException when the provider is not set up. That failure is
            // reported as a new exception with a fixed message, not the original one.
            ModuleRegistry.register(provider)
        } catch (e: AuthException) {
            Log.e("TortaFen.Auth", "$name auth is not configured!")
            AuthErrorHandler(this)(AuthException("$name auth is not configured!"))
        }
    }

    /**
     * Tells the core server about this device. Failures are only logged, so the modules still start.
     */
    suspend fun checkUserId() {
        var request: Deferred<Unit>? = null
        // create calls its block before returning, so request is already assigned when the await
        // below runs.
        ApiService.create("https://core.") {
            request = it.checkDevice(PrefGame.platformName, DeviceRequest(PrefUser.guid), PrefGame.gameBundle)
        }
        try {
            request?.await()
        } catch (e: Exception) {
            Log.e("TortaFen.Auth", "checkUserId: ${e.message}")
        }
    }

    /**
     * Loads the SDK's keys and settings. Without force, a call made while a load runs does nothing.
     */
    fun updateEncryptionKeys(force: Boolean) {
        // For example, while a load is running, updateEncryptionKeys(false) returns at once, and
        // updateEncryptionKeys(true) starts a second load.
        if (keysLoading && !force) return
        keysLoading = true
        ApiService.create("https://core.") { api ->
            api.getSettings(PrefGame.platformName, PrefGame.gameBundle).callBack({
                // Both paths reset the flag, so a failed load does not block later calls.
                keysLoading = false
                it.applyToPrefs()
            }, { keysLoading = false })
        }
    }

    companion object {
        /** Set once the saved session was requested, so a second register sends no second request. */
        var sessionRequested = false
        /** Set while game data is fetched; GameDataSync or ResetAuthCallback clears it. */
        var isFetchingGameData = false

        /**
         * Sends the social login; force repeats it after the user accepted a merge.
         */
        fun login(auth: Auth, request: SocialLoginRequest, force: Boolean, platform: String, providerId: String?, item: LoginResultItem) {
            // This sets force on the caller's request object itself, not on a copy.
            request.force = force
            ApiService.create("https://auth.", AuthRequestHandler(request, platform, providerId, item, auth))
        }
    }
}
