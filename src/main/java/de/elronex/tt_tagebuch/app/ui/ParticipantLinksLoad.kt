/*
 * Loads the ids of participants linked to one plan activity into Compose state. Failures are
 * reported through an error state instead of being thrown.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem

internal suspend fun participantLinksLoad(
  dependencies: AppDependencies,
  clubId: Int,
  item: DiaryDateActivityItem,
  assigningParticipantIds: MutableState<Set<Int>>,
  assignParticipantsError: MutableState<String?>,
  assignParticipantsBusy: MutableState<Boolean>,
) {
  try {
    val links = dependencies.diaryManager.listMemberActivityLinks(clubId, item.id)
    // toSet drops repeated ids, so links for participants 4, 4 and 7 give {4, 7}.
    assigningParticipantIds.value = links.map { it.participantId }.toSet()
  } catch (e: Throwable) {
    assignParticipantsError.value = e.message
    // Ids from an earlier load don't remain after a failure.
    assigningParticipantIds.value = emptySet()
  } finally {
    // The busy flag is reset on both success and failure.
    assignParticipantsBusy.value = false
  }
}
