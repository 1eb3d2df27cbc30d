/*
 * Binds the selected-tournament state, the dependencies, the club id and the parsed-result state,
 * so the parsed tournament can be reloaded through a single suspend call that passes them on to
 * reloadParsed.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.OfficialParsedTournamentEnvelopeDto

private class ReloadParsedAction(
    private val selectedTournamentId: MutableState<Int?>,
    private val dependencies: AppDependencies,
    private val clubId: Int,
    private val parsed: MutableState<OfficialParsedTournamentEnvelopeDto?>,
) {
    suspend operator fun invoke() = reloadParsed(selectedTournamentId, dependencies, clubId, parsed)
}
