/*
 * Sets up Firebase from stored, encrypted settings and keeps the server's copy of the push token
 * current. initFirebase configures Firebase, saves the analytics instance id and then calls
 * updatePushToken. updatePushToken sends the token only when it or the game user id differs from
 * the last values sent. The pushTokenInUpdate flag stops a second request from starting while one
 * is running, and both callbacks reset it.
 */
package tortafen.octomobsdk

import android.util.Log
import network.ApiService
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import app.format.decrypt
import common.callBack
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefSupport
import tortafen.octomobsdk.shared.PrefUser
import app.push.PushTokenUpdateRequest

fun TortaFen.initFirebase() {
    // Because of the isEmpty check, a second call, or an app that was already initialized
    // elsewhere, leaves the existing Firebase app unchanged.
    if (!PrefUser.firebaseAppId.isNullOrBlank() &&
        !PrefUser.firebaseApiKey.isNullOrBlank() &&
        !PrefUser.firebaseProjectId.isNullOrBlank() &&
        FirebaseApp.getApps(application).isEmpty()
    ) {
        // Stored values are decrypted before being handed to Firebase.
        val builder = FirebaseOptions.Builder()
            .setApplicationId(PrefUser.firebaseAppId?.decrypt() ?: "")
            .setApiKey(PrefUser.firebaseApiKey?.decrypt() ?: "")
            .setDatabaseUrl(PrefUser.firebaseDatabaseUrl?.decrypt())
            .setStorageBucket(PrefUser.firebaseStorageBucket?.decrypt())
        if (!PrefUser.firebaseProjectId.isNullOrBlank()) builder.setProjectId(PrefUser.firebaseProjectId?.decrypt())
        FirebaseApp.initializeApp(application, builder.build())
        FirebaseMessaging.getInstance().isAutoInitEnabled = true
        FirebaseAnalytics.getInstance(PrefAnalytics.context)
            .appInstanceId
            .addOnCompleteListener {
                // If the lookup fails, any instance id stored earlier is kept.
                if (it.isSuccessful) PrefAnalytics.firebaseAppInstanceIdPref = it.result
            }
        updatePushToken()
    }
}

fun TortaFen.updatePushToken() {
    FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
        if (!task.isSuccessful) {
            Log.w(TortaFen.TAG, "Fetching FCM registration token failed", task.exception)
            return@addOnCompleteListener
        }
        val token = task.result
        // Example: if the token is unchanged but the game user id went from 0 to 42, an update is
        // still sent.
        if (PrefSupport.pushToken != token || PrefSession.gameUserId != PrefSupport.pushTokenGameUserId) {
            if (!pushTokenInUpdate) {
                pushTokenInUpdate = true
                ApiService.create("https://misc.") {
                    // An id of zero or below is sent as null, and the success path then records 0
                    // as the last user id sent.
                    val gameUserId = PrefSession.gameUserId.takeIf { PrefSession.gameUserId > 0 }
                    val pushTokenUpdate = PushTokenUpdateRequest(gameUserId, "firebase", token)
                    it.updatePushToken(PrefGame.getPlatformName(), PrefGame.gameBundle, pushTokenUpdate).callBack(
                        {
                            // These are saved only after the server accepts the token, so a failed
                            // request is tried again on the next call.
                            PrefSupport.pushToken = token
                            PrefSupport.pushTokenGameUserId = pushTokenUpdate.gameUserId ?: 0
                            pushTokenInUpdate = false
                        },
                        {
                            it.message?.let { Log.e("PushToken", it) }
                            // The flag is also cleared on failure, or later calls would never send
                            // again.
                            pushTokenInUpdate = false

                            sendAnalyticEvent(
                                "update_push_token_event_error",
                                mapOf("error" to (it.message), "code" to (it.code))
                            )
                        }
                    )
                }
            }
        }
    }
}
