/*
 * Saves the placement of one participant row. It parses the competition and member ids from the
 * row key and reads the row's current state. It sends that state with the edited placement through
 * upsertParticipationRequest on the IO dispatcher, then writes the placement into
 * participationMap. A thrown error is shown through onShowInfo.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun updateParticipantRow(
  item: ParticipantTableRow,
  participationMap: MutableMap<String, ParticipationState>,
  dependencies: AppDependencies,
  clubId: Int,
  tournamentId: Int,
  placementDraft: MutableState<String>,
  onShowInfo: (String, String) -> Unit,
  tr: (String, String) -> String,
) {
  // Row keys have the form "<cid>-<mid>".
  val parts = item.key.split("-")
  // For key "3-17", cid is 3 and mid is 17. This parsing runs before runCatching, so a key that is
  // not numeric throws to the caller.
  val cid = parts[0].toInt()
  val mid = parts[1].toInt()
  val cur = participationMap.getParticipation(cid, mid)
  runCatching {
    withContext(Dispatchers.IO) {
      upsertParticipationRequest(
        dependencies = dependencies,
        clubId = clubId,
        tournamentId = tournamentId,
        cid = cid,
        mid = mid,
        cur = cur,
        placementDraft = placementDraft,
      )
    }
    // This runs only if the request did not throw, so the map keeps the old placement on failure.
    // A draft of " 2 " is stored as "2", and a blank draft as null.
    participationMap[item.key] =
      cur.copy(
        placement = placementDraft.value.trim().takeIf { it.isNotBlank() },
      )
  }.onFailure { error -> onShowInfo(tr("common.error", "Fehler"), error.message ?: "") }
}
