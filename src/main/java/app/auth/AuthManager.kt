/*
 * Starts AuthActivity for a result with the two URLs, the form fields and the provider's name,
 * which becomes the screen title. The calling activity later gets requestCode back with the token
 * body under EXTRA_RESULT, or a cancel.
 */
package app.auth

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.login.LoginProvider

/**
 * OAuth code flow in AuthActivity: the token endpoint's answer comes back as the activity result.
 */
object AuthManager {

    const val EXTRA_RESULT = "5007b400-fe6c-4e65-834b-42ec5b91cd6e"

    /**
     * args are the token request's form fields; redirect_uri among them is where the authorize
     * page sends the code.
     */
    fun requestToken(
        activity: FragmentActivity,
        requestCode: Int,
        provider: LoginProvider,
        authorizeUrl: String,
        tokenUrl: String,
        args: HashMap<String, String>
    ) {
        val intent = Intent(activity, AuthActivity::class.java)
            .putExtra(AuthActivity.EXTRA_AUTHORIZE_URL, authorizeUrl)
            .putExtra(AuthActivity.EXTRA_TOKEN_URL, tokenUrl)
            .putExtra(AuthActivity.EXTRA_ARGS, args)
            .putExtra(AuthActivity.EXTRA_PROVIDER, provider.name)
        // The answer arrives in the calling activity's onActivityResult, not in this object.
        activity.startActivityForResult(intent, requestCode)
    }
}
