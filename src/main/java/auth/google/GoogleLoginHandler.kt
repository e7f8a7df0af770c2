/*
 * Signs a user in with Google using the Play Games sign-in options and turns the outcome into a
 * LoginResultItem for the listener. startLogin launches the sign-in intent under RC_SIGN_IN, and
 * onActivityResult acts only on that request code. On success, it passes the account to
 * handleSignInAccount; on an ApiException, it reports null with an AuthException. The sign-in
 * client and its config are both lazy, so neither is built until the first startLogin.
 */
package auth.google

import app.common.ActivityResultModule
import android.content.Intent
import android.util.Log
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.games.Games
import exception.AuthException
import app.login.LoginProvider
import app.login.LoginResultItem

class GoogleLoginHandler(activity: FragmentActivity) : ActivityResultModule(activity) {

    /**
     * Built on first use. The ID token is requested only when serverClientId is non-blank;
     * otherwise account.idToken is null and the reported accessToken ends up empty.
     */
    private val signInClient: Lazy<GoogleSignInClient> = lazy {
        GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).apply {
            config.serverClientId.let { serverClientId ->
                if (!serverClientId.isNullOrBlank()) {
                    requestIdToken(serverClientId)
                }
            }
            if (config.requestEmail) requestEmail()
            if (config.requestProfile) requestProfile()
        }.build().let { signInOption ->
            return@lazy GoogleSignIn.getClient(activity, signInOption)
        }
    }

    /**
     * Resolved through GoogleLoginConfigFactory the first time the signInClient builder reads it.
     */
    private val config: GoogleLoginConfig by lazy(GoogleLoginConfigFactory)

    override fun startLogin() {
        // Reading value here builds the client, and with it the config, on the first call.
        activity.startActivityForResult(signInClient.value.signInIntent, RC_SIGN_IN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // getResult throws ApiException on failure; if it returns null instead, the
                // listener is never called.
                task.getResult(ApiException::class.java)?.let { account ->
                    handleSignInAccount(account)
                }
            } catch (e: ApiException) {
                Log.e("GooglePlayLogin", e.statusCode.toString())
                e.printStackTrace()
                // Status 12501 yields the cancellation message; every other status yields the
                // generic failure message.
                listener?.onResult(
                    null,
                    if (e.statusCode.equals(12501)) AuthException("User has cancelled the job.")
                    else AuthException("Failed to get results.")
                )
            }
        }
    }

    /**
     * Throws if the activity's content root's first child is not a ViewGroup, because the cast is
     * unchecked.
     */
    private fun handleSignInAccount(account: GoogleSignInAccount) {
        // Play Games popups are shown over the root view of the activity's content
        val viewGroupContent = activity.findViewById<ViewGroup>(android.R.id.content)
            .getChildAt(0) as ViewGroup
        Games.getGamesClient(activity, account).setViewForPopups(viewGroupContent)

        // Null account fields become empty strings, photoUrl fills both picture fields, and
        // emailVerified is always true.
        listener?.onResult(LoginResultItem().apply {
            platform = LoginProvider.GOOGLE_PLAY
            result = true
            accessToken = account.idToken ?: ""
            id = account.id ?: ""
            name = account.displayName ?: ""
            thumbnailPicture = account.photoUrl?.toString() ?: ""
            profilePicture = account.photoUrl?.toString() ?: ""
            email = account.email ?: ""
            firstName = account.account?.name ?: ""
            nickname = account.givenName ?: ""
            emailVerified = true
        }, null)
    }

    companion object {
        private const val RC_SIGN_IN = 9001
    }

}
