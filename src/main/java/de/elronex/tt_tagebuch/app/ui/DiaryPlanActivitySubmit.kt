/*
 * Turns the add-activity form state into a create request for one diary date. On success it clears
 * the form, closes the dialog and reloads the date's activities and groups from the diary manager.
 * Every input and output is a Compose MutableState owned by the caller. Writing to these states
 * updates the caller's UI directly, including the busy flag and the error text.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.CreateDiaryPlanActivityRequest
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem
import de.elronex.tt_tagebuch.shared.api.models.DiaryPlanGroup
import de.elronex.tt_tagebuch.shared.api.models.PredefinedActivityDto

internal suspend fun submitDiaryPlanActivity(
  deps: AppDependencies,
  clubId: Int,
  entry: DiaryDate,
  planMutating: MutableState<Boolean>,
  planActionError: MutableState<String?>,
  newPlanIsTimeblock: MutableState<Boolean>,
  newPlanActivityName: MutableState<String>,
  newPlanPickedPredefined: MutableState<PredefinedActivityDto?>,
  newPlanDuration: MutableState<String>,
  newPlanDurationText: MutableState<String>,
  newPlanTargetGroupId: MutableState<Int?>,
  newPlanPredefQuery: MutableState<String>,
  newPlanPredefResults: MutableState<List<PredefinedActivityDto>>,
  showAddPlanActivity: MutableState<Boolean>,
  planItems: MutableState<List<DiaryDateActivityItem>>,
  planGroups: MutableState<List<DiaryPlanGroup>>,
) {
  // planMutating stays true until the finally block, and the old error is cleared so only this
  // attempt's outcome is shown.
  planMutating.value = true
  planActionError.value = null
  try {
    deps.diaryManager.createPlanActivity(
      clubId,
      CreateDiaryPlanActivityRequest(
        entry.id,
        if (newPlanIsTimeblock.value) "" else newPlanActivityName.value.trim(),
        newPlanPickedPredefined.value?.id,
        newPlanDuration.value.toIntOrNull(),
        newPlanDurationText.value.trim().ifEmpty { null },
        newPlanIsTimeblock.value,
        newPlanTargetGroupId.value,
      ),
    )
    // The form is reset only after the create call returns, so a failed create keeps the user's
    // input for another try.
    newPlanActivityName.value = ""
    newPlanDuration.value = ""
    newPlanDurationText.value = ""
    newPlanIsTimeblock.value = false
    newPlanTargetGroupId.value = null
    newPlanPredefQuery.value = ""
    newPlanPredefResults.value = emptyList()
    newPlanPickedPredefined.value = null
    showAddPlanActivity.value = false
    // If either reload throws, the error is shown even though the activity was already created and
    // the form cleared.
    planItems.value = deps.diaryManager.fetchDateActivities(clubId, entry.id)
    planGroups.value = deps.diaryManager.listTrainingGroups(clubId, entry.id)
  } catch (e: Throwable) {
    // e.message can be null, which leaves planActionError null after a failure.
    planActionError.value = e.message
  } finally {
    planMutating.value = false
  }
}
