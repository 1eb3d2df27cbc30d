/*
 * Sends a tournament metadata update through TournamentsApi and then hands every screen state
 * holder to reloadAll. The update result feeds the shared detail state, and a failure feeds the
 * shared error state. The reload always follows the update attempt, so a caller triggers both
 * steps with one suspend call.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.InternalTournamentDetailDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentClassDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentExternalParticipantRowDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentParticipantRowDto
import de.elronex.tt_tagebuch.shared.api.models.UpdateTournamentMetaBody

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement

private suspend fun updateTournamentAndReload(
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    body: UpdateTournamentMetaBody,
    detail: MutableState<InternalTournamentDetailDto?>,
    error: MutableState<String?>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    classes: MutableState<List<TournamentClassDto>>,
    participants: MutableState<List<TournamentParticipantRowDto>>,
    externalParticipants: MutableState<List<TournamentExternalParticipantRowDto>>,
    matches: MutableState<List<TournamentMatchDto>>,
    groupsJson: MutableState<JsonElement?>,
    languageCode: String,
) {
    // The blocking API call runs on the IO dispatcher. runCatching keeps an exception from
    // escaping, so a failed update only stores its message and execution still reaches the reload.
    runCatching { withContext(Dispatchers.IO) { api.updateTournament(clubId, tournamentId, body) } }
        .onSuccess { updated -> detail.value = updated }
        .onFailure { error.value = it.message }
    // This runs after both success and failure. By this point, detail or error has already been
    // set from the update result.
    reloadAll(
        scope,
        loading,
        error,
        api,
        clubId,
        tournamentId,
        detail,
        classes,
        participants,
        externalParticipants,
        matches,
        groupsJson,
        languageCode,
    )
}
