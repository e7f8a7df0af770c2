/*
 * Listener for PlatformSocket events. Every method has an empty default, so an implementer
 * overrides only the events it needs. Each event may arrive as null.
 */
package com.tortafen.inbox.ws

import com.tortafen.inbox.ws.centrifuge.ConnectedEvent
import com.tortafen.inbox.ws.centrifuge.ConnectingEvent
import com.tortafen.inbox.ws.centrifuge.DisconnectedEvent
import com.tortafen.inbox.ws.centrifuge.ErrorEvent
import com.tortafen.inbox.ws.centrifuge.ServerJoinEvent
import com.tortafen.inbox.ws.centrifuge.ServerLeaveEvent
import com.tortafen.inbox.ws.centrifuge.ServerPublicationEvent
import com.tortafen.inbox.ws.centrifuge.ServerSubscribedEvent
import com.tortafen.inbox.ws.centrifuge.ServerSubscribingEvent
import com.tortafen.inbox.ws.centrifuge.ServerUnsubscribedEvent

/** The connection events PlatformSocket passes on; each does nothing unless overridden. */
interface PlatformSocketListener {
    fun onConnected(event: ConnectedEvent?) {}
    fun onConnecting(event: ConnectingEvent?) {}
    fun onDisconnected(event: DisconnectedEvent?) {}
    fun onError(event: ErrorEvent?) {}
    /**
     * A message arrives as its raw text, not as an event object.
     */
    fun onMessage(event: String?) {}
    fun onSubscribed(event: ServerSubscribedEvent?) {}
    fun onSubscribing(event: ServerSubscribingEvent?) {}
    fun onUnsubscribed(event: ServerUnsubscribedEvent?) {}
    fun onPublication(event: ServerPublicationEvent?) {}
    fun onJoin(event: ServerJoinEvent?) {}
    fun onLeave(event: ServerLeaveEvent?) {}
}
