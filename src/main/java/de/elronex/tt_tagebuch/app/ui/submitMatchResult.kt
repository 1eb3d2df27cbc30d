/*
 * Submits a set result for a match on the IO dispatcher, passes any thrown error's message to
 * onError, then empties the result input and calls onReload, in that order.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchDto

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun submitMatchResult(
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    dto: TournamentMatchDto,
    nextSet: Int,
    r: String,
    onError: (String?) -> Unit,
    resultInput: MutableState<String>,
    onReload: () -> Unit,
) {
    try {
        withContext(Dispatchers.IO) {
            // nextSet and r are passed on unchanged, and nothing here checks the format of the
            // result string.
            addMatchResultRequest(api, clubId, tournamentId, dto, nextSet, r)
        }
    } catch (e: Throwable) {
        onError(e.message)
    }
    // The input field is cleared whether or not the request succeeded.
    resultInput.value = ""
    onReload()
}
