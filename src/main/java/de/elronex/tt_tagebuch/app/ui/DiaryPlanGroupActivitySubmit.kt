/*
 * Adds an activity to one training group, given by gid, of a diary date. It uses the same
 * busy-flag, error, reset and reload steps as the plan-level submit. Here clubId and the date id
 * go inside the request instead of as separate arguments. There is also no timeblock case: the
 * typed name is always sent.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.AddDiaryPlanGroupActivityRequest
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem
import de.elronex.tt_tagebuch.shared.api.models.DiaryPlanGroup
import de.elronex.tt_tagebuch.shared.api.models.PredefinedActivityDto

internal suspend fun submitDiaryPlanGroupActivity(
  deps: AppDependencies,
  clubId: Int,
  entry: DiaryDate,
  gid: Int,
  planMutating: MutableState<Boolean>,
  planActionError: MutableState<String?>,
  newScopedActivityName: MutableState<String>,
  scopedPickedPredefined: MutableState<PredefinedActivityDto?>,
  newScopedDuration: MutableState<String>,
  newScopedDurationText: MutableState<String>,
  scopedPredefQuery: MutableState<String>,
  scopedPredefResults: MutableState<List<PredefinedActivityDto>>,
  addPlanGroupActivityGroupId: MutableState<Int?>,
  showAddPlanGroupActivity: MutableState<Boolean>,
  planItems: MutableState<List<DiaryDateActivityItem>>,
  planGroups: MutableState<List<DiaryPlanGroup>>,
) {
  planMutating.value = true
  planActionError.value = null
  try {
    deps.diaryManager.addPlanGroupActivity(
      AddDiaryPlanGroupActivityRequest(
        clubId,
        entry.id,
        gid,
        newScopedActivityName.value.trim(),
        scopedPickedPredefined.value?.id,
        null,
        newScopedDuration.value.toIntOrNull(),
        newScopedDurationText.value.trim().ifEmpty { null },
      ),
    )
    newScopedActivityName.value = ""
    newScopedDuration.value = ""
    newScopedDurationText.value = ""
    scopedPredefQuery.value = ""
    scopedPredefResults.value = emptyList()
    scopedPickedPredefined.value = null
    // The group selection is cleared together with closing the dialog, so the next open starts
    // without a preselected group.
    addPlanGroupActivityGroupId.value = null
    showAddPlanGroupActivity.value = false
    // Both lists are refetched from the server instead of patched locally, so a failure here still
    // reports an error after a successful add.
    planItems.value = deps.diaryManager.fetchDateActivities(clubId, entry.id)
    planGroups.value = deps.diaryManager.listTrainingGroups(clubId, entry.id)
  } catch (e: Throwable) {
    planActionError.value = e.message
  } finally {
    // Reset in finally so the busy flag also clears after errors.
    planMutating.value = false
  }
}
