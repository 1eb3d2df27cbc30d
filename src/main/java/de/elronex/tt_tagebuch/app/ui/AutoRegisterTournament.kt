/*
 * Runs one auto-registration for the selected tournament and reports the outcome through the
 * shared info dialog state. It checks eligibility first, then holds busyAuto true while the
 * request runs on the IO dispatcher. On success it reloads the parsed tournament and the club's
 * official tournament list before showing a message. A failed result or a thrown error shows an
 * error message instead.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.OfficialParsedDataDto
import de.elronex.tt_tagebuch.shared.api.models.OfficialParsedTournamentEnvelopeDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun autoRegisterTournament(
    tid: Int?,
    pd: OfficialParsedDataDto?,
    participationMap: SnapshotStateMap<String, ParticipationState>,
    busyAuto: MutableState<Boolean>,
    dependencies: AppDependencies,
    clubId: Int, tr: (String, String) -> String,
    selectedTournamentId: MutableState<Int?>,
    parsed: MutableState<OfficialParsedTournamentEnvelopeDto?>,
    infoTitle: MutableState<String>, infoMessage: MutableState<String>, showInfoDialog: MutableState<Boolean>,
) {
    // Returns without touching busyAuto or the dialog when canAutoRegister rejects the tid,
    // participation state or parsed data.
    if (!canAutoRegister(tid, participationMap.mapSnapshot(), pd)) return
    busyAuto.value = true
    try {
        // A NullPointerException from a null tid would be thrown inside this call and end up in
        // the catch below, showing an empty message if it has none.
        val res = withContext(Dispatchers.IO) { autoRegisterRequest(dependencies, clubId, tid) }
        if (isAutoRegisterSuccess(res)) {
            reloadTournamentParsed(selectedTournamentId, dependencies, clubId, parsed)
            dependencies.officialTournamentsReadManager.load(clubId)
            // A message taken from the response is preferred; the translated default is used only
            // when autoRegisterMessage returns null.
            showInfo(
                infoTitle,
                infoMessage,
                showInfoDialog,
                tr("common.success", "Erfolg"),
                autoRegisterMessage(res) ?: tr("officialTournaments.autoRegisterOk", "Automatische Anmeldung abgeschlossen."),
            )
        } else showInfo(infoTitle, infoMessage, showInfoDialog, tr("common.error", "Fehler"), tr("officialTournaments.autoRegisterFail", "Anmeldung fehlgeschlagen."))
    } catch (e: Throwable) { showInfo(infoTitle, infoMessage, showInfoDialog, tr("common.error", "Fehler"), e.message.orEmpty()) }
    // Sits after the try/catch, so the busy flag clears after success, failure and any caught
    // Throwable alike.
    busyAuto.value = false
}
