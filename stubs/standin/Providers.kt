// Stand-in for the sign-in providers' HTTP endpoints the SDK calls (Twitch OAuth and Helix users,
// VK users.get); not product code. In memory, every answer computed from the request.
package standin

import okhttp3.mockwebserver.MockResponse
import java.net.URLEncoder
import java.util.UUID

/** Twitch codes, tokens and users; VK tokens and users. */
internal object Providers {

    class Code(val clientId: String, val redirectUri: String, val login: String)
    class VkUser(val id: Long, val firstName: String, val lastName: String)

    private val codes = mutableMapOf<String, Code>()
    private val twitchTokens = mutableMapOf<String, String>()
    private val twitchIds = mutableMapOf<String, Long>()
    private val vkTokens = mutableMapOf<String, VkUser>()

    fun reset() {
        codes.clear()
        twitchTokens.clear()
        twitchIds.clear()
        vkTokens.clear()
    }

    fun issueVkToken(id: Long, firstName: String, lastName: String): String =
        UUID.randomUUID().toString().replace("-", "").also { vkTokens[it] = VkUser(id, firstName, lastName) }

    fun handle(c: Call, host: String): MockResponse {
        when (host) {
            "id.twitch.tv" -> {
                c.on("GET", "oauth2/authorize")?.let { return authorize(c) }
                c.on("POST", "oauth2/token")?.let { return token(c) }
            }
            "api.twitch.tv" -> c.on("GET", "helix/users")?.let { return twitchUsers(c) }
            "api.vk.com" -> {
                c.on("GET", "method/users.get")?.let { return vkUsers(c.url.queryParameterNames.associateWith { c.query(it)!! }) }
                c.on("POST", "method/users.get")?.let { return vkUsers(c.url.queryParameterNames.associateWith { c.query(it)!! } + c.form()) }
            }
        }
        // Every unmatched path, api.vk.com's included, gets this Twitch-shaped 404, whereas VK
        // answers an unknown method with HTTP 200 and error_code 3.
        return twitchError(404, "Not Found")
    }

    /** Approves at once as StandIn.twitchLogin: redirects to redirect_uri with a new code. */
    private fun authorize(c: Call): MockResponse {
        val clientId = c.query("client_id")
        val redirect = c.query("redirect_uri")
        if (clientId.isNullOrBlank() || redirect.isNullOrBlank()) return twitchError(400, "Missing client_id or redirect_uri")
        if (c.query("response_type") != "code") return twitchError(400, "Unsupported response_type")
        val code = UUID.randomUUID().toString().replace("-", "")
        codes[code] = Code(clientId, redirect, StandIn.twitchLogin)
        val state = c.query("state")?.let { "&state=" + URLEncoder.encode(it, "UTF-8") } ?: ""
        val location = redirect + (if ('?' in redirect) "&" else "?") + "code=$code$state"
        return MockResponse().setResponseCode(302).setHeader("Location", location)
    }

    /** Exchanges a code issued by [authorize] (once) for an access token. */
    private fun token(c: Call): MockResponse {
        val form = c.url.queryParameterNames.associateWith { c.query(it)!! } + c.form()
        val code = codes[form["code"]]
        // Any non-blank client_secret passes here, whereas Twitch checks it against the app's
        // registered secret.
        if (form["grant_type"] != "authorization_code" || code == null || code.clientId != form["client_id"] ||
            code.redirectUri != form["redirect_uri"] || form["client_secret"].isNullOrBlank()
        ) return twitchError(400, "Invalid authorization code")
        codes.remove(form["code"])
        val token = UUID.randomUUID().toString().replace("-", "").take(30)
        twitchTokens[token] = code.login
        return json(mapOf("access_token" to token, "expires_in" to 14400, "scope" to listOf("user:edit"), "token_type" to "bearer"))
    }

    private fun twitchUsers(c: Call): MockResponse {
        val login = c.bearer?.let { twitchTokens[it] } ?: return twitchError(401, "Invalid OAuth token")
        val id = twitchIds.getOrPut(login) { 10_000_000L + twitchIds.size + 1 }
        return json(
            mapOf(
                "data" to listOf(
                    mapOf(
                        "id" to id.toString(), "login" to login, "display_name" to login.replaceFirstChar { it.uppercase() },
                        "email" to "$login@users.twitch.tv", "profile_image_url" to "https://api.twitch.tv/standin/$login.png"
                    )
                )
            )
        )
    }

    private fun twitchError(status: Int, message: String): MockResponse =
        json(mapOf("error" to if (status == 401) "Unauthorized" else "Bad Request", "status" to status, "message" to message), status)

    /** The token's user, or the users named in user_ids; VK answers errors with HTTP 200. */
    private fun vkUsers(params: Map<String, String>): MockResponse {
        val me = params["access_token"]?.let { vkTokens[it] }
            ?: return json(mapOf("error" to mapOf("error_code" to 5, "error_msg" to "User authorization failed")))
        val ids = params["user_ids"]?.split(',')?.mapNotNull { it.trim().toLongOrNull() }
        val known = vkTokens.values.associateBy { it.id }
        val fields = params["fields"]?.split(',')?.map { it.trim() }.orEmpty()
        // Only users holding a token issued here are known, so other ids are dropped from the
        // answer, whereas the real users.get answers for any existing user.
        val found = ids?.mapNotNull { known[it] } ?: listOf(me)
        return json(mapOf("response" to found.map { user ->
            mutableMapOf<String, Any>("id" to user.id, "first_name" to user.firstName, "last_name" to user.lastName).apply {
                if ("photo_200" in fields) put("photo_200", "https://api.vk.com/standin/photo_200/${user.id}.jpg")
                if ("photo_max" in fields) put("photo_max", "https://api.vk.com/standin/photo_max/${user.id}.jpg")
                if ("screen_name" in fields) put("screen_name", "id${user.id}")
            }
        }))
    }
}
