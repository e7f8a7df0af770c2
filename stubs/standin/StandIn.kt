// Stand-in for the platform server (https://core., auth., misc. + baseUrl "localhost") and the
// sign-in providers' HTTP endpoints (Twitch, VK), which can't be had here; not product code.
// In memory, every answer computed from the request. Needs the JVM options
// -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=stubs/tls/truststore.p12
// -Djavax.net.ssl.trustStorePassword=standin -Djavax.net.ssl.trustStoreType=PKCS12
package standin

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Protocol
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.io.IOException
import java.net.BindException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Level
import java.util.logging.Logger
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.concurrent.thread

/**
 * The stand-in servers: TLS on loopback:443 for every host of stubs/hosts (routed by the Host
 * header), and a plain accept-and-close listener on loopback:80 for InternetChecker.
 * Tests call [start] (idempotent), [reset] between tests, and read or set the hooks below.
 */
object StandIn {

    data class PushTokenRecord(val platform: String, val bundle: String, val gameUserId: Long?, val provider: String, val token: String)
    data class VerifyPing(val platform: String, val transactionId: Long, val token: String)
    data class PurchaseRecord(val platform: String, val bundle: String, val sku: String, val transit: String?)
    data class SocialLoginRecord(
        val platform: String, val provider: String, val providerId: String?, val bundle: String?,
        val externalId: String?, val accessToken: String?, val apiVersion: String?, val force: Boolean, val locale: String?
    )

    /** "METHOD host/path?query" of every request, in arrival order. */
    val calls: MutableList<String> = CopyOnWriteArrayList()

    /** Heartbeats per platform user id. */
    val heartbeats: MutableMap<Long, Int> = ConcurrentHashMap()
    val pushTokens: MutableList<PushTokenRecord> = CopyOnWriteArrayList()
    val verifyPings: MutableList<VerifyPing> = CopyOnWriteArrayList()
    val purchases: MutableList<PurchaseRecord> = CopyOnWriteArrayList()
    @Volatile var lastSocialLogin: SocialLoginRecord? = null

    /** When set, push tokens are refused with 503. */
    @Volatile var refusePushTokens = false

    /** The game's HTML URL, sent as game data "src" (null: not an HTML game). */
    @Volatile var htmlSrc: String? = null

    /** Settings answered to every bundle. */
    @Volatile var floatingButton = true
    @Volatile var autoGuest = true

    /** The Twitch account that approves at the authorize page. */
    @Volatile var twitchLogin = "standin_streamer"

    /** Clears all state (the inbox socket server's too) and restores the hooks' defaults. */
    @Synchronized
    fun reset() {
        calls.clear()
        heartbeats.clear()
        pushTokens.clear()
        verifyPings.clear()
        purchases.clear()
        lastSocialLogin = null
        refusePushTokens = false
        htmlSrc = null
        floatingButton = true
        autoGuest = true
        twitchLogin = "standin_streamer"
        Platform.reset()
        Providers.reset()
        InboxSocketServer.reset()
    }

    /** Makes an e-mail account (as sign-up would) and gives its user id. */
    fun addEmailUser(email: String, password: String): Long = synchronized(this) { Platform.addEmailUser(email, password) }

    /** Issues a VK access token for the VK user [id] (what the VK SDK stand-in's login carries). */
    fun issueVkToken(id: Long, firstName: String, lastName: String): String =
        synchronized(this) { Providers.issueVkToken(id, firstName, lastName) }

    /** The pack catalogue of [bundle]: its external ids are the SKUs. */
    fun packs(bundle: String): List<Map<String, Any>> = Platform.packs(bundle)

    /** Keeps MockWebServer's line per request out of the test output (held: loggers are weakly kept). */
    private val quiet = Logger.getLogger(MockWebServer::class.java.name).apply { level = Level.WARNING }

    private var server: MockWebServer? = null
    private var port80: ServerSocket? = null
    private var port80Thread: Thread? = null

