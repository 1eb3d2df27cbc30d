/*
 * Puts the diary's HTTP calls and its socket behind one object; each method hands straight to
 * ApiClient or SocketService. connectSocket, observeEvents and disconnectSocket all act on the one
 * shared SocketService.
 */
package de.elronex.tt_tagebuch.shared.repository

import de.elronex.tt_tagebuch.shared.api.ApiClient
import de.elronex.tt_tagebuch.shared.api.SocketService

class DiaryRepository(
    private val apiClient: ApiClient,
    private val socketService: SocketService,
) {
    suspend fun getDiaryDates(clubId: Int) = apiClient.getDiaryDates(clubId)

    suspend fun getMembers(clubId: Int) = apiClient.getMembers(clubId)

    fun connectSocket(clubId: Int) = socketService.connect(clubId)

    fun observeEvents() = socketService.events

    fun disconnectSocket() = socketService.disconnect()
}
