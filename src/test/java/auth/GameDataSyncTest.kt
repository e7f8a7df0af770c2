/*
 * A GOOGLE sign-in with a ReadyClient must report the user GUID to the host and store the server
 * ID, a positive session time and a session key. It then rewrites PrefGame.payablePacks with store
 * prices. The packs keep the order StandIn lists for the bundle, and each is priced "$0.99"
 * because ReadyClient quotes every SKU that way.
 */
package auth

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.StandIn
import tortafen.octomobsdk.SdkTest
import tortafen.octomobsdk.features.billing.ReadyClient
import tortafen.octomobsdk.features.billing.start
import tortafen.octomobsdk.network.response.billing.Pack
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PublishType

class GameDataSyncTest : SdkTest() {

    @Test
    fun signInStoresTheGameDataAndThePacksPricedByTheStore() {
        start(PublishType.GOOGLE, ReadyClient())
        assertEquals("auth ${PrefSession.userGuidPref}", events.first { it.startsWith("auth ") })
        assertEquals("server-1", PrefSession.serverId)
        assertTrue(PrefSession.sessionTime > 0 && !PrefSession.sessionKeyPref.isNullOrBlank())
        // The wait ends only once the stored JSON carries price_text, that is, once the store
        // prices have been merged in.
        waitUntil { "price_text" in PrefGame.payablePacks!! }
        val packs = Gson().fromJson(PrefGame.payablePacks, Array<Pack>::class.java)
        assertEquals(StandIn.packs(PrefGame.gameBundle).map { it["external_id"] }, packs.map { it.externalId })
        assertEquals(List(3) { "$0.99" }, packs.map { it.priceText })
    }
}
