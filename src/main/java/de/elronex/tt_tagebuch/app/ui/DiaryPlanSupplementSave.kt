/*
 * Saves a predefined activity from a dialog, links it into a diary date's plan, then reloads that
 * plan. It first creates or updates the predefined activity and takes the id the server returns.
 * That id then goes into one of three requests: update a nested group activity, update a plan
 * item, or create a new plan entry. Last, it fetches the date's activities and passes them to
 * onPlanUpdated. onBusy wraps the whole sequence, and onError is cleared at the start and given
 * the thrown message on failure.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.CreateDiaryPlanActivityRequest
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem
import de.elronex.tt_tagebuch.shared.api.models.GroupActivitySummary
import de.elronex.tt_tagebuch.shared.api.models.PredefinedActivityDto
import de.elronex.tt_tagebuch.shared.api.models.PredefinedActivityUpsertBody
import de.elronex.tt_tagebuch.shared.api.models.UpdateDiaryPlanActivityRequest
import de.elronex.tt_tagebuch.shared.api.models.UpdateNestedPlanGroupActivityRequest

internal suspend fun savePlanSupplement(
    initial: PredefinedActivityDto?,
    drawingNestedItem: GroupActivitySummary?,
    drawingItem: DiaryDateActivityItem?,
    selectedGroupId: Int?,
    body: PredefinedActivityUpsertBody,
    clubId: Int,
    diaryDateId: Int,
    dependencies: AppDependencies,
    onBusy: (Boolean) -> Unit,
    onError: (String?) -> Unit,
    onPlanUpdated: (List<DiaryDateActivityItem>) -> Unit,
) {
    onBusy(true)
    onError(null)
    try {
        val predefined =
            if (initial != null && initial.id > 0) {
                dependencies.diaryManager.updatePredefinedActivity(initial.id, body)
            } else {
                dependencies.diaryManager.createPredefinedActivity(body)
            }
        // A nested item without an id falls back to the plan item or a new plan entry
        val nestedId = drawingNestedItem?.id
        // Branch order sets precedence: a nested item with an id wins over drawingItem. Every
        // branch links predefined.id, the id returned by the save above, not initial.id.
        when {
            drawingNestedItem != null && nestedId != null -> {
                dependencies.diaryManager.updatePlanNestedGroupActivity(
                    clubId,
                    nestedId,
                    UpdateNestedPlanGroupActivityRequest(
                        predefinedActivityId = predefined.id,
                        duration = body.duration,
                        durationText = body.durationText,
                        groupId = drawingNestedItem.groupId,
                    ),
                )
            }
            drawingItem != null -> {
                dependencies.diaryManager.updatePlanActivity(
                    clubId,
                    drawingItem.id,
                    UpdateDiaryPlanActivityRequest(
                        predefinedActivityId = predefined.id,
                        duration = body.duration,
                        durationText = body.durationText,
                        groupId = drawingItem.groupId,
                    ),
                )
            }
            else -> {
                dependencies.diaryManager.createPlanActivity(
                    clubId,
                    CreateDiaryPlanActivityRequest(
                        diaryDateId = diaryDateId,
                        activity = predefined.name.orEmpty(),
                        predefinedActivityId = predefined.id,
                        duration = body.duration,
                        durationText = body.durationText,
                        groupId = selectedGroupId,
                    ),
                )
            }
        }
        // The plan is fetched again from the server rather than patched locally, so callers get
        // the stored state.
        onPlanUpdated(dependencies.diaryManager.fetchDateActivities(clubId, diaryDateId))
    } catch (t: Throwable) {
        // A failure in the predefined save, the plan step or the reload all end here; a predefined
        // activity already saved is not undone.
        onError(t.message)
    } finally {
        onBusy(false)
    }
}
