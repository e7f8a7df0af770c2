/*
 * Runs a Twitch OAuth sign-in. startLogin builds the authorize URL and token-exchange parameters
 * and hands them to AuthManager under REQUEST_CODE. The outcome returns through onActivityResult,
 * which either passes the EXTRA_RESULT string to handleResponse or reports a cancellation.
 * handleResponse takes access_token from that JSON, stores it in AccessTokenProvider, and calls
 * the Helix users endpoint with it as a Bearer header. handleUserInfo then turns the first entry
 * of the response's data array into a LoginResultItem for the listener, and every failure along
 * the way reaches the listener as an AuthException with a null item.
 */
package app.auth.twitch

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import exception.AuthException
import app.auth.AuthManager
import app.common.ActivityResultModule
import app.login.LoginProvider
import app.login.LoginResultItem
import app.network.StateGenerator
import app.network.toSingle
import app.util.JsonUtils
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tortafen.authsocial.intenal.oauth.AccessTokenProvider
import org.json.JSONObject

class TwitchLogin(activity: FragmentActivity) : ActivityResultModule(activity) {

    /**
     * TwitchConfig is created on the first read of config, not when the login object is built.
     */
    val lazyConfig = lazy { TwitchConfig() }

    override fun startLogin() {
        val args = arrayOf(
            "redirect_uri" to config.redirectUri,
            "client_id" to config.clientId,
            "client_secret" to config.clientSecret,
            "grant_type" to "authorization_code"
        )

        // A new state value is made for each attempt and sent as the state query parameter.
        val state = StateGenerator.generate()

        // response_type=code asks for an authorization code on the redirect rather than a token.
        val url = StringBuilder()
            .append("https://id.twitch.tv/oauth2/authorize?")
            .append("client_id=${config.clientId}")
            .append("&response_type=code")
            .append("&redirect_uri=${config.redirectUri}")
            .append("&state=$state")
            .append("&scope=user:edit")
            .toString()

        // The result of this request comes back through onActivityResult with the same
        // REQUEST_CODE.
        AuthManager.requestToken(
            activity,
            REQUEST_CODE,
            LoginProvider.TWITCH,
            url,
            "https://id.twitch.tv/oauth2/token",
            hashMapOf(*args)
        )
    }

    val config: TwitchConfig get() = lazyConfig.value

    fun handleResponse(output: String) {

        // Output that cannot be parsed becomes null, so it takes the same failure path as a
        // missing object.
        val json = try {
            JSONObject(output)
        } catch (e: Exception) {
            null
        }
        if (json == null) {
            listener?.onResult(null, AuthException("Failed to get results."))
            return
        }

        val accessToken = JsonUtils.optString(json, "access_token", "")

        // An absent token defaults to an empty string, so the "{}" fallback passed in from
        // onActivityResult ends here as a failure, before any network call.
        if (accessToken.isEmpty()) {
            listener?.onResult(null, AuthException("Failed to get results."))
            return
        }
        // The token is stored before the user lookup, so it stays set even if that lookup fails.
        AccessTokenProvider.accessToken = accessToken
        val authorization = "Bearer $accessToken"

        // The request runs on a new thread, and its result is handled on the main thread.
        val disposable = "https://api.twitch.tv/helix/users".httpGet()
            .header("Authorization" to authorization)
            .toSingle()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result, error ->
                handleUserInfo(this, accessToken, result, error)
            }

        disposables.add(disposable)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only results for REQUEST_CODE are handled; other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            // A missing extra is replaced by an empty JSON object, which handleResponse reports as
            // a failure.
            val output = data!!.getStringExtra(AuthManager.EXTRA_RESULT)
            handleResponse(output ?: "{}")
            return
        }

        // Any result other than RESULT_OK for this request code is reported as a user
        // cancellation.
        if (requestCode == REQUEST_CODE && resultCode != Activity.RESULT_OK) {
            listener?.onResult(null, AuthException("User has cancelled the job."))
        }
    }

    companion object {

        private const val REQUEST_CODE = 105

        /**
         * The function sits in the companion object, so it takes the login object as a parameter
         * to reach its listener.
         */
        private fun handleUserInfo(
            authProvider: TwitchLogin,
            accessToken: String,
            result: Result<String, Exception>?,
            error: Throwable?
        ) {

            // An error takes priority over any result; otherwise output is the Result's success
            // value, or null when the Result holds a failure.
            val output = if (error == null) result?.component1() else null

            if (output == null) {
                val exception = if (error != null) {
                    // The cause is attached only when the stream itself reported an error.
                    AuthException("Failed to get results.", error)
                } else {
                    AuthException("Failed to get results.")
                }
                authProvider.listener?.onResult(null, exception)
                return
            }

            val json = try {
                JSONObject(output)
            } catch (e: Exception) {
                null
            }

            // Unparseable JSON and a missing data array both end in the same failure.
            val dataArray = json?.optJSONArray("data")

            if (dataArray == null) {
                authProvider.listener?.onResult(null, AuthException("Failed to get results."))
                return
            }

            // Only the first user is read; an empty array gives null and a failure.
            val dataObj = dataArray.optJSONObject(0)

            if (dataObj == null) {
                authProvider.listener?.onResult(null, AuthException("Failed to get results."))
                return
            }

            val item = LoginResultItem()
            item.result = true
            item.platform = LoginProvider.TWITCH
            // Absent fields become empty strings rather than null, so an item is still sent when
            // email is missing.
            item.id = JsonUtils.optString(dataObj, "id", "")
            item.name = JsonUtils.optString(dataObj, "display_name", "")
            item.email = JsonUtils.optString(dataObj, "email", "")
            item.profilePicture = JsonUtils.optString(dataObj, "profile_image_url", "")
            item.accessToken = accessToken
            authProvider.listener?.onResult(item, null)
        }
    }
}
