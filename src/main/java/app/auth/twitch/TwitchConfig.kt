package app.auth.twitch

import app.format.decrypt
import tortafen.octomobsdk.shared.PrefUser

/**
 * The Twitch app this game signs in with, from the settings the SDK loads.
 */
class TwitchConfig(
    val clientId: String = PrefUser.twitchToken?.decrypt() ?: "",
    val clientSecret: String = PrefUser.twitchSecret?.decrypt() ?: "",
    val redirectUri: String = "http://localhost"
)
