/*
 * Runs VK sign-in for a FragmentActivity and turns the outcome into one callback on the inherited
 * listener. startLogin opens the VK login flow, and the answer comes back through
 * onActivityResult. If the login succeeds, a users.get request is sent, its JSON is parsed into
 * VkUser objects, and VkUserCallback builds the final result. Failed logins, cancellations and
 * request errors all reach the listener as a null result with an AuthException.
 */
package vkauth

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.login.LoginProvider
import exception.AuthException
import com.vk.api.sdk.VK
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthCallback
import com.vk.api.sdk.auth.VKScope
import com.vk.api.sdk.exceptions.VKAuthException
import com.vk.api.sdk.requests.VKRequest
import app.common.ActivityResultModule
import app.common.ModuleRegistry
import org.json.JSONObject

/**
 * Starts VK sign-in, then loads the signed-in user's profile and reports a single result or error
 * to listener.
 */
class VkLogin(activity: FragmentActivity) : ActivityResultModule(activity) {

    private val applicationConfig by lazy { ModuleRegistry.getConfig(LoginProvider.VKONTAKTE) as VkConfig }

    override fun startLogin() {
        // Asks for the wall, photos, email and offline scopes; nothing is returned here, and the
        // outcome arrives later in onActivityResult.
        VK.login(
            activity, arrayListOf(
                VKScope.WALL, VKScope.PHOTOS, VKScope.EMAIL, VKScope.OFFLINE
            )
        )
    }

    /**
     * Does nothing when no listener is set.
     */
    fun deliverError(exception: Exception) {
        listener?.onResult(null, exception)
    }

    /**
     * Builds a users.get call; with an empty uids array the user_ids parameter is left out, which
     * is how onLogin uses it.
     */
    class UsersGetRequest(uids: IntArray) :
        VKRequest<List<VkUser>>("users.get") {
        init {
            // Ids are joined with commas, so intArrayOf(1, 2) becomes "1,2".
            uids.takeIf { it.isNotEmpty() }?.also { addParam("user_ids", it.joinToString(",")) }
            // Only photo_200 is requested as an extra field, so the other fields read in parse
            // fall back to their defaults when the response omits them.
            addParam("fields", "photo_200")
        }

        /**
         * getJSONArray throws if the top-level "response" array is missing; each element becomes
         * one VkUser in array order, with missing keys set to 0, "" or false.
         */
        override fun parse(r: JSONObject): List<VkUser> {
            return r.getJSONArray("response").let { items ->
                mutableListOf<VkUser>().also {
                    for (i in 0 until items.length()) {
                        items.getJSONObject(i).run {
                            it.add(
                                VkUser(
                                    optInt("id", 0),
                                    optString("first_name", ""),
                                    optString("last_name", ""),
                                    optString("photo_200", ""),
                                    optString("nickname", ""),
                                    optString("screen_name", ""),
                                    optString("bdate", ""),
                                    optString("city", ""),
                                    optString("photo_max", ""),
                                    optBoolean("deactivated", false)
                                )
                            )
                        }
                    }
                }
            }
        }

    }

    /**
     * Only request code 282 is handled, and results for any other code are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val callback = object : VKAuthCallback {
            override fun onLogin(token: VKAccessToken) {
                // The token is handed to VkUserCallback because the users.get response has no
                // email or access token, and the final result needs both.
                VK.execute(
                    UsersGetRequest(intArrayOf()),
                    VkUserCallback(this@VkLogin, token)
                )
            }

            override fun onLoginFailed(authException: VKAuthException) {
                // Only the VK exception's message is kept, wrapped in a new Exception that becomes
                // the cause.
                deliverError(AuthException("Failed to get results.", Exception(authException.message)))
            }
        }

        when {
            requestCode == 282 && data != null -> {
                // A false return means the SDK did not handle the result, and that is reported as
                // a cancellation.
                if (!VK.onActivityResult(requestCode, resultCode, data, callback)) {
                    listener?.onResult(null, AuthException("User has cancelled the job."))
                }
            }
            // A 282 result with null data counts as a cancellation, without calling the SDK.
            requestCode == 282 -> {
                listener?.onResult(null, AuthException("User has cancelled the job."))
            }
        }
    }
}
