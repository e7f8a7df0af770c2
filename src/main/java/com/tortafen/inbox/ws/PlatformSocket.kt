/*
 * Connects to a Centrifuge server, sending the auth data as the connect payload, and forwards
 * client-level events to one PlatformSocketListener. openSocket must run first: it stores the
 * listener, fills the shared Options data, then creates and connects the Client. That Client
 * reports to localListener, which logs each event and rebuilds it as the app's event class by
 * turning it into JSON and parsing that back with Gson. sendMessage and closeSocket act on the
 * current Client and do nothing while it is null.
 */
package com.tortafen.inbox.ws

import android.util.Log
import com.google.gson.Gson
import com.tortafen.inbox.tools.toJSON
import io.github.centrifugal.centrifuge.Client
import io.github.centrifugal.centrifuge.ConnectedEvent
import io.github.centrifugal.centrifuge.ConnectingEvent
import io.github.centrifugal.centrifuge.DisconnectedEvent
import io.github.centrifugal.centrifuge.ErrorEvent
import io.github.centrifugal.centrifuge.EventListener
import io.github.centrifugal.centrifuge.JoinEvent
import io.github.centrifugal.centrifuge.LeaveEvent
import io.github.centrifugal.centrifuge.MessageEvent
import io.github.centrifugal.centrifuge.Options
import io.github.centrifugal.centrifuge.PublicationEvent
import io.github.centrifugal.centrifuge.ServerJoinEvent
import io.github.centrifugal.centrifuge.ServerLeaveEvent
import io.github.centrifugal.centrifuge.ServerPublicationEvent
import io.github.centrifugal.centrifuge.ServerSubscribedEvent
import io.github.centrifugal.centrifuge.ServerSubscribingEvent
import io.github.centrifugal.centrifuge.ServerUnsubscribedEvent
import io.github.centrifugal.centrifuge.SubscribedEvent
import io.github.centrifugal.centrifuge.SubscribingEvent
import io.github.centrifugal.centrifuge.Subscription
import io.github.centrifugal.centrifuge.SubscriptionErrorEvent
import io.github.centrifugal.centrifuge.SubscriptionEventListener
import io.github.centrifugal.centrifuge.UnsubscribedEvent
import java.util.UUID

/**
 * Wraps the Centrifuge client and passes its connection-level events on to a
 * PlatformSocketListener as the app's own event types in com.tortafen.inbox.ws.centrifuge.
 */
internal class PlatformSocket(private val authData: InboxAuthData) {
    private val TAG = "PlatformSocketAndroid"
    var webSocket: Client? = null
    /**
     * Generated once per instance, so every connect made by this object sends the same launch_uuid
     * value in its connect data.
     */
    val launchUUID = UUID.randomUUID().toString()
    /**
     * Reused across connects; each openSocket call overwrites its data through setOptions.
     */
    var options = Options()
    /**
     * Assigned in openSocket before the Client exists, so callbacks from that Client find it set;
     * reading it before openSocket throws UninitializedPropertyAccessException.
     */
    private lateinit var commonListener: PlatformSocketListener
    var sub: Subscription? = null

    /**
     * Passed to the Client in openSocket; every handler logs first and then calls the same-named
     * method on commonListener.
     */
    var localListener = object: EventListener() {
        override fun onConnected(client: Client?, event: ConnectedEvent) {
            Log.d(TAG, "connected with client id ${event.getClient()}")
            // toJSON serializes the library event, and Gson maps it into the app class by JSON
            // field name; app fields with no matching name keep Gson's default value, such as null
            // or 0.
            commonListener.onConnected(
                Gson().fromJson( toJSON(event), com.tortafen.inbox.ws.centrifuge.ConnectedEvent::class.java)
            )
        }

        override fun onConnecting(client: Client?, event: ConnectingEvent) {
            Log.d(TAG, "connecting: ${event.getReason()}")
            commonListener.onConnecting(
                Gson().fromJson(toJSON(event), com.tortafen.inbox.ws.centrifuge.ConnectingEvent::class.java)
            )
        }

        override fun onDisconnected(client: Client?, event: DisconnectedEvent) {
            Log.d(TAG, "disconnected ${event.getCode()} ${event.getReason()}")
            commonListener.onDisconnected(
                Gson().fromJson(toJSON(event), com.tortafen.inbox.ws.centrifuge.DisconnectedEvent::class.java)
            )
        }

        override fun onError(client: Client?, event: ErrorEvent) {
            Log.d(TAG, "connection error: ${event.getError()}")
            commonListener.onError(
                Gson().fromJson(toJSON(event), com.tortafen.inbox.ws.centrifuge.ErrorEvent::class.java)
            )
        }

        override fun onMessage(client: Client?, event: MessageEvent) {
            // The payload bytes are decoded with the platform default charset, which is UTF-8 on
            // Android. The listener receives this plain string rather than a converted event
            // object.
            val s = String(event.getData())
            Log.d(TAG, "message received: $s")
            commonListener.onMessage(s)
        }

        override fun onSubscribed(client: Client?, event: ServerSubscribedEvent) {
            Log.d(TAG, "server side subscribed: ${event.getChannel()}, recovered ${event.getRecovered()}")
            commonListener.onSubscribed(
                Gson().fromJson(toJSON(event), com.tortafen.inbox.ws.centrifuge.ServerSubscribedEvent::class.java)
            )
        }

        override fun onSubscribing(client: Client?, event: ServerSubscribingEvent) {
            Log.d(TAG, "server side subscribing: ${event.getChannel()}")
            commonListener.onSubscribing(
                Gson().fromJson(toJSON(event), com.tortafen.inbox.ws.centrifuge.ServerSubscribingEvent::class.java)
            )
        }

        override fun onUnsubscribed(client: Client?, event: ServerUnsubscribedEvent) {
            Log.d(TAG, "server side unsubscribed: ${event.getChannel()}")
            commonListener.onUnsubscribed(
                Gson().fromJson(toJSON(event), com.tortafen.inbox.ws.centrifuge.ServerUnsubscribedEvent::class.java)
            )
        }

        override fun onPublication(client: Client?, event: ServerPublicationEvent) {
            // The decoded text is used only for the log line; the listener still gets the whole
            // event, converted like the others.
            val s = String(event.getData())
            Log.d(TAG, "server side publication: ${event.getChannel()}: $s")
            commonListener.onPublication(
                Gson().fromJson(toJSON(event), com.tortafen.inbox.ws.centrifuge.ServerPublicationEvent::class.java)
            )
        }

        override fun onJoin(client: Client?, event: ServerJoinEvent) {
            Log.d(TAG, "server side join: ${event.getChannel()} from client ${event.getInfo().getClient()}")
            commonListener.onJoin(
                Gson().fromJson(toJSON(event), com.tortafen.inbox.ws.centrifuge.ServerJoinEvent::class.java)
            )
        }

        override fun onLeave(client: Client?, event: ServerLeaveEvent) {
            Log.d(TAG, "server side leave: ${event.getChannel()} from client ${event.getInfo().getClient()}")
            commonListener.onLeave(
                Gson().fromJson(toJSON(event), com.tortafen.inbox.ws.centrifuge.ServerLeaveEvent::class.java)
            )
        }
    }

