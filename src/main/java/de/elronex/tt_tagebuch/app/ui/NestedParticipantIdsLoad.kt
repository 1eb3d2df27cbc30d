/*
 * Loads the ids of participants linked to a nested activity into Compose state, then clears the
 * busy flag.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies

internal suspend fun nestedParticipantIdsLoad(
  dependencies: AppDependencies,
  clubId: Int,
  nestedId: Int?,
  assigningParticipantIds: MutableState<Set<Int>>,
  assignParticipantsBusy: MutableState<Boolean>,
) {
  try {
    assigningParticipantIds.value =
      dependencies.diaryManager.listMemberActivityLinks(clubId, nestedId!!).map { it.participantId }.toSet()
  } finally {
    assignParticipantsBusy.value = false
  }
}
