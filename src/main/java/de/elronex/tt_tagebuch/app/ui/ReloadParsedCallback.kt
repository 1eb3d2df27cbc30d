/*
 * Wraps reloadParsed in a suspend function object that holds the selected tournament id,
 * dependencies, club id and parsed state. It can be passed wherever a suspend () ->
 * OfficialParsedTournamentEnvelopeDto? is expected. Each invoke forwards those same held values
 * and returns reloadParsed's result.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.OfficialParsedTournamentEnvelopeDto

private class ReloadParsedCallback(
    private val selectedTournamentId: MutableState<Int?>,
    private val dependencies: AppDependencies,
    private val clubId: Int,
    private val parsed: MutableState<OfficialParsedTournamentEnvelopeDto?>,
) : suspend () -> OfficialParsedTournamentEnvelopeDto? {
    override suspend fun invoke(): OfficialParsedTournamentEnvelopeDto? =
        reloadParsed(
            selectedTournamentId = selectedTournamentId,
            dependencies = dependencies,
            clubId = clubId,
            parsed = parsed,
        )
}
