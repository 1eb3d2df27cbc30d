/*
 * Sends a new title for one club's tournament through the official tournaments API and returns the
 * server's reply as raw JSON.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.OfficialPatchTournamentBody
import de.elronex.tt_tagebuch.shared.api.models.OfficialTournamentListRowDto
import kotlinx.serialization.json.JsonElement

/**
 * A blank newTitle is sent as a null title.
 */
private suspend fun patchTournamentTitleAction(
    dependencies: AppDependencies,
    clubId: Int,
    t: OfficialTournamentListRowDto,
    newTitle: String,
): JsonElement = dependencies.officialTournamentsApi.patchTournament(
    clubId,
    t.id,
    OfficialPatchTournamentBody(title = newTitle.takeUnless { it.isBlank() }),
)
