/*
 * Saves edits to one plan activity of a diary date, then reloads the plan items and groups. Form
 * values arrive as Compose states. planMutating stays true for the whole call, and an update
 * request is built, sent, and followed by closing the editor and refreshing. Failures go into
 * planActionError instead of being thrown, and planMutating is reset in every case.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem
import de.elronex.tt_tagebuch.shared.api.models.DiaryPlanGroup
import de.elronex.tt_tagebuch.shared.api.models.UpdateDiaryPlanActivityRequest

internal suspend fun savePlanActivity(
    editItem: DiaryDateActivityItem,
    dependencies: AppDependencies,
    clubId: Int,
    entry: DiaryDate,
    planMutating: MutableState<Boolean>,
    planActionError: MutableState<String?>,
    planPickedPredefinedId: MutableState<Int?>,
    planDuration: MutableState<String>,
    planDurationText: MutableState<String>,
    planGroupId: MutableState<Int?>,
    planName: MutableState<String>,
    editingPlanItem: MutableState<DiaryDateActivityItem?>,
    planItems: MutableState<List<DiaryDateActivityItem>>,
    planGroups: MutableState<List<DiaryPlanGroup>>,
) {
    // Clearing the error first means it only reflects this attempt.
    planMutating.value = true
    planActionError.value = null
    try {
        val pid = planPickedPredefinedId.value
        // Empty or non-numeric input becomes null, e.g. "15" gives 15 but "15m" gives null.
        val minutes = planDuration.value.toIntOrNull()
        // Whitespace-only text is sent as null.
        val dt = planDurationText.value.trim().ifBlank { null }
        val gid = planGroupId.value
        // Timeblocks only update duration and group; otherwise a picked predefined activity takes precedence over a typed name.
        val patch =
            when {
                editItem.isTimeblock -> UpdateDiaryPlanActivityRequest(duration = minutes, durationText = dt, groupId = gid)
                pid != null -> UpdateDiaryPlanActivityRequest(predefinedActivityId = pid, duration = minutes, durationText = dt, groupId = gid)
                planName.value.isNotBlank() ->
                    UpdateDiaryPlanActivityRequest(customActivityName = planName.value.trim(), duration = minutes, durationText = dt, groupId = gid)
                else -> UpdateDiaryPlanActivityRequest(duration = minutes, durationText = dt, groupId = gid)
            }
        dependencies.diaryManager.updatePlanActivity(clubId, editItem.id, patch)
        // Reached only after the update succeeds, so a failed update keeps the editor open.
        editingPlanItem.value = null
        // A failing reload also lands in the catch, with the editor already closed.
        planItems.value = dependencies.diaryManager.fetchDateActivities(clubId, entry.id)
        planGroups.value = dependencies.diaryManager.listTrainingGroups(clubId, entry.id)
    } catch (e: Throwable) {
        // A null message leaves the error state null.
        planActionError.value = e.message
    } finally {
        planMutating.value = false
    }
}