    /**
     * Starts both listeners unless this object already runs them. A stand-in of another class
     * loader of this process (another Robolectric sandbox) is stopped first, so the hooks read
     * here see the traffic.
     */
    @Synchronized
    fun start() {
        if (server != null) return
        (System.getProperties()[OWNER] as? Runnable)?.run()
        val keyStore = KeyStore.getInstance("PKCS12")
        File("stubs/tls/standin.p12").inputStream().use { keyStore.load(it, PASSWORD) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, PASSWORD) }
        val tls = SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
        val web = MockWebServer()
        web.useHttps(tls.socketFactory, false)
        web.protocols = listOf(Protocol.HTTP_1_1)
        web.protocolNegotiationEnabled = false
        web.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = route(request)
        }
        try {
            web.start(InetAddress.getLoopbackAddress(), 443)
        } catch (e: BindException) {
            throw IllegalStateException("Port 443 is taken by another process (another stand-in running?)", e)
        }
        server = web
        startPort80()
        System.getProperties()[OWNER] = Runnable { stop() }
    }

    /** Stops both listeners. */
    @Synchronized
    fun stop() {
        stopPort80()
        server?.shutdown()
        server = null
        System.getProperties().remove(OWNER)
    }

    /** Accepts and closes connections on loopback:80 ("internet" reachable). */
    @Synchronized
    fun startPort80() {
        if (port80 != null) return
        val socket = ServerSocket()
        socket.reuseAddress = true
        socket.bind(InetSocketAddress(InetAddress.getLoopbackAddress(), 80))
        port80 = socket
        port80Thread = thread(isDaemon = true, name = "standin-80") {
            while (!socket.isClosed) {
                try {
                    socket.accept().close()
                } catch (e: IOException) {
                    // closed by stopPort80
                }
            }
        }
    }

    /**
     * Closes loopback:80 so InternetChecker sees no internet. The kernel keeps the socket
     * listening until the blocked accept() returns, so this waits for the accept thread.
     */
    @Synchronized
    fun stopPort80() {
        port80?.close()
        port80Thread?.join()
        port80 = null
        port80Thread = null
    }

    private fun route(request: RecordedRequest): MockResponse {
        val host = request.getHeader("Host")?.substringBefore(':')?.lowercase() ?: ""
        calls.add("${request.method} $host${request.path}")
        if (host == "inbox.localhost" && request.path == "/connection/websocket") {
            return InboxSocketServer.upgrade(request)
        }
        return try {
            // A Twitch or VK request whose URL won't parse is refused in the platform's error
            // shape, not Twitch's error, status and message fields or VK's HTTP 200 error object.
            val call = Call(request, "https://$host${request.path}".toHttpUrlOrNull() ?: refuse(400, "Bad request"))
            synchronized(this) {
                when (host) {
                    "core.localhost", "auth.localhost", "misc.localhost" -> Platform.handle(call, host.substringBefore('.'))
                    "id.twitch.tv", "api.twitch.tv", "api.vk.com" -> Providers.handle(call, host)
                    else -> refuse(404, "Unknown host $host")
                }
            }
        } catch (e: Refusal) {
            json(mapOf("error" to mapOf("code" to e.code, "message" to e.message)), e.code)
        }
    }

    private const val OWNER = "standin.StandIn.stop"
    private val PASSWORD = "standin".toCharArray()
}

/** One request as the handlers read it. */
internal class Call(val request: RecordedRequest, val url: HttpUrl) {
    val method: String = request.method ?: ""
    val body: String by lazy { request.body.readUtf8() }

    fun query(name: String): String? = url.queryParameter(name)

    fun header(name: String): String? = request.getHeader(name)

    val bearer: String? get() = header("Authorization")?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim()

    fun json(): JsonObject = try {
        JsonParser.parseString(body).asJsonObject
    } catch (e: Exception) {
        refuse(400, "Body is not a JSON object")
    }

    /** Form fields of an application/x-www-form-urlencoded body. */
    fun form(): Map<String, String> = body.split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    /** Path parameters when method and path match [pattern] ("v1/{}/language"), else null. */
    fun on(method: String, pattern: String): List<String>? {
        val parts = pattern.split('/')
        val segments = url.pathSegments
        if (method != this.method || parts.size != segments.size) return null
        val params = mutableListOf<String>()
        parts.zip(segments).forEach { (part, segment) ->
            if (part == "{}") params.add(segment) else if (part != segment) return null
        }
        return params
    }
}

/** An answer refused with [code] and a message. */
internal class Refusal(val code: Int, message: String) : Exception(message)

internal fun refuse(code: Int, message: String): Nothing = throw Refusal(code, message)

internal val gson = GsonBuilder().disableHtmlEscaping().create()

internal fun json(body: Any?, code: Int = 200): MockResponse = MockResponse()
    .setResponseCode(code)
    .setHeader("Content-Type", "application/json; charset=utf-8")
    .setBody(gson.toJson(body))

internal fun JsonObject.string(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

internal fun JsonObject.long(name: String): Long? = get(name)?.takeUnless { it.isJsonNull }?.let {
    try {
        it.asLong
    } catch (e: Exception) {
        refuse(400, "$name is not a number")
    }
}

internal fun JsonObject.flag(name: String): Boolean = get(name)?.takeUnless { it.isJsonNull }?.asBoolean ?: false
