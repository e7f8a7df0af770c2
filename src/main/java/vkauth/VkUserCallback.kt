/*
 * Receives the parsed users.get response and finishes the login that VkLogin started. When the
 * list is not empty, the first user is combined with the email and access token from the saved
 * token into a LoginResultItem for the owner's listener. An empty list or a request failure
 * becomes an AuthException passed to owner.deliverError.
 */
package vkauth

import app.login.LoginProvider
import app.login.LoginResultItem
import exception.AuthException
import com.vk.api.sdk.VKApiCallback
import com.vk.api.sdk.auth.VKAccessToken

class VkUserCallback(
    val owner: VkLogin,
    private val token: VKAccessToken?) : VKApiCallback<List<VkUser>> {

    override fun success(result: List<VkUser>) {
        when {
            result.isEmpty() ->
                owner.deliverError(AuthException("Failed to get results."))
            else ->
                result.first().also { item ->
                    val email = token?.email ?: ""
                    // A null token gives an empty email and an empty access token.
                    val loginResultItem = LoginResultItem()
                        .also {
                            it.platform = LoginProvider.VKONTAKTE
                            it.result = true
                            it.id = item.userId.toString()
                            // The first and last names are joined with one space, so "A" and "B"
                            // give "A B", and two empty names give " ".
                            it.name = item.firstName + " " + item.lastName
                            it.birthday = item.birthDate
                            // profilePicture comes from photoMax, not photo.
                            it.profilePicture = item.photoMax
                            it.firstName = item.firstName
                            it.nickname = item.nickname
                            it.email = email
                            it.accessToken = token?.accessToken ?: ""
                        }
                    // If no listener is set, the result is dropped.
                    owner.listener?.onResult(loginResultItem, null)
                }
        }
    }

    override fun fail(error: Exception) {
        // A null localizedMessage becomes an empty message on the wrapped cause.
        owner.deliverError(AuthException("Failed to get results.", Exception(error.localizedMessage ?: "")))
    }
}
