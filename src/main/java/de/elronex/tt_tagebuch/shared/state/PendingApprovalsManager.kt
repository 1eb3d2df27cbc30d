/*
 * Keeps the pending club-join requests for a club in a StateFlow that callers observe. load
 * fetches them and tracks loading and error, while approve and reject send a decision and then
 * reload.
 */
package de.elronex.tt_tagebuch.shared.state

import de.elronex.tt_tagebuch.shared.api.ClubApprovalsApi
import de.elronex.tt_tagebuch.shared.api.models.ClubAccessDecisionBody

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class PendingApprovalsManager(private val clubApprovalsApi: ClubApprovalsApi) {
    private val _state = MutableStateFlow(PendingApprovalsState())
    val state: StateFlow<PendingApprovalsState> = _state.asStateFlow()

    fun clear() { _state.value = PendingApprovalsState() }

    suspend fun load(clubId: Int) {
        _state.update { it.copy(isLoading = true, error = null) }
        try {
            val list = clubApprovalsApi.listPending(clubId)
            _state.update { it.copy(pending = list, isLoading = false, error = null) }
        } catch (e: Throwable) {
            // On failure, the previously loaded pending list stays in place; only the loading flag
            // and error message change.
            _state.update { it.copy(isLoading = false, error = e.toUserMessage("Freigaben konnten nicht geladen werden")) }
        }
    }

    suspend fun approve(clubId: Int, userId: Int) {
        // This call is not caught, so an exception reaches the caller and skips the reload below.
        clubApprovalsApi.approve(ClubAccessDecisionBody(clubId = clubId, requestingUserId = userId))
        load(clubId)
    }

    suspend fun reject(clubId: Int, userId: Int) {
        clubApprovalsApi.reject(ClubAccessDecisionBody(clubId = clubId, requestingUserId = userId))
        load(clubId)
    }
}
