/*
 * Fixes InboxSocket's state rules. send throws unless the socket is connected, and connect throws
 * unless it is closed. With this key the connection ends in an error, and the listener sees
 * CLOSED, CONNECTING and then CLOSED with socketError already set. A later connect clears
 * socketError.
 */
package com.tortafen.inbox.ws

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import tortafen.octomobsdk.SdkTest
import java.util.concurrent.CopyOnWriteArrayList

class InboxSocketTest : SdkTest() {

    @Test
    fun connectsOnlyWhenClosedSendsOnlyWhenConnectedAndStoresTheErrorBeforeClosing() {
        val socket = InboxSocket("wss://inbox.localhost/connection/websocket", "unknown-key", 1)
        val seen = CopyOnWriteArrayList<String>()
        assertThrows(IllegalStateException::class.java) { socket.send("{}") }
        // The listener records the state together with whether socketError was set at that moment,
        // which shows the error is stored before CLOSED is reported.
        socket.stateListener = { seen += "$it ${socket.socketError != null}" }
        socket.connect()
        assertThrows(IllegalStateException::class.java) { socket.connect() }
        assertThrows(IllegalStateException::class.java) { socket.send("{}") }
        waitUntil { seen.size >= 3 }
        assertEquals(listOf("CLOSED false", "CONNECTING false", "CLOSED true"), seen.take(3))
        socket.connect()
        assertNull(socket.socketError)
    }
}
