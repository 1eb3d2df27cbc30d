/*
 * Saves the placement for one participation row. The row key is split into competition and member
 * ids, and the upsert runs on the IO dispatcher. The local map entry is updated only after the
 * upsert returns, and any failure is shown as an error message.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun savePlacementAction(
    rowKey: String,
    participationMap: MutableMap<String, ParticipationState>,
    dependencies: AppDependencies,
    clubId: Int,
    tournamentId: Int,
    wants: Boolean,
    registered: Boolean,
    participated: Boolean,
    placementDraft: MutableState<String>,
    onShowInfo: (title: String, message: String) -> Unit,
    tr: (key: String, fallback: String) -> String,
) {
    // rowKey has the form "competitionId-memberId"
    val competitionId = rowKey.substringBeforeLast('-').toInt()
    // The key is split at its last dash, so "12-345" gives competition 12 and member 345; these
    // parses sit outside runCatching, so a malformed key throws to the caller.
    val memberId = rowKey.substringAfterLast('-').toInt()
    runCatching {
        withContext(Dispatchers.IO) {
            upsertParticipationAction(
                dependencies = dependencies,
                clubId = clubId,
                tournamentId = tournamentId,
                cid = competitionId,
                mid = memberId,
                wants = wants,
                registered = registered,
                participated = participated,
                placementDraft = placementDraft,
            )
        }
        val current = getParticipation(participationMap, competitionId, memberId)
        // Stores the trimmed placement, or null when it is blank, which matches what the upsert
        // sent.
        participationMap[rowKey] = current.copy(
            placement = placementDraft.value.trim().takeUnless { it.isBlank() },
        )
    }.onFailure { err ->
        onShowInfo(
            tr("common.error", "Fehler"),
            err.message.orEmpty(),
        )
    }
}
