/*
 * Wraps a PlatformSocket in a four-state lifecycle and turns each incoming JSON text, or
 * publication bytes, into an InboxMessage for messageListener. connect starts only from CLOSED and
 * moves to CONNECTING. The socket listener's callbacks then move the state to CONNECTED, CLOSING
 * or CLOSED. disconnect marks CLOSING and asks the platform to close, but CLOSED itself comes only
 * from onDisconnected or onError. Every state change is pushed to stateListener.
 */
package com.tortafen.inbox.ws

import com.tortafen.inbox.ws.centrifuge.ConnectedEvent
import com.tortafen.inbox.ws.centrifuge.DisconnectedEvent
import com.tortafen.inbox.ws.centrifuge.ErrorEvent
import com.tortafen.inbox.ws.centrifuge.ServerLeaveEvent
import com.tortafen.inbox.ws.centrifuge.ServerPublicationEvent

class InboxSocket(
  url: String,
  token: String,
  gameId: Long
) {
  enum class State {
    CONNECTING, CONNECTED, CLOSING, CLOSED
  }

  val authData = InboxAuthData(token, url, gameId)
  private val ws = PlatformSocket(authData)

  private var _currentState: State = State.CLOSED
  val currentState get() = _currentState

  var stateListener: ((State) -> Unit)? = null
    set(value) {
      field = value
      // Replays the current state to a newly assigned listener, so it need not wait for the next
      // change.
      field?.invoke(currentState)
    }

  var messageListener: ((InboxMessage) -> Unit)? = null

  var socketError: Throwable? = null
    private set

  private fun setCurrentState(value: State) {
    _currentState = value;
    stateListener?.invoke(currentState);
  }

  fun connect() {
    if (currentState != State.CLOSED)
      throw IllegalStateException("The socket is available.")

    // Clears any earlier failure so socketError reflects only this attempt, and onError fills it
    // again.
    socketError = null

    setCurrentState(State.CONNECTING)

    ws.openSocket(socketListener)
  }

  fun disconnect() {
    if (currentState != State.CLOSED) {
      setCurrentState(State.CLOSING)
      ws.closeSocket(1000, "The user has closed the connection.", 0L)
    }
  }

  fun send(msg: String) {
    if (currentState != State.CONNECTED) {
      throw IllegalStateException("The connection is lost.")
    }
    ws.sendMessage(msg);
  }

  private val socketListener = object : PlatformSocketListener {
    override fun onConnected(event: ConnectedEvent?) {
      setCurrentState(State.CONNECTED)
    }

    override fun onError(event: ErrorEvent?) {
      socketError = event?.error
      setCurrentState(State.CLOSED);
    }

    override fun onMessage(event: String?) {
      println("InboxSocket: onMessage $event")

      if (event != null) {
        messageListener?.invoke(InboxMessage.fromJson(event))
      }
    }

    override fun onPublication(event: ServerPublicationEvent?) {
      val data = event?.data;

      if (data == null) {
        println("InboxSocket: message is null ???")
        return
      }

      // Publication data arrives as bytes and is decoded as UTF-8 text before JSON parsing.
      val message = InboxMessage.fromJson(data.decodeToString());
      messageListener?.invoke(message)
    }

    override fun onLeave(event: ServerLeaveEvent?) {
      super.onLeave(event)
      // A server leave only marks CLOSING, and the move to CLOSED waits for onDisconnected.
      setCurrentState(State.CLOSING)
    }

    override fun onDisconnected(event: DisconnectedEvent?) {
      setCurrentState(State.CLOSED);
    }
  }
}
