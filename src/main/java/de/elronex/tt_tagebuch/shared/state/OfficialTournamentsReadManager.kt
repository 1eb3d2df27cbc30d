/*
 * Holds the official tournament lists in a StateFlow that callers observe and only this class
 * writes. load fills it from two API calls made one after the other. clear restores the defaults.
 */
package de.elronex.tt_tagebuch.shared.state

import de.elronex.tt_tagebuch.shared.api.OfficialTournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.OfficialParticipationBucketDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Liest offizielle Vereinsturniere.
 */
class OfficialTournamentsReadManager(
    private val api: OfficialTournamentsApi,
) {
    private val _state = MutableStateFlow(OfficialTournamentsReadState())
    val state: StateFlow<OfficialTournamentsReadState> = _state.asStateFlow()

    fun clear() {
        _state.value = OfficialTournamentsReadState()
    }

    suspend fun load(clubId: Int) {
        // Sets loading and clears the old error before the requests, while lists from an earlier
        // load stay visible.
        _state.update { it.copy(isLoading = true, error = null) }
        try {
            val t = api.listForClub(clubId)
            val b = api.listParticipationSummary(clubId)
            // Both lists arrive in one update, so observers never see tournaments without their
            // buckets.
            _state.update {
                it.copy(
                    isLoading = false,
                    tournaments = t,
                    participationBuckets = b,
                    error = null,
                )
            }
        } catch (t: Throwable) {
            // Only the flags change here, so previously loaded lists remain on failure.
            _state.update {
                it.copy(
                    isLoading = false,
                    error = t.toUserMessage("Offizielle Turniere konnten nicht geladen werden"),
                )
            }
        }
    }

    /**
     * Calls the API directly, leaving state untouched and letting failures reach the caller.
     */
    suspend fun fetchParticipationSummary(clubId: Int): List<OfficialParticipationBucketDto> =
        api.listParticipationSummary(clubId)
}
