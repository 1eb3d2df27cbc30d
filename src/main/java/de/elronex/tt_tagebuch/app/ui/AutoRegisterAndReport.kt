/*
 * Runs a club's automatic tournament registration: after a precondition check it calls the API on
 * the IO dispatcher, and on success reloads the parsed tournament and the tournament list, then
 * fills the info-dialog states; busyAuto is set around the work.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.OfficialParsedDataDto
import de.elronex.tt_tagebuch.shared.api.models.OfficialParsedTournamentEnvelopeDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun autoRegisterAndReport(
    tid: Int?,
    pd: OfficialParsedDataDto,
    participationMap: SnapshotStateMap<String, ParticipationState>,
    busyAuto: MutableState<Boolean>,
    dependencies: AppDependencies,
    clubId: Int,
    tr: (String, String) -> String,
    selectedTournamentId: MutableState<Int?>,
    parsed: MutableState<OfficialParsedTournamentEnvelopeDto?>,
    infoTitle: MutableState<String>,
    infoMessage: MutableState<String>,
    showInfoDialog: MutableState<Boolean>,
) {
    val plain = mapSnapshot(participationMap)
    // Returns before busyAuto is set.
    if (!canAutoRegister(tid, plain, pd)) return
    busyAuto.value = true
    // Exceptions from the call, the reload or the list load show the error dialog with the
    // exception message or empty text; busyAuto is reset after either outcome.
    runCatching {
        val data = withContext(Dispatchers.IO) { AutoRegisterCall(dependencies, clubId, tid!!).invoke() }
        // A result that fails this check ends without a reload or a dialog.
        if (isAutoRegisterSuccess(data)) {
            reloadParsed(selectedTournamentId, dependencies, clubId, parsed)
            dependencies.officialTournamentsReadManager.load(clubId)
            showInfo(infoTitle, infoMessage, showInfoDialog, tr("common.success", "Erfolg"), autoRegisterMessage(data) ?: "")
        }
    }.onFailure { e ->
        showInfo(infoTitle, infoMessage, showInfoDialog, tr("common.error", "Fehler"), e.message.orEmpty())
    }
    busyAuto.value = false
}
