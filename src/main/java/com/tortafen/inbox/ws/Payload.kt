package com.tortafen.inbox.ws

import kotlinx.serialization.Serializable

/** What a message asks for: a page URL and an InboxMessageType value. */
@Serializable
data class Payload(
  val url: String? = null,
  val type: Int? = null
)
