/*
 * Sends the chosen group id for one plan activity to the diary manager, then clears the selected
 * item and reloads the date's activities and training groups through the callbacks. Busy and error
 * state wrap the whole sequence, so the first failure skips the remaining steps, its message is
 * shown, and busy is reset either way.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem
import de.elronex.tt_tagebuch.shared.api.models.DiaryPlanGroup
import de.elronex.tt_tagebuch.shared.api.models.UpdateDiaryPlanActivityRequest

/**
 * Update a plan activity's training-group assignment.
 *
 * On success, closes the assign-plan dialog and refreshes the plan items
 * and training groups for [entry].
 */
internal suspend fun updateDiaryPlanAssignment(
    dependencies: AppDependencies,
    clubId: Int,
    assignItem: DiaryDateActivityItem,
    entry: DiaryDate,
    setBusy: (Boolean) -> Unit,
    setError: (String?) -> Unit,
    assignPlanGroupId: Int?,
    onAssignItemChange: (DiaryDateActivityItem?) -> Unit,
    onPlanItemsChange: (List<DiaryDateActivityItem>) -> Unit,
    onGroupsChange: (List<DiaryPlanGroup>) -> Unit,
) {
    setBusy(true)
    setError(null)
    try {
        val request = UpdateDiaryPlanActivityRequest(
            groupId = assignPlanGroupId,
        )
        dependencies.diaryManager.updatePlanActivity(clubId, assignItem.id, request)
        // The item is cleared right after the update succeeds, so a failed reload below still
        // leaves the dialog closed while reporting the error.
        onAssignItemChange(null)

        val activities = dependencies.diaryManager.fetchDateActivities(clubId, entry.id)
        onPlanItemsChange(activities)

        // Groups are fetched only after the activities load, so a failed activity fetch leaves the
        // old groups in place.
        val fetchedGroups = dependencies.diaryManager.listTrainingGroups(clubId, entry.id)
        onGroupsChange(fetchedGroups)
    } catch (error: Throwable) {
        setError(error.message)
    } finally {
        setBusy(false)
    }
}
