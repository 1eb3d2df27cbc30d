/*
 * Holds one Socket.IO connection joined to a single club room and republishes selected server
 * events as name-payload pairs on a shared flow. The first connect builds the socket, and later
 * calls only switch rooms on it. The connect handler reads currentClubId to join the room after
 * each connection, and disconnect clears everything so the next connect builds a new socket.
 */
package de.elronex.tt_tagebuch.shared.api

import io.socket.client.IO
import io.socket.client.Socket
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import org.json.JSONObject

class SocketService(
    private val socketUrl: String
) {
    private var socket: Socket? = null
    private var currentClubId: Int? = null
    /**
     * With no replay, events that arrive while nothing collects are lost, and tryEmit also drops
     * an event when the 64-slot buffer is full.
     */
    private val _events = MutableSharedFlow<Pair<String, JSONObject>>(extraBufferCapacity = 64)
    val events: SharedFlow<Pair<String, JSONObject>> = _events.asSharedFlow()

    fun connect(clubId: Int) {
        val existing = socket
        if (existing != null) {
            if (currentClubId != null && currentClubId != clubId) {
                existing.emit("leave-club", currentClubId)
            }
            currentClubId = clubId
            // If the socket is not yet connected, the EVENT_CONNECT handler joins the updated
            // currentClubId instead.
            if (existing.connected()) {
                existing.emit("join-club", clubId)
            }
            return
        }

        currentClubId = clubId
        socket = IO.socket(normalizedSocketUrl(), IO.Options().apply {
            path = "/socket.io/"
            transports = arrayOf("polling", "websocket")
            reconnection = true
            reconnectionAttempts = Int.MAX_VALUE
            reconnectionDelay = 1000
            reconnectionDelayMax = 5000
            timeout = 20000
            forceNew = false
        })

        socket?.on(Socket.EVENT_CONNECT) {
            println("✅ Connected to Socket.IO")
            // currentClubId is read at connect time, so a reconnect rejoins the room most recently
            // requested.
            currentClubId?.let { id -> socket?.emit("join-club", id) }
        }

        socket?.on(Socket.EVENT_DISCONNECT) {
            println("❌ Socket.IO disconnected")
        }

        realtimeEvents.forEach { eventName ->
            socket?.on(eventName) { args ->
                val payload = args.firstOrNull() as? JSONObject ?: JSONObject()
                _events.tryEmit(eventName to payload)
            }
        }

        socket?.connect()
    }

    fun disconnect() {
        currentClubId?.let { socket?.emit("leave-club", it) }
        socket?.disconnect()
        // Removing all listeners keeps a later connect, which registers them again, from doubling
        // the handlers.
        socket?.off()
        socket = null
        currentClubId = null
    }

    private fun normalizedSocketUrl(): String {
        return socketUrl.replaceFirst("wss://", "https://").replaceFirst("ws://", "http://")
    }

    private companion object {
        val realtimeEvents = listOf(
            "participant:added",
            "participant:removed",
            "participant:updated",
            "diary:note:added",
            "diary:note:updated",
            "diary:note:deleted",
            "diary:tag:added",
            "diary:tag:removed",
            "diary:date:updated",
            "activity:member:added",
            "activity:member:removed",
            "activity:changed",
            "member:changed",
            "group:changed",
            "tournament:changed",
            "schedule:match:updated",
            "schedule:match-report:submitted",
            "friendly:invitation:created",
            "friendly:invitation:accepted",
            "friendly:invitation:declined",
        "friendly:shared:match:updated",
        "friendly:shared:match:deleted"
        )
    }

}
