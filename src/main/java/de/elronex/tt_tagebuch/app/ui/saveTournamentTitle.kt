/*
 * Renames an official tournament on the server only when the title actually changed. It then
 * refreshes the club's tournament list and, if that tournament is selected, its parsed data. Any
 * error along the way is shown through the supplied info callback.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.OfficialParsedTournamentEnvelopeDto
import de.elronex.tt_tagebuch.shared.api.models.OfficialTournamentListRowDto
import de.elronex.tt_tagebuch.shared.api.models.OfficialPatchTournamentBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Speichert neuen Turniertitel und lädt die Liste neu */
internal suspend fun saveTournamentTitle(
    newTitle: String,
    t: OfficialTournamentListRowDto,
    dependencies: AppDependencies,
    clubId: Int,
    selectedTournamentId: Int?,
    reloadParsed: suspend () -> OfficialParsedTournamentEnvelopeDto?,
    showInfo: (String, String) -> Unit,
    tr: (String, String) -> String,
) {
    val prev = (t.title ?: "").trim()
    // A null title compares as empty. Only the stored title is trimmed, so a new title that
    // differs only by surrounding spaces still triggers a patch.
    if (newTitle == prev) return
    runCatching {
        withContext(Dispatchers.IO) {
            dependencies.officialTournamentsApi.patchTournament(clubId, t.id, OfficialPatchTournamentBody(title = newTitle))
        }
        // The reloads run only after the patch returned without throwing. A failing reload is
        // reported the same way as a failing patch.
        dependencies.officialTournamentsReadManager.load(clubId)
        if (selectedTournamentId == t.id) reloadParsed()
    }.onFailure { e ->
        val errTitle = tr("common.error", "Fehler")
        // An exception without a message shows an empty body under the error title.
        showInfo(errTitle, e.message ?: "")
    }
}
