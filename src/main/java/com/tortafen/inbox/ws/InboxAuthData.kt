package com.tortafen.inbox.ws

/** What PlatformSocket connects with: the session key, the socket URL and the game id. */
data class InboxAuthData(val token: String, val baseUrl: String, val gameId: Long)
