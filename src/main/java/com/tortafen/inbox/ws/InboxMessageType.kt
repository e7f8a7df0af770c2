/*
 * value is the number a payload's type field holds; each enum name maps to one such number.
 */
package com.tortafen.inbox.ws

/** Payload.type values: SILENT and SYSTEM show nothing, FLASH and BLOCKING open the inbox page. */
enum class InboxMessageType(val value: Int) {
  MESSAGE_TYPE_SILENT(0),
  MESSAGE_TYPE_FLASH(1),
  MESSAGE_TYPE_BLOCKING(2),
  MESSAGE_TYPE_SYSTEM(3)
}
