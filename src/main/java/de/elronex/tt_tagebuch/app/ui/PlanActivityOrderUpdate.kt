/*
 * Moves one plan activity to a target position on the server, then reloads the date's activity
 * list so the local list matches the server's resulting order.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem

private suspend fun planActivityOrderUpdate(
  dependencies: AppDependencies,
  clubId: Int,
  item: DiaryDateActivityItem,
  targetOrder: Int,
  entry: DiaryDate,
  planMutating: MutableState<Boolean>,
  planActionError: MutableState<String?>,
  planItems: MutableState<List<DiaryDateActivityItem>>,
) {
  // The flag is raised and the old error cleared before the request; finally lowers the flag on
  // success or failure.
  planMutating.value = true
  planActionError.value = null
  try {
    dependencies.diaryManager.updatePlanActivityOrder(clubId, item.id, targetOrder)
    // The reload only runs when the order update succeeded; otherwise planItems keeps its old
    // list.
    planItems.value = dependencies.diaryManager.fetchDateActivities(clubId, entry.id)
  } catch (e: Throwable) {
    planActionError.value = e.message
  } finally {
    planMutating.value = false
  }
}
