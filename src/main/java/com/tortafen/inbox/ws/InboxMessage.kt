/*
 * Holds one inbox message, with an optional payload and integer type, parsed from JSON text by
 * fromJson.
 */
package com.tortafen.inbox.ws

import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString

@Serializable
data class InboxMessage(
  val payload: Payload? = null,
  val type: Int? = null
) {
  companion object {
    fun fromJson(json: String): InboxMessage {
      return format.decodeFromString(json)
    }
  }
}
