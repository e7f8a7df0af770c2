/*
 * Helpers that turn a Retrofit Deferred into success and error callbacks on the main thread. HTTP
 * failures and the server's JSON error body are folded into one exception type. There is also a
 * lookup for an activity's content view.
 */
package common

import android.app.Activity
import android.view.View
import app.dialog.ErrorResponse2
import com.google.gson.Gson
import errors.ApiException2
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Awaits the result on the main thread: onSuccess gets the value, onError an ApiException2 built
 * from the error body, or with a null code when no answer came.
 */
fun <T> Deferred<T>.callBack(onSuccess: suspend (T) -> Unit, onError: (ApiException2) -> Unit) {
    GlobalScope.launch(Dispatchers.Main) {
        val result = try {
            await()
        } catch (e: HttpException) {
            // A missing or unreadable error body yields null here, and then the exception falls
            // back to the HTTP status and message. For example, a 500 with a plain-text body
            // becomes ApiException2(500, status message).
            val error = try {
                Gson().fromJson(e.response()?.errorBody()?.string(), ErrorResponse2::class.java)?.error
            } catch (ignore: Exception) {
                null
            }
            onError(ApiException2(error?.code ?: e.code(), error?.message ?: e.message()))
            return@launch
        } catch (e: Exception) {
            // Any other failure, such as a lost connection, has no HTTP status, so the code is
            // null.
            onError(ApiException2(null, e.message))
            return@launch
        }
        // onSuccess runs outside the try, so an exception it throws never reaches onError.
        onSuccess(result)
    }
}

/**
 * The same, with failures ignored.
 */
fun <T> Deferred<T>.callBack(onSuccess: suspend (T) -> Unit) = callBack(onSuccess, {})

/**
 * findViewById returns null when the activity has no view with that id.
 */
fun findRootView(activity: Activity): View? = activity.findViewById(android.R.id.content)
