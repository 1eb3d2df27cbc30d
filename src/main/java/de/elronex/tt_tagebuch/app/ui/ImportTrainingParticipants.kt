/*
 * Runs the training-to-tournament import for the UI, keeping a busy flag and a result message in
 * Compose state. The import itself runs on the IO dispatcher. A returned message is stored and
 * triggers a reload, while an exception's message goes to onError instead.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentParticipantRowDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun importTrainingParticipants(
    importingFromTraining: MutableState<Boolean>,
    trainingImportMessage: MutableState<String?>,
    tournamentDate: String,
    tr: (String, String) -> String,
    dependencies: AppDependencies,
    clubId: Int,
    participants: List<TournamentParticipantRowDto>,
    api: TournamentsApi,
    tournamentId: Int,
    onReload: () -> Unit,
    onError: (String?) -> Unit
) {
    importingFromTraining.value = true
    // Clears any earlier import message so a failed run does not leave an old success text
    // visible.
    trainingImportMessage.value = null
    runCatching {
        withContext(Dispatchers.IO) {
            loadTrainingParticipantsIntoTournament(
                tournamentDate = tournamentDate,
                tr = tr,
                dependencies = dependencies,
                clubId = clubId,
                participants = participants,
                api = api,
                tournamentId = tournamentId
            )
        }
    }.onSuccess { message ->
        trainingImportMessage.value = message
        // Reload runs only after a successful import, including runs that returned a "nothing to
        // add" message.
        onReload()
    }.onFailure { throwable ->
        onError(throwable.message)
    }
    // runCatching catches the exception, so the busy flag is reset on both success and failure.
    importingFromTraining.value = false
}
