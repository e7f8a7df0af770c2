// Stand-in for the platform server's API (the endpoints of network.ApiService on the core., auth.
// and misc. hosts); not product code. In memory, every answer computed from the request.
package standin

import okhttp3.mockwebserver.MockResponse
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** Users, sessions, games, servers and payments of the platform, and its routes by host. */
internal object Platform {

    class User(val id: Long) {
        var email: String? = null
        var passwordHash: String? = null
        var deviceGuid: String? = null
        var social: String? = null
        var lang: String? = null
        var serverId = 1L
        val guest get() = email == null && social == null
        val login get() = email ?: social ?: "Guest$id"
    }

    class Session(val token: String, val userId: Long, val sessionKey: String, val bundle: String)
    class BillingSession(val userId: Long, val bundle: String, val gameUserId: Long, val serverId: Long, val options: String?)
    class Transaction(val sku: String, val amount: Int, val currency: String, val payload: String)

    private val platforms = setOf("android", "android_apk", "huawei", "rustore", "xiaomi")
    private val langs = listOf("en", "ru", "de")
    private val servers = (1L..3L).associateWith { "server-$it" }
    private val random = SecureRandom()

    private val users = mutableMapOf<Long, User>()
    private val devices = mutableSetOf<String>()
    private val sessions = mutableMapOf<String, Session>()

    fun hasSessionKey(key: String) = synchronized(StandIn) { sessions.values.any { it.sessionKey == key } }
    private val games = mutableMapOf<String, Long>()
    private val billingSessions = mutableMapOf<String, BillingSession>()
    private val transactions = mutableMapOf<Long, Transaction>()
    private var nextId = 1L

    fun reset() {
        users.clear()
        devices.clear()
        sessions.clear()
        games.clear()
        billingSessions.clear()
        transactions.clear()
        nextId = 1L
    }

    fun handle(c: Call, host: String): MockResponse {
        if (host == "core") c.on("GET", "v1/servers")?.let { return serverPage(c) }
        if (c.header("X-Secret-Key").isNullOrBlank()) refuse(401, "Missing secret key")
        when (host) {
            "core" -> {
                c.on("GET", "v1/{}/language")?.let { return language(c, platform(it[0])) }
                c.on("POST", "v1/heartbeat")?.let { return heartbeat(c) }
                c.on("GET", "v1/{}/game-data")?.let { platform(it[0]); return gameData(c, session(c), bundle(c)) }
                c.on("GET", "v1/packs")?.let { return packList(c) }
                c.on("GET", "v1/{}/settings")?.let { return settings(platform(it[0]), bundle(c)) }
                c.on("POST", "v1/{}/device")?.let { return device(c, platform(it[0])) }
                c.on("POST", "v1/{}/purchase/{}")?.let { return purchase(c, platform(it[0]), it[1]) }
                c.on("POST", "v1/{}/transactions")?.let { return createTransaction(c, platform(it[0])) }
                c.on("POST", "v1/{}/verify")?.let { return verify(c, platform(it[0])) }
                c.on("POST", "v1/billing/sessions")?.let { return billingSession(c) }
                c.on("POST", "v1/billing/sessions/{}/transactions")?.let { return billingTransaction(c, it[0]) }
                c.on("POST", "v1/{}/users/{}/server")?.let { platform(it[0]); return changeServer(c, it[1], c.json().long("server_id")) }
                c.on("POST", "v1/{}/users/{}/server-token")?.let {
                    platform(it[0])
                    val token = c.json().string("token")
                    return changeServer(c, it[1], servers.entries.firstOrNull { s -> s.value == token }?.key ?: 0)
                }
            }
            "auth" -> {
                c.on("POST", "v1/{}/sign-in")?.let { platform(it[0]); return signIn(c) }
                c.on("POST", "v1/{}/sign-up")?.let { platform(it[0]); return signUp(c) }
                c.on("POST", "v1/{}/guest")?.let { platform(it[0]); return guest(c) }
                c.on("POST", "v1/{}/social/{}")?.let { return social(c, platform(it[0]), it[1]) }
                c.on("POST", "v1/logout")?.let { sessions.remove(session(c).token); return ok() }
            }
            "misc" -> {
                c.on("GET", "v1/locales/{}")?.let { return locales(it[0]) }
                c.on("POST", "v1/{}/push-token")?.let { return pushToken(c, platform(it[0])) }
            }
        }
        refuse(404, "Not found: ${c.method} ${c.url.encodedPath}")
    }

