/*
 * Deletes a club's official tournament on the IO dispatcher, then clears the selection if it held
 * that id, reloads the club's tournaments, and reports success through showInfo.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.deleteTournamentAndReload(
    id: Int,
    dependencies: AppDependencies,
    clubId: Int,
    tr: (String, String) -> String,
    selectedTournamentId: MutableState<Int?>,
    infoTitle: MutableState<String>,
    infoMessage: MutableState<String>,
    showInfoDialog: MutableState<Boolean>
) {
    try {
        withContext(Dispatchers.IO) { dependencies.officialTournamentsApi.deleteTournament(clubId, id) }
        // This runs only after the delete call returns, so a failed delete leaves the selection as
        // it was.
        if (selectedTournamentId.value == id) {
            selectedTournamentId.value = null
        }
        dependencies.officialTournamentsReadManager.load(clubId)
        showInfo(
            infoTitle,
            infoMessage,
            showInfoDialog,
            tr("common.success", "Erfolg"),
            tr("common.deleted", "Gelöscht.")
        )
    } catch (ex: Throwable) {
        // Any throwable from the delete or the reload ends up here, and a null message is shown as
        // empty text.
        showInfo(
            infoTitle,
            infoMessage,
            showInfoDialog,
            tr("common.error", "Fehler"),
            ex.message.orEmpty()
        )
    }
}
