/*
 * Keeps the club tournaments screen state in one StateFlow and changes it only through copy-based
 * updates. Callers set the filter or selection, then call loadList or loadDetail with a club id.
 * Each load raises its own loading flag, clears error, calls the API, and lowers the flag on
 * success or failure. A filter change drops the selection and detail but does not reload.
 */
package de.elronex.tt_tagebuch.shared.state

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class ClubInternalTournamentsManager(
    private val tournamentsApi: TournamentsApi,
) {
    private val _state = MutableStateFlow(ClubInternalTournamentsState())
    val state: StateFlow<ClubInternalTournamentsState> = _state.asStateFlow()

    fun clear() {
        _state.value = ClubInternalTournamentsState()
    }

    fun setFilter(filter: ClubTournamentDisplayFilter) {
        // Selection and detail are cleared because they may belong to a tournament outside the
        // newly filtered list.
        _state.update {it.copy(filter = filter, selectedId = null, detail = null, error = null)}
    }

    fun selectTournament(id: Int?) {
        _state.update {it.copy(selectedId = id, detail = null)}
    }

    suspend fun loadList(clubId: Int) {
        // The filter is read once before the request, so a setFilter during the call still gets a
        // list filtered by the old filter.
        val filter = _state.value.filter
        _state.update {it.copy(isLoadingList = true, error = null)}
        try {
            val list = when (filter) {
                ClubTournamentDisplayFilter.Mini -> tournamentsApi.listTournaments(clubId, "mini")
                else -> tournamentsApi.listTournaments(clubId, null)
            }
            val filtered = when (filter) {
                ClubTournamentDisplayFilter.Mini -> list
                // Internal keeps entries with no mini year whose allowsExternal is false or null;
                // External needs allowsExternal to be exactly true.
                ClubTournamentDisplayFilter.Internal -> list.filter {it.miniChampionshipYear == null && it.allowsExternal != true}
                ClubTournamentDisplayFilter.External -> list.filter {it.miniChampionshipYear == null && it.allowsExternal == true}
            }
            _state.update {it.copy(tournaments = filtered, isLoadingList = false, error = null)}
        } catch (t: Throwable) {
            // On failure the previous tournaments list stays in place and only the error is set.
            _state.update {it.copy(isLoadingList = false, error = t.toUserMessage("Vereins-Turniere konnten nicht geladen werden"))}
        }
    }

    suspend fun loadDetail(
        clubId: Int,
        tournamentId: Int,
    ) {
        _state.update {it.copy(isLoadingDetail = true, error = null)}
        try {
            val dto = tournamentsApi.getTournament(clubId, tournamentId)
            // The result is stored without checking it against selectedId.
            _state.update {it.copy(detail = dto, isLoadingDetail = false, error = null)}
        } catch (t: Throwable) {
            _state.update {it.copy(isLoadingDetail = false, error = t.toUserMessage("Turnierdetails konnten nicht geladen werden"))}
        }
    }
}