    fun addEmailUser(email: String, password: String): Long {
        if (users.values.any { it.email.equals(email, true) }) refuse(422, "E-mail is already taken")
        return newUser().apply {
            this.email = email
            passwordHash = sha256(password)
        }.id
    }

    fun packs(bundle: String): List<Map<String, Any>> = listOf(100 to 99, 550 to 499, 1200 to 999).mapIndexed { i, (gems, price) ->
        mapOf(
            "id" to i + 1, "external_id" to "$bundle.gems_$gems", "title" to "$gems gems",
            "price" to price, "currency" to "USD", "type" to "inapp"
        )
    }

    // region checks
    private fun platform(name: String): String = name.takeIf { it in platforms } ?: refuse(404, "Unknown platform $name")

    private fun bundle(c: Call): String = c.query("bundle")?.takeIf { it.isNotBlank() } ?: refuse(400, "Missing bundle")

    private fun session(c: Call, token: String? = c.bearer): Session = token?.let { sessions[it] } ?: refuse(401, "Unauthorized")

    private fun gameId(bundle: String): Long = games.getOrPut(bundle) { games.size + 1L }

    private fun gameUserId(bundle: String, userId: Long): Long = gameId(bundle) * 1_000_000 + userId
    // endregion

    // region auth
    private fun signIn(c: Call): MockResponse {
        val body = c.json()
        val email = body.string("email")
        val password = body.string("password")
        if (email.isNullOrBlank() || password.isNullOrBlank()) refuse(400, "E-mail and password are required")
        val user = users.values.firstOrNull { it.email.equals(email, true) } ?: refuse(404, "No account with this e-mail")
        if (user.passwordHash != sha256(password)) refuse(401, "Wrong password")
        return signedIn(c, user, body.flag("force"), body.string("locale"))
    }

    /** A guest signed in keeps the account: the e-mail is added to it. */
    private fun signUp(c: Call): MockResponse {
        val body = c.json()
        val email = body.string("email")
        val password = body.string("password")
        if (email.isNullOrBlank() || password.isNullOrBlank()) refuse(400, "E-mail and password are required")
        if (users.values.any { it.email.equals(email, true) }) refuse(422, "E-mail is already taken")
        val user = currentUser(c)?.takeIf { it.guest } ?: newUser()
        user.email = email
        user.passwordHash = sha256(password)
        return signedIn(c, user, true, body.string("locale"))
    }

    private fun guest(c: Call): MockResponse {
        val guid = c.json().string("guid")?.takeIf { it.isNotBlank() } ?: refuse(400, "Missing guid")
        devices.add(guid)
        val user = users.values.firstOrNull { it.deviceGuid == guid && it.guest } ?: newUser().apply { deviceGuid = guid }
        return signedIn(c, user, true, null)
    }

    /** A social account not known yet is added to a signed-in guest, else to a new user. */
    private fun social(c: Call, platform: String, provider: String): MockResponse {
        val body = c.json()
        StandIn.lastSocialLogin = StandIn.SocialLoginRecord(
            platform, provider, c.query("provider_id"), c.query("bundle"), body.string("external_id"),
            body.string("access_token"), body.string("api_version"), body.flag("force"), body.string("locale")
        )
        val externalId = body.string("external_id")?.takeIf { it.isNotBlank() } ?: refuse(400, "Missing external_id")
        if (body.string("access_token").isNullOrBlank()) refuse(400, "Missing access_token")
        val social = "$provider:$externalId"
        val user = users.values.firstOrNull { it.social == social }
            ?: (currentUser(c)?.takeIf { it.guest } ?: newUser()).also { it.social = social }
        return signedIn(c, user, body.flag("force"), body.string("locale"))
    }

