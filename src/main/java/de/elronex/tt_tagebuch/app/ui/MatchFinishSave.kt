/*
 * Wraps one finish-match request for match m as a suspend call. The API call runs on the IO
 * dispatcher, any thrown failure goes to onError with its message, and onReload then runs either
 * way.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentFinishMatchBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Submits finish-match and reloads. */
class MatchFinishSave(
    private val onReload: () -> Unit,
    private val api: TournamentsApi,
    private val clubId: Int,
    private val tournamentId: Int,
    private val m: TournamentMatchDto,
    private val onError: (String?) -> Unit,
) {
    suspend operator fun invoke() {
        runCatching {
            withContext(Dispatchers.IO) {
                api.finishMatch(TournamentFinishMatchBody(clubId, tournamentId, m.id))
            }
        }.onFailure { onError(it.message) }
        // Reached after success and failure alike, because runCatching has already absorbed any
        // exception.
        onReload()
    }
}
