/*
 * After sign-in, the Firebase project ID and API key are kept in PrefUser only in encrypted form,
 * and decrypt recovers them. After a restart, register initialises FirebaseApp with that project
 * and uploads the push token once for the user. A repeat call for the same token and user uploads
 * nothing, while a new user GUID uploads again. A refused upload leaves pushTokenGameUserId at the
 * old user, and a retry succeeds. A further restart keeps a single FirebaseApp.
 */
package tortafen.octomobsdk

import app.format.decrypt
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import standin.StandIn
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefSupport
import tortafen.octomobsdk.shared.PrefUser

class PushTest : SdkTest() {
    private fun uploads() = StandIn.pushTokens.map { it.gameUserId }

    @Test
    fun keysStoredEncryptedThenTokenUploadedOncePerTokenAndUser() {
        registerAndSignIn()
        // The expected project ID is the package name with dots and underscores turned into
        // hyphens; for example, a.b_c becomes a-b-c.
        val project = PrefGame.packageName.replace('.', '-').replace('_', '-')
        waitUntil { PrefUser.firebaseProjectId != null }
        assertEquals(project, PrefUser.firebaseProjectId!!.decrypt())
        assertTrue(PrefUser.firebaseApiKey!!.decrypt().startsWith("AIza"))
        // No stored pref value holds the project ID or the key prefix in clear text.
        assertFalse(PrefUser.preferences.all.values.any { "$it".contains(project) || "$it".contains("AIza") })
        val guid = PrefSession.userGuidPref

        val sdk = restart()
        sdk.updatePushToken()
        sdk.register(activity, callBack)
        waitUntil { events.count { it.startsWith("auth") } == 2 && PrefSupport.pushToken != null }
        assertEquals(project, FirebaseApp.getInstance().options.projectId)
        assertEquals(listOf(StandIn.PushTokenRecord("android", PrefGame.packageName, guid, "firebase", PrefSupport.pushToken!!)), StandIn.pushTokens)

        sdk.updatePushToken()
        // advance(1) lets the repeated call run before the GUID changes; uploads() later shows
        // that it added nothing.
        advance(1)
        PrefSession.userGuidPref = 7
        sdk.updatePushToken()
        waitUntil { PrefSupport.pushTokenGameUserId == 7L }
        assertEquals(listOf(guid, 7L), uploads())

        StandIn.refusePushTokens = true
        PrefSession.userGuidPref = 8
        sdk.updatePushToken()
        waitUntil { ShadowLog.getLogsForTag("TortaFen.Event").any { "update_push_token_event_error" in it.msg } }
        // pushTokenGameUserId holds the last user whose upload succeeded, so the refused upload
        // leaves it at 7.
        assertEquals(7L, PrefSupport.pushTokenGameUserId)
        StandIn.refusePushTokens = false
        sdk.updatePushToken()
        waitUntil { PrefSupport.pushTokenGameUserId == 8L }
        assertEquals(listOf(guid, 7L, 8L), uploads())

        restart()
        assertEquals(1, FirebaseApp.getApps(activity).size)
    }
}