    private fun currentUser(c: Call): User? = c.bearer?.let { sessions[it] }?.let { users[it.userId] }

    /** Leaving a guest account for another one with progress needs force (409 otherwise). */
    private fun signedIn(c: Call, user: User, force: Boolean, locale: String?): MockResponse {
        val current = currentUser(c)
        if (current != null && current.guest && current.id != user.id && !force) {
            refuse(409, "The guest account's progress will be lost")
        }
        locale?.let { user.lang = it }
        val session = Session(hex(16), user.id, hex(8), c.query("bundle") ?: "")
        sessions[session.token] = session
        return json(
            mapOf(
                "access_token" to session.token, "session_key" to session.sessionKey, "login" to user.login,
                "socket_url" to "wss://inbox.localhost/connection/websocket"
            )
        )
    }

    private fun newUser(): User = User(nextId++).also { users[it.id] = it }
    // endregion

    // region game
    private fun device(c: Call, platform: String): MockResponse {
        bundle(c)
        devices.add(c.json().string("guid")?.takeIf { it.isNotBlank() } ?: refuse(400, "Missing guid"))
        return ok()
    }

    private fun heartbeat(c: Call): MockResponse {
        val userId = session(c).userId
        StandIn.heartbeats.merge(userId, 1, Int::plus)
        return ok()
    }

