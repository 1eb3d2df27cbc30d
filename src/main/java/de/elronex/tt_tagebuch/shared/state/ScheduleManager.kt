/*
 * Keeps one observable schedule state for a club and fills it from the club-teams and matches APIs
 * according to the current view mode. Callers read state, and refresh re-runs whichever loader
 * fits the stored viewMode. The view loaders set isLoading and, on failure, store a user message
 * in error instead of throwing. Lineup saves call refresh afterwards. Friendly-match edits patch
 * the friendlyMatches list from the server response, choosing shared or own endpoints by the
 * isSharedFriendly flag of the stored match, and their failures propagate to the caller.
 */
package de.elronex.tt_tagebuch.shared.state

import de.elronex.tt_tagebuch.shared.api.ClubTeamsApi
import de.elronex.tt_tagebuch.shared.api.MatchesApi
import de.elronex.tt_tagebuch.shared.api.ScheduleLogic
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto
import de.elronex.tt_tagebuch.shared.api.models.FriendlyMatchInvitationCreateBody
import de.elronex.tt_tagebuch.shared.api.models.FriendlyMatchSaveBody
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchScope
import de.elronex.tt_tagebuch.shared.api.models.ScheduleViewMode
import de.elronex.tt_tagebuch.shared.api.models.UpdateMatchPlayersBody
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Lädt und verwaltet Spielplan, Aufstellungen und Freundschaftsspiele.
 */
