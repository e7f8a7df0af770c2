package tortafen.octomobsdk

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.StandIn
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser

class StartTest : SdkTest() {

    @Test
    fun firstStartChecksTheDeviceThenSignsInAsGuest() {
        val sdk = registerAndSignIn()
        assertFalse(PrefUser.guid.isNullOrBlank())
        assertEquals(activity.packageName, sdk.application.packageName)
        val device = StandIn.calls.indexOfFirst { it.contains("/device") }
        val guest = StandIn.calls.indexOfFirst { it.contains("/guest") }
        assertTrue("device checked before sign-in: ${StandIn.calls}", device in 0 until guest)
        assertEquals(LoginState.GUEST, sdk.loginState)
        assertTrue(sdk.userID != 0L)
        assertEquals("auth ${PrefSession.userGuidPref}", events.first { it.startsWith("auth ") })
        waitUntil { !PrefAnalytics.isFirstLaunch2 }
    }
}
