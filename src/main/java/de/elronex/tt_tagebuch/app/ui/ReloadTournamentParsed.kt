/*
 * Delegates unchanged to reloadParsed with the same arguments. Auto-registration calls it after a
 * successful request to refresh the parsed data of the selected tournament.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.OfficialParsedTournamentEnvelopeDto

internal suspend fun reloadTournamentParsed(
    selectedTournamentId: MutableState<Int?>,
    dependencies: AppDependencies,
    clubId: Int,
    parsed: MutableState<OfficialParsedTournamentEnvelopeDto?>,
) {
    reloadParsed(
        selectedTournamentId = selectedTournamentId,
        dependencies = dependencies,
        clubId = clubId,
        parsed = parsed,
    )
}
