/*
 * Applies one participant action to each given table row in turn, sending one request per row on
 * the IO dispatcher. Each successful server status is written into the shared participation map.
 * Rows that throw or come back unsuccessful are collected by name. A single info dialog then
 * reports either the success count or a partial summary listing the failed rows.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import de.elronex.tt_tagebuch.app.AppDependencies
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun runParticipantBatchUpdate(
    rows: List<ParticipantTableRow>,
    tr: (String, String) -> String,
    selectedTournamentId: MutableState<Int?>,
    participationMap: SnapshotStateMap<String, ParticipationState>,
    dependencies: AppDependencies,
    clubId: Int,
    act: String,
    infoTitle: MutableState<String>,
    infoMessage: MutableState<String>,
    showInfoDialog: MutableState<Boolean>,
) {
    // Without a selected tournament, nothing is sent and no dialog appears.
    val tid = selectedTournamentId.value ?: return
    var ok = 0
    val failures = ArrayList<String>()
    for (row in rows) {
        val res =
            runCatching {
                // Zeilenschlüssel hat die Form "<competitionId>-<memberId>"
                val parts = row.key.split("-")
                // A key without a dash, or with non-numeric parts, throws here. runCatching turns
                // that into a failure for this row only, and the loop continues.
                val cid = parts[0].toInt()
                val mid = parts[1].toInt()
                val r = withContext(Dispatchers.IO) { requestParticipantStatus(dependencies, clubId, tid, cid, mid, act) }
                val s = r.status
                // A success flag without a status body still counts as a failure, so ok only
                // counts rows whose local state was updated.
                if (r.success && s != null) {
                    participationMap[row.key] =
                        ParticipationState(
                            wants = s.wants,
                            registered = s.registered,
                            participated = s.participated,
                            placement = s.placement,
                        )
                    ok++
                } else {
                    failures.add("${row.memberName} / ${row.competitionName}")
                }
            }
        if (res.isFailure) failures.add("${row.memberName} / ${row.competitionName}")
    }
    if (failures.isNotEmpty()) {
        // For example, 5 rows with 2 failures shows "3 / 5", followed by one line per failed row.
        showInfo(
            infoTitle,
            infoMessage,
            showInfoDialog,
            tr("officialTournaments.batchPartial", "Teilweise erfolgreich"),
            "$ok / ${rows.size}\n${failures.joinToString("\n")}",
        )
    } else {
        // The {n} placeholder is replaced with the count, so 4 rows gives "4 Einträge
        // aktualisiert.". An empty rows list also lands here, with 0.
        showInfo(
            infoTitle,
            infoMessage,
            showInfoDialog,
            tr("common.success", "Erfolg"),
            tr("officialTournaments.batchDone", "{n} Eintr\u00e4ge aktualisiert.").replace("{n}", ok.toString()),
        )
    }
}