    private fun gameData(c: Call, session: Session, bundle: String): MockResponse {
        val user = users.getValue(session.userId)
        val gameUser = gameUserId(bundle, user.id)
        val external = servers.getValue(user.serverId)
        val ts = (System.currentTimeMillis() / 1000).toInt()
        val secret = c.header("X-Secret-Key")!!
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret.toByteArray(), "HmacSHA256")) }
        val sig = mac.doFinal("$gameUser:$external:$ts".toByteArray()).joinToString("") { "%02x".format(it) }
        return json(
            mapOf(
                "game_id" to gameId(bundle), "game_user" to mapOf("guid" to gameUser, "id" to user.id),
                "game_server" to mapOf("id" to user.serverId, "external_id" to external), "session_key" to session.sessionKey,
                "is_adult" to true, "sig" to sig, "ts" to ts, "src" to StandIn.htmlSrc,
                "lang" to user.lang?.substringBefore('_')?.lowercase()?.takeIf { it in langs }
            )
        )
    }

    private fun changeServer(c: Call, userId: String, serverId: Long?): MockResponse {
        val session = session(c)
        if (userId != session.userId.toString()) refuse(403, "Not your user")
        if (serverId == null || serverId !in servers) refuse(404, "Unknown server")
        users.getValue(session.userId).serverId = serverId
        return gameData(c, session, bundle(c))
    }

    private fun serverPage(c: Call): MockResponse {
        val session = session(c, c.query("access_token"))
        val current = users.getValue(session.userId).serverId
        val items = servers.keys.joinToString("\n") {
            "<li><a href=\"tortafen://server/$it\">Server $it</a>${if (it == current) " (current)" else ""}</li>"
        }
        return MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(
            "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Server selection</title></head>\n<body><ul>\n$items\n</ul></body></html>\n"
        )
    }

    private fun language(c: Call, platform: String): MockResponse {
        val pack = c.query("package")?.takeIf { it.isNotBlank() } ?: refuse(400, "Missing package")
        val asked = c.query("lang")?.split('_', '-')?.first()?.lowercase()
        val lang = asked?.takeIf { it in langs } ?: "en"
        return json(
            mapOf(
                "urls" to mapOf(
                    "Support" to mapOf("url" to "https://core.localhost/support/$pack?lang=$lang"),
                    "Community" to mapOf("url" to "https://core.localhost/community/$pack?lang=$lang")
                ),
                "available_langs" to langs, "detected_lang" to lang
            )
        )
    }

    private fun settings(platform: String, bundle: String): MockResponse {
        // The Firebase, provider and Zendesk keys and ids below are derived from the bundle's
        // SHA-256 rather than issued by those services, so a bundle always gets the same values.
        val hash = sha256(bundle)
        val number = hash.take(10).toLong(16) % 1_000_000_000
        val project = bundle.replace('.', '-').replace('_', '-')
        return json(
            mapOf(
                "firebase_app_id" to "1:$number:android:${hash.take(16)}",
                "firebase_api_key" to "AIza${hash.substring(16, 51)}",
                "firebase_project_id" to project,
                "firebase_database_url" to "https://$project.firebaseio.com",
                "firebase_storage_bucket" to "$project.appspot.com",
                "providers" to mapOf(
                    "vk" to (number % 10_000_000).toString(),
                    "google_play" to "$number-${hash.substring(20, 52)}.apps.googleusercontent.com",
                    "twitch" to hash.substring(30, 60), "twitch_secret" to hash.substring(2, 32)
                ),
                "zendesk_url" to "https://misc.localhost/support",
                "zendesk_app_id" to hash.substring(8, 56),
                "zendesk_client_id" to "mobile_sdk_client_${hash.substring(0, 20)}",
                "support_list" to langs.map { "$it|https://core.localhost/pay/$it" },
                "use_web_payment" to (platform == "android_apk"),
                "error_url" to "https://core.localhost/error",
                "password_restore_url" to "https://auth.localhost/password/restore",
                "agreement_url" to "https://core.localhost/agreement",
                "auto_guest" to StandIn.autoGuest,
                "floating_button" to StandIn.floatingButton,
                "fb_x_percent" to 90, "fb_y_percent" to 50, "fb_width" to 48, "fb_height" to 48
            )
        )
    }

    private fun locales(pack: String): MockResponse {
        if (pack != "sdk") refuse(404, "Unknown locales pack $pack")
        return json(TEXTS.mapValues { (_, t) -> mapOf("ru" to t.first, "de" to t.second) })
    }

    private fun pushToken(c: Call, platform: String): MockResponse {
        val bundle = bundle(c)
        if (StandIn.refusePushTokens) refuse(503, "Push tokens are not accepted now")
        val body = c.json()
        val provider = body.string("provider")?.takeIf { it.isNotBlank() } ?: refuse(400, "Missing provider")
        val token = body.string("token")?.takeIf { it.isNotBlank() } ?: refuse(400, "Missing token")
        StandIn.pushTokens.add(StandIn.PushTokenRecord(platform, bundle, body.long("game_user_id"), provider, token))
        return ok()
    }
    // endregion

    // region payments
    private fun packList(c: Call): MockResponse {
        val session = session(c, c.query("access_token") ?: c.bearer)
        if (c.query("user_id") != session.userId.toString()) refuse(403, "Not your user")
        return json(packs(session.bundle))
    }

    private fun pack(bundle: String, sku: String?): Map<String, Any> =
        packs(bundle).firstOrNull { it["external_id"] == sku } ?: refuse(404, "Unknown pack $sku")

    private fun purchase(c: Call, platform: String, sku: String): MockResponse {
        val bundle = bundle(c)
        pack(bundle, sku)
        StandIn.purchases.add(StandIn.PurchaseRecord(platform, bundle, sku, c.query("transit")))
        return ok()
    }

    private fun createTransaction(c: Call, platform: String): MockResponse {
        val bundle = bundle(c)
        val sku = c.query("sku")
        pack(bundle, sku)
        val amount = c.query("amount")?.toIntOrNull()?.takeIf { it > 0 } ?: refuse(400, "Wrong amount")
        val currency = c.query("currency")?.takeIf { it.isNotBlank() } ?: refuse(400, "Missing currency")
        val id = 1000 + transactions.size + 1L
        transactions[id] = Transaction(sku!!, amount, currency, c.query("payload") ?: "")
        return json(mapOf("transaction_id" to id))
    }

    private fun verify(c: Call, platform: String): MockResponse {
        bundle(c)
        val body = c.json()
        val id = body.long("pay_tx_id")
        val token = body.string("token")
        if (id == null || id !in transactions || token.isNullOrBlank()) refuse(400, "Wrong token")
        StandIn.verifyPings.add(StandIn.VerifyPing(platform, id, token))
        return ok()
    }

    private fun billingSession(c: Call): MockResponse {
        val session = session(c)
        val body = c.json()
        val gameUserId = body.long("gameUserId")
        if (gameUserId != gameUserId(session.bundle, session.userId)) refuse(403, "Not your game user")
        val serverId = body.long("gameServerId")?.takeIf { it in servers } ?: refuse(404, "Unknown server")
        val id = (billingSessions.size + 1).toString()
        billingSessions[id] = BillingSession(session.userId, session.bundle, gameUserId, serverId, body.get("options")?.toString())
        return json(mapOf("id" to id))
    }

    private fun billingTransaction(c: Call, sessionId: String): MockResponse {
        val billing = billingSessions[sessionId] ?: refuse(404, "Unknown billing session")
        val body = c.json()
        val packId = body.long("packId")
        val pack = packs(billing.bundle).firstOrNull { it["id"] == packId?.toInt() } ?: refuse(404, "Unknown pack $packId")
        val test = body.flag("test")
        val id = 1000 + transactions.size + 1L
        transactions[id] = Transaction(pack["external_id"] as String, pack["price"] as Int, pack["currency"] as String, sessionId)
        return json(
            mapOf(
                "id" to id, "packId" to pack["id"], "isSubscription" to false,
                "paySystem" to mapOf(
                    "id" to if (test) "test" else "card", "name" to if (test) "Test payment" else "Bank card",
                    "showSwitchHint" to false, "showPlatboxShutdownHint" to false
                ),
                "price" to mapOf("amount" to (pack["price"] as Int) / 100.0, "currency" to 840),
                "description" to pack["title"], "platformId" to pack["external_id"], "paymentPlatformId" to "standin"
            )
        )
    }
    // endregion

    private fun ok(): MockResponse = json(emptyMap<String, Any>())

    private fun hex(bytes: Int): String = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    private fun sha256(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /** The SDK's texts of pack "sdk": English key to (ru, de). */
    private val TEXTS = mapOf(
        "Account" to ("Аккаунт" to "Konto"),
        "Account login" to ("Вход в аккаунт" to "Konto-Anmeldung"),
        "Add funds" to ("Пополнить счёт" to "Guthaben aufladen"),
        "Already have an account?" to ("Уже есть аккаунт?" to "Haben Sie bereits ein Konto?"),
        "Are you sure you want to quit the game?" to ("Вы уверены, что хотите выйти из игры?" to "Möchten Sie das Spiel wirklich beenden?"),
        "Close the game" to ("Закрыть игру" to "Spiel schließen"),
        "Community" to ("Сообщество" to "Community"),
        "Confirm password" to ("Подтвердите пароль" to "Passwort bestätigen"),
        "Create account" to ("Создать аккаунт" to "Konto erstellen"),
        "Enter e-mail" to ("Введите e-mail" to "E-Mail eingeben"),
        "Enter password" to ("Введите пароль" to "Passwort eingeben"),
        "Forgot your password?" to ("Забыли пароль?" to "Passwort vergessen?"),
        "Hey Guest!" to ("Привет, гость!" to "Hallo, Gast!"),
        "Log in" to ("Войти" to "Anmelden"),
        "Log in with" to ("Войти через" to "Anmelden mit"),
        "Log out" to ("Выйти" to "Abmelden"),
        "Logged in by:" to ("Вход через:" to "Angemeldet über:"),
        "No" to ("Нет" to "Nein"),
        "OK" to ("ОК" to "OK"),
        "Quit game" to ("Выйти из игры" to "Spiel beenden"),
        "Server selection" to ("Выбор сервера" to "Serverauswahl"),
        "Sign in as a guest" to ("Войти как гость" to "Als Gast anmelden"),
        "Support" to ("Поддержка" to "Support"),
        "Yes" to ("Да" to "Ja"),
        "or register with your e-mail" to ("или зарегистрируйтесь по e-mail" to "oder mit E-Mail registrieren"),
        "or use your e-mail" to ("или используйте e-mail" to "oder E-Mail verwenden")
    )
}
