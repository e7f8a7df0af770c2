// Stand-in for the inbox socket server (the centrifuge protocol as centrifuge-java 0.4.1 speaks it):
// connect, a client's message, a message pushed to the client and a disconnect.
package standin

import com.google.gson.JsonParser
import io.github.centrifugal.centrifuge.internal.protocol.Protocol
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.ByteString
import okio.ByteString.Companion.toByteString
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Each web socket message holds length-delimited protobuf Commands (client) or Replies (server).
 * StandIn routes inbox.localhost/connection/websocket here.
 */
object InboxSocketServer {
    /** The client never hears a ping, so it gets an hour before it counts the server as lost. */
    private const val PING_SECONDS = 3600
    /** A web socket close code from 3500 tells centrifuge-java not to reconnect. */
    private const val CLOSE_NO_RECONNECT = 3500
    private const val ERROR_UNAUTHORIZED = 101

    private val messages = CopyOnWriteArrayList<String>()
    private val sockets = CopyOnWriteArrayList<WebSocket>()

    /** The clients' messages (send), in arrival order. */
    val received: List<String> get() = messages

    fun upgrade(request: RecordedRequest): MockResponse = MockResponse().withWebSocketUpgrade(listener)

    /** Pushes a message to every connected client (the SDK's PlatformSocket.onMessage). */
    fun push(json: String) {
        val message = Protocol.Message.newBuilder().setData(com.google.protobuf.ByteString.copyFromUtf8(json))
        val reply = Protocol.Reply.newBuilder().setPush(Protocol.Push.newBuilder().setMessage(message)).build()
        sockets.forEach { it.send(frame(reply)) }
    }

    /** Closes every connected client's socket for good (the client does not reconnect). */
    fun disconnectAll() {
        sockets.forEach { it.close(CLOSE_NO_RECONNECT, "disconnected by the server") }
        sockets.clear()
    }

    fun reset() {
        disconnectAll()
        messages.clear()
    }

    private fun frame(reply: Protocol.Reply): ByteString =
        ByteArrayOutputStream().also { reply.writeDelimitedTo(it) }.toByteArray().toByteString()

    /** Accepts a session token: any non-blank one. */
    private fun accepts(connectData: String): Boolean {
        val token = JsonParser.parseString(connectData).asJsonObject.get("auth_token")?.asString
        return token != null && Platform.hasSessionKey(token)
    }

    private val listener = object : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            val input = bytes.toByteArray().inputStream()
            generateSequence { Protocol.Command.parseDelimitedFrom(input) }.forEach { command ->
                val reply = Protocol.Reply.newBuilder().setId(command.id)
                // Only connect and send are acted on here; any other command, such as a subscribe,
                // gets a reply holding only its id, where a centrifuge server sends that command's
                // result.
                when {
                    command.hasConnect() && accepts(command.connect.data.toStringUtf8()) -> {
                        reply.setConnect(Protocol.ConnectResult.newBuilder().setClient(UUID.randomUUID().toString()).setPing(PING_SECONDS))
                        sockets.add(webSocket)
                    }
                    command.hasConnect() ->
                        reply.setError(Protocol.Error.newBuilder().setCode(ERROR_UNAUTHORIZED).setMessage("unauthorized"))
                    command.hasSend() -> messages.add(command.send.data.toStringUtf8())
                }
                webSocket.send(frame(reply.build()))
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            sockets.remove(webSocket)
            webSocket.close(1000, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            sockets.remove(webSocket)
        }
    }
}
