/*
 * Applies a status action to one participant row. It calls updateParticipantStatusRequest on the
 * IO dispatcher, then replaces the row's ParticipationState with the wants, registered,
 * participated and placement values the server returns. A thrown error is reported through
 * onShowInfo.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun updateSmallStatusRow(
  rowKey: String,
  participationMap: MutableMap<String, ParticipationState>,
  dependencies: AppDependencies,
  clubId: Int,
  tournamentId: Int,
  action: String,
  onShowInfo: (String, String) -> Unit,
  tr: (String, String) -> String,
) {
  // Row keys have the form "<cid>-<mid>".
  val cid = rowKey.substringBeforeLast('-').toInt()
  // The key is split at its last '-', so "12-34" gives cid 12 and mid 34.
  val mid = rowKey.substringAfterLast('-').toInt()
  runCatching {
    val result =
      withContext(Dispatchers.IO) {
        updateParticipantStatusRequest(
          dependencies = dependencies,
          clubId = clubId,
          tournamentId = tournamentId,
          cid = cid,
          mid = mid,
          action = action,
        )
      }
    // A response without status leaves the map unchanged and shows no message.
    val status = result.status ?: return@runCatching
    // An unsuccessful result also keeps the old row state, with no error shown.
    if (result.success) {
      participationMap[rowKey] =
        ParticipationState(
          wants = status.wants,
          registered = status.registered,
          participated = status.participated,
          placement = status.placement,
        )
    }
  }.onFailure { error -> onShowInfo(tr("common.error", "Fehler"), error.message ?: "") }
}