    /**
     * None of these callbacks reach commonListener; they log, and onSubscribed also publishes a
     * fixed payload to the channel.
     */
    var subListener = object: SubscriptionEventListener() {
        override fun onSubscribed(sub: Subscription, event: SubscribedEvent) {
            Log.d(TAG, "subscribed to ${sub.getChannel()}, recovered ${event.getRecovered()}")
            // A fixed JSON payload is published back to the channel each time a subscription
            // succeeds, including when it resubscribes.
            val data = """{"input": "I just subscribed to channel"}"""
            sub.publish(data.toByteArray()) { err, _ ->
                if (err != null) {
                    // Failures are written with println to standard output rather than through
                    // Log, so they do not carry the TAG.
                    println("error publish: ${err.message}")
                } else {
                    Log.d(TAG, "successfully published")
                }
            }
        }

        override fun onSubscribing(sub: Subscription?, event: SubscribingEvent) {
            Log.d(TAG, "subscribing: ${event.getReason()}")
        }

        override fun onUnsubscribed(sub: Subscription, event: UnsubscribedEvent) {
            Log.d(TAG, "unsubscribed ${sub.getChannel()}, reason: ${event.getReason()}")
        }

        override fun onError(sub: Subscription, event: SubscriptionErrorEvent) {
            Log.d(TAG, "subscription error ${sub.getChannel()} ${event.getError()}")
        }

        override fun onPublication(sub: Subscription, event: PublicationEvent) {
            val s = String(event.getData())
            Log.d(TAG, "message from ${sub.getChannel()} $s")
        }

        override fun onJoin(sub: Subscription, event: JoinEvent) {
            Log.d(TAG, "client ${event.getInfo().getClient()} joined channel ${sub.getChannel()}")
        }

        override fun onLeave(sub: Subscription, event: LeaveEvent) {
            Log.d(TAG, "client ${event.getInfo().getClient()} left channel ${sub.getChannel()}")
        }
    }

    fun openSocket(listener: PlatformSocketListener) {
        // The listener must be stored before the Client is built, because the Client starts
        // connecting and raising events as soon as connect() runs.
        commonListener = listener
        setOptions()

        // The server URL comes from authData, and the options already carry the connect data;
        // connect() is called immediately, and the resulting Client is kept for sendMessage and
        // closeSocket.
        webSocket = Client(
            authData.baseUrl,
            options,
            localListener
        ).apply { connect() }
    }

    private fun setOptions() {
        // The token and launchUUID are quoted but gameId is inserted bare, so it lands as a JSON
        // number. For example, token abc and gameId 7 give {"auth_token":"abc", "game_id":7,
        // "launch_uuid":"<uuid>"}.
        val data = """{"auth_token":"${authData.token}", "game_id":${authData.gameId}, "launch_uuid":"$launchUUID"}"""

        options.setData(
            data.toByteArray()
        )
    }

    fun closeSocket(code: Int, reason: String, awaitMilliseconds: Long) {
        // The reference is cleared after closing, so later sendMessage calls do nothing until
        // openSocket creates a new Client.
        webSocket?.close(0)
        webSocket = null
    }

    fun sendMessage(msg: String) {
        // The safe call skips sending when no Client is open. The callback gets a non-null err
        // only on failure, and otherwise logs the sent text.
        webSocket?.send(msg.toByteArray()) { err ->
            err?.let {
                Log.d(TAG, "Message send error: ${err.message}")
                err.printStackTrace()

            } ?: Log.d(TAG, "Message sended: $msg")
        }
    }
}
