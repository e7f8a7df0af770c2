/*
 * Data classes that mirror the socket client's connection, subscription and publication events, so
 * each one can be written with Gson and read back under the same field names. Every constructor
 * parameter has a default, so each class also gets a no-argument constructor that Gson can use.
 */
package com.tortafen.inbox.ws.centrifuge

import com.google.gson.annotations.JsonAdapter
import com.tortafen.inbox.tools.ThrowableAdapter

// The centrifuge-java events as Gson writes them (same field names), read back by PlatformSocket.

data class ConnectedEvent(val client: String? = null, val data: ByteArray? = null)

data class ConnectingEvent(val code: Int = 0, val reason: String? = null)

data class DisconnectedEvent(val code: Int = 0, val reason: String? = null)

/**
 * Throwable has no plain JSON form, so the error field goes through ThrowableAdapter.
 * httpResponseCode is nullable, while the code fields of the connect events default to 0.
 */
data class ErrorEvent(
    @field:JsonAdapter(ThrowableAdapter::class) val error: Throwable? = null,
    val httpResponseCode: Int? = null
)

data class ServerSubscribedEvent(
    val channel: String? = null,
    val recovered: Boolean? = null,
    val wasRecovering: Boolean? = null,
    val positioned: Boolean? = null,
    val recoverable: Boolean? = null,
    val data: ByteArray? = null
)

data class ServerSubscribingEvent(val channel: String? = null)

data class ServerUnsubscribedEvent(val channel: String? = null)

/**
 * If these fields are missing from the JSON, offset keeps 0 and tags keeps null.
 */
data class ServerPublicationEvent(
    val channel: String? = null,
    val data: ByteArray? = null,
    val info: ClientInfo? = null,
    val offset: Long = 0,
    val tags: Map<String, String>? = null
)

data class ServerJoinEvent(val channel: String? = null, val info: ClientInfo? = null)

data class ServerLeaveEvent(val channel: String? = null, val info: ClientInfo? = null)

data class ClientInfo(val user: String? = null, val client: String? = null)
