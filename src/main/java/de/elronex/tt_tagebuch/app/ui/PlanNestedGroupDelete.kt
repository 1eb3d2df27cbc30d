/*
 * Deletes a nested group activity on the server and refreshes the date's plan items, tracking
 * progress and errors in shared state just as planActivityOrderUpdate does.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem

internal suspend fun planNestedGroupDelete(
  dependencies: AppDependencies,
  clubId: Int,
  nestedId: Int,
  entry: DiaryDate,
  planMutating: MutableState<Boolean>,
  planActionError: MutableState<String?>,
  planItems: MutableState<List<DiaryDateActivityItem>>,
) {
  planMutating.value = true
  planActionError.value = null
  try {
    // If the delete throws, the refetch is skipped and planItems still lists the group; a null
    // exception message leaves planActionError null.
    dependencies.diaryManager.deletePlanNestedGroupActivity(clubId, nestedId)
    planItems.value = dependencies.diaryManager.fetchDateActivities(clubId, entry.id)
  } catch (e: Throwable) {
    planActionError.value = e.message
  } finally {
    planMutating.value = false
  }
}
