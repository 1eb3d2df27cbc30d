/*
 * A suspending wrapper that passes the selection state, dependencies, club id and parsed-result
 * state to reloadParsed unchanged and in the same order.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.OfficialParsedTournamentEnvelopeDto

internal suspend fun reloadParsedTournament(
    selectedTournamentId: MutableState<Int?>,
    dependencies: AppDependencies,
    clubId: Int,
    parsed: MutableState<OfficialParsedTournamentEnvelopeDto?>
) {
    reloadParsed(selectedTournamentId, dependencies, clubId, parsed)
}