class ScheduleManager(
    private val clubTeamsApi: ClubTeamsApi,
    private val matchesApi: MatchesApi,
) {
    /**
     * Single source of truth: every change goes through update or a value assignment, so
     * collectors of state see each step, while callers only get the read-only view.
     */
    private val _state = MutableStateFlow(ScheduleState())
    val state: StateFlow<ScheduleState> = _state.asStateFlow()

    /**
     * Resets to a fresh ScheduleState, which drops teams, selection, view mode and all loaded
     * lists alike.
     */
    fun clear() {
        _state.value = ScheduleState()
    }

    /**
     * Reloads data for the current viewMode only, so it must run after a loader has set the
     * intended mode. The Friendly branch loads matches and then invitations.
     */
    suspend fun refresh(clubId: Int) {
        when (_state.value.viewMode) {
            ScheduleViewMode.Team -> {
                val team = _state.value.selectedTeam
                // A selected team counts only if its league id is above zero, e.g. a null league
                // gives 0 and fails the check, so the team list is reloaded instead.
                if (team != null && (team.league?.id ?: 0) > 0) {
                    loadMatchesForTeam(clubId, team)
                } else {
                    loadClubTeams(clubId)
                }
            }
            ScheduleViewMode.Overall -> loadOverallSchedule(clubId)
            ScheduleViewMode.Adult -> loadAdultSchedule(clubId)
            ScheduleViewMode.Friendly -> {
                loadFriendlyMatches(clubId)
                loadFriendlyInvitations(clubId)
            }
        }
    }

    /**
     * Fetches the teams for the seasonId stored in state and sorts them. The preferred team is the
     * first one from teamsWithLeague, else the first team of all, else null for an empty list.
     */
    suspend fun loadClubTeams(clubId: Int) {
        _state.update { it.copy(isLoading = true, error = null) }
        try {
            val seasonId = _state.value.seasonId
            val teams = ScheduleLogic.sortClubTeams(clubTeamsApi.listClubTeams(clubId, seasonId))
            val preferred = ScheduleLogic.teamsWithLeague(teams).firstOrNull() ?: teams.firstOrNull()
            // The team list and selection are stored before any match request, so they remain even
            // if loading the matches fails afterwards.
            _state.update {
                it.copy(
                    teams = teams,
                    selectedTeamId = preferred?.id,
                    isLoading = false,
                    error = null,
                )
            }
            // Only a league id above zero leads to a match load. Otherwise the view switches to
            // Team mode with every match list and the table emptied, so nothing from an earlier
            // team or view stays visible.
            if (preferred != null && (preferred.league?.id ?: 0) > 0) {
                loadMatchesForTeam(clubId, preferred)
            } else {
                _state.update {
                    it.copy(
                        viewMode = ScheduleViewMode.Team,
                        ownMatches = emptyList(),
                        allMatches = emptyList(),
                        overallMatches = emptyList(),
                        leagueTable = emptyList(),
                    )
                }
            }
        } catch (exception: Throwable) {
            // On failure the previous teams and selection are kept, and only the loading flag and
            // error change.
            _state.update {
                it.copy(
                    isLoading = false,
                    error = exception.toUserMessage("Mannschaften konnten nicht geladen werden"),
                )
            }
        }
    }

    /**
     * An unknown team id returns without any state change. Selecting resets the scope to Own and
     * clears otherTeamName, so a name from the previous team's league does not carry over.
     */
    suspend fun selectTeam(clubId: Int, teamId: Int) {
        val team = _state.value.teams.find { it.id == teamId } ?: return
        _state.update {
            it.copy(
                selectedTeamId = teamId,
                matchScope = ScheduleMatchScope.Own,
                otherTeamName = "",
            )
        }
        if ((team.league?.id ?: 0) > 0) {
            loadMatchesForTeam(clubId, team)
        } else {
            _state.update {
                it.copy(
                    viewMode = ScheduleViewMode.Team,
                    ownMatches = emptyList(),
                    allMatches = emptyList(),
                    overallMatches = emptyList(),
                    leagueTable = emptyList(),
                )
            }
        }
    }

    /**
     * A null league returns before any state change, and callers only pass leagues with an id
     * above zero. Own and all matches are fetched one after the other, and a failure of either
     * goes to the catch.
     */
    private suspend fun loadMatchesForTeam(clubId: Int, team: ClubTeamDto) {
        val leagueId = team.league?.id ?: return
        _state.update {
            it.copy(viewMode = ScheduleViewMode.Team, isLoading = true, error = null)
        }
        try {
            val ownMatches = matchesApi.listMatchesForLeague(clubId, leagueId, "own").withoutFriendly()
            val allMatches = matchesApi.listMatchesForLeague(clubId, leagueId, "all").withoutFriendly()
            // The table is wrapped in runCatching, so a failing table request yields an empty
            // table without failing the whole load.
            val leagueTable = runCatching { matchesApi.leagueTable(clubId, leagueId) }.getOrDefault(emptyList())
            // overallMatches is cleared so data from an Overall or Adult load does not remain next
            // to the team lists.
            _state.update {
                it.copy(
                    selectedTeamId = team.id,
                    ownMatches = ownMatches,
                    allMatches = allMatches,
                    overallMatches = emptyList(),
                    leagueTable = leagueTable,
                    isLoading = false,
                    error = null,
                )
            }
            // Runs after the new matches are stored, so the default name is picked from the fresh
            // state. A name already chosen is kept.
            ensureOtherTeamDefault()
        } catch (exception: Throwable) {
            // On failure the match lists and table are emptied, so data from a previous team is
            // not shown next to the error.
            _state.update {
                it.copy(
                    ownMatches = emptyList(),
                    allMatches = emptyList(),
                    leagueTable = emptyList(),
                    isLoading = false,
                    error = exception.toUserMessage("Spiele konnten nicht geladen werden"),
                )
            }
        }
    }

    /**
     * Switches to Overall mode and clears the team selection and per-team lists before the
     * request, so no team data shows while loading.
     */
    suspend fun loadOverallSchedule(clubId: Int) {
        _state.update {
            it.copy(
                viewMode = ScheduleViewMode.Overall,
                selectedTeamId = null,
                ownMatches = emptyList(),
                allMatches = emptyList(),
                leagueTable = emptyList(),
                matchScope = ScheduleMatchScope.Own,
                otherTeamName = "",
                isLoading = true,
                error = null,
            )
        }
        try {
            // The season comes from state at this moment, not from a parameter.
            val matches = matchesApi.listMatchesForLeagues(clubId, _state.value.seasonId).withoutFriendly()
            _state.update { it.copy(overallMatches = matches, isLoading = false, error = null) }
        } catch (exception: Throwable) {
            _state.update {
                it.copy(
                    overallMatches = emptyList(),
                    isLoading = false,
                    error = exception.toUserMessage("Gesamtspielplan konnte nicht geladen werden"),
                )
            }
        }
    }

    /**
     * Same flow and same request as loadOverallSchedule. It differs only in the viewMode it sets
     * and in the error text.
     */
    suspend fun loadAdultSchedule(clubId: Int) {
        _state.update {
            it.copy(
                viewMode = ScheduleViewMode.Adult,
                selectedTeamId = null,
                ownMatches = emptyList(),
                allMatches = emptyList(),
                leagueTable = emptyList(),
                matchScope = ScheduleMatchScope.Own,
                otherTeamName = "",
                isLoading = true,
                error = null,
            )
        }
        try {
            val matches = matchesApi.listMatchesForLeagues(clubId, _state.value.seasonId).withoutFriendly()
            _state.update { it.copy(overallMatches = matches, isLoading = false, error = null) }
        } catch (exception: Throwable) {
            _state.update {
                it.copy(
                    overallMatches = emptyList(),
                    isLoading = false,
                    error = exception.toUserMessage("Erwachsenen-Spielplan konnte nicht geladen werden"),
                )
            }
        }
    }

    /**
     * Clears every league list, since Friendly mode fills only friendlyMatches.
     */
    suspend fun loadFriendlyMatches(clubId: Int) {
        _state.update {
            it.copy(
                viewMode = ScheduleViewMode.Friendly,
                selectedTeamId = null,
                ownMatches = emptyList(),
                allMatches = emptyList(),
                overallMatches = emptyList(),
                leagueTable = emptyList(),
                matchScope = ScheduleMatchScope.Own,
                otherTeamName = "",
                isLoading = true,
                error = null,
            )
        }
        try {
            // Own and shared friendlies are fetched in turn and merged into one sorted list. A
            // failure of either request empties friendlyMatches.
            val own = matchesApi.listFriendlyMatches(clubId)
            val shared = matchesApi.listSharedFriendlyMatches(clubId)
            val merged = ScheduleLogic.sortMatches(own + shared)
            _state.update { it.copy(friendlyMatches = merged, isLoading = false, error = null) }
            // Invitations load only after the matches succeed. That call swallows its own errors,
            // so it cannot turn a successful load into an error.
            loadFriendlyInvitations(clubId)
        } catch (exception: Throwable) {
            _state.update {
                it.copy(
                    friendlyMatches = emptyList(),
                    isLoading = false,
                    error = exception.toUserMessage("Freundschaftsspiele konnten nicht geladen werden"),
                )
            }
        }
    }

    /**
     * Switching to Other fills in a default opponent if none is set, and switching to any other
     * scope clears the name.
     */
    fun setMatchScope(scope: ScheduleMatchScope) {
        _state.update { it.copy(matchScope = scope) }
        if (scope == ScheduleMatchScope.Other) {
            ensureOtherTeamDefault()
        } else {
            _state.update { it.copy(otherTeamName = "") }
        }
    }

    fun setOtherTeamName(name: String) {
        _state.update { it.copy(otherTeamName = name) }
    }

    /**
     * Fills in a name only when it is blank (empty or whitespace) and options exist, e.g. "" with
     * options [A, B] becomes A, while an existing name stays.
     */
    private fun ensureOtherTeamDefault() {
        val options = _state.value.leagueTeamOptions
        if (_state.value.otherTeamName.isBlank() && options.isNotEmpty()) {
            _state.update { it.copy(otherTeamName = options.first()) }
        }
    }

    suspend fun updateMatchPlayers(
        clubId: Int,
        matchId: Int,
        ready: List<Int>,
        planned: List<Int>,
        played: List<Int>,
    ) {
        // Saves the lineup through the league-match endpoint, then refresh reloads the current
        // view. If the save throws, refresh is skipped and the exception reaches the caller.
        val body = UpdateMatchPlayersBody(clubId, ready, planned, played)
        matchesApi.updateMatchPlayers(matchId, body)
        refresh(clubId)
    }

    suspend fun updateMatchPlayersForMatch(
        clubId: Int,
        match: ScheduleMatchDto,
        ready: List<Int>,
        planned: List<Int>,
        played: List<Int>,
    ) {
        val body = UpdateMatchPlayersBody(clubId, ready, planned, played)
        // Shared friendlies are tested first because a shared friendly also has isFriendly set.
        // Own friendlies come next, and anything else is treated as a league match.
        when {
            match.isFriendly && match.isSharedFriendly ->
                matchesApi.updateSharedFriendlyMatchPlayers(clubId, match.id, body)
            match.isFriendly ->
                matchesApi.updateFriendlyMatchPlayers(clubId, match.id, body)
            else ->
                matchesApi.updateMatchPlayers(match.id, body)
        }
        refresh(clubId)
    }

    suspend fun createFriendlyMatch(clubId: Int, body: FriendlyMatchSaveBody) {
        // Appends the match returned by the server and re-sorts. The list is not reloaded, and no
        // check is made for an id already present.
        val created = matchesApi.createFriendlyMatch(clubId, body)
        _state.update { it.copy(friendlyMatches = ScheduleLogic.sortMatches(it.friendlyMatches + created)) }
    }

    /**
     * Both lists are stored only if both requests succeed. Any failure leaves the previous
     * invitation lists and the error field unchanged.
     */
    suspend fun loadFriendlyInvitations(clubId: Int) {
        try {
            val incoming = matchesApi.listIncomingFriendlyInvitations(clubId)
            val outgoing = matchesApi.listOutgoingFriendlyInvitations(clubId)
            _state.update {
                it.copy(
                    incomingFriendlyInvitations = incoming,
                    outgoingFriendlyInvitations = outgoing,
                )
            }
        } catch (_: Throwable) {
            // Freundschafts-Einladungen optional
        }
    }

    suspend fun createFriendlyInvitation(clubId: Int, body: FriendlyMatchInvitationCreateBody) {
        matchesApi.createFriendlyInvitation(clubId, body)
        // Reloads the invitations so the newly created one appears in state.
        loadFriendlyInvitations(clubId)
    }

    suspend fun acceptFriendlyInvitation(clubId: Int, invitationId: Int) {
        // The accepted invitation returns a match, which is added to friendlyMatches locally
        // before the invitations are reloaded.
        val newMatch = matchesApi.acceptFriendlyInvitation(clubId, invitationId)
        _state.update { it.copy(friendlyMatches = ScheduleLogic.sortMatches(it.friendlyMatches + newMatch)) }
        loadFriendlyInvitations(clubId)
    }

    suspend fun declineFriendlyInvitation(clubId: Int, invitationId: Int) {
        matchesApi.declineFriendlyInvitation(clubId, invitationId)
        loadFriendlyInvitations(clubId)
    }

    suspend fun updateFriendlyMatch(clubId: Int, matchId: Int, body: FriendlyMatchSaveBody) {
        // The stored copy decides the endpoint: only a match found in friendlyMatches with
        // isSharedFriendly true uses the shared endpoint, so an id absent from the list goes to
        // the own endpoint.
        val saved = _state.value.friendlyMatches.find { it.id == matchId }
        val updated = if (saved?.isSharedFriendly == true) {
            matchesApi.updateSharedFriendlyMatch(clubId, matchId, body)
        } else {
            matchesApi.updateFriendlyMatch(clubId, matchId, body)
        }
        // Replaces by id, e.g. ids [3, 5] with matchId 5 give [3] plus the returned match, then
        // sorted. An id not in the list simply adds the result.
        _state.update { current ->
            current.copy(
                friendlyMatches = ScheduleLogic.sortMatches(
                    current.friendlyMatches.filter { it.id != matchId } + updated,
                ),
            )
        }
    }

    /** Creates the friendly when matchId is null, otherwise updates it. */
    suspend fun saveFriendlyMatch(clubId: Int, matchId: Int?, body: FriendlyMatchSaveBody) {
        if (matchId == null) createFriendlyMatch(clubId, body) else updateFriendlyMatch(clubId, matchId, body)
    }

    /** Final result save: the match is marked completed whatever the body holds. */
    suspend fun saveFriendlyResult(clubId: Int, matchId: Int, body: FriendlyMatchSaveBody) {
        // copy keeps every other field of body and overrides only isCompleted.
        updateFriendlyMatch(clubId, matchId, body.copy(isCompleted = true))
    }

    suspend fun deleteFriendlyMatch(clubId: Int, matchId: Int) {
        // The endpoint is chosen as in updateFriendlyMatch. The local entry is removed only after
        // the delete call returns without throwing.
        val saved = _state.value.friendlyMatches.find { it.id == matchId }
        if (saved?.isSharedFriendly == true) {
            matchesApi.deleteSharedFriendlyMatch(clubId, matchId)
        } else {
            matchesApi.deleteFriendlyMatch(clubId, matchId)
        }
        _state.update { current ->
            current.copy(friendlyMatches = current.friendlyMatches.filter { it.id != matchId })
        }
    }

}
