/*
 * Changes only the duration fields of one nested group activity in a diary date's plan, keeping
 * its group, then fetches the date's activities again and passes them to onPlanUpdated. onBusy
 * wraps the call, and onError is only called on failure.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem
import de.elronex.tt_tagebuch.shared.api.models.GroupActivitySummary
import de.elronex.tt_tagebuch.shared.api.models.UpdateNestedPlanGroupActivityRequest

internal suspend fun updateNestedPlanDuration(
    nested: GroupActivitySummary,
    id: Int,
    clubId: Int,
    diaryDateId: Int,
    dependencies: AppDependencies,
    dialogDuration: String,
    dialogDurationText: String,
    onBusy: (Boolean) -> Unit,
    onError: (String?) -> Unit,
    onPlanUpdated: (List<DiaryDateActivityItem>) -> Unit,
) {
    onBusy(true)
    try {
        dependencies.diaryManager.updatePlanNestedGroupActivity(
            clubId,
            id,
            UpdateNestedPlanGroupActivityRequest(
                duration = dialogDuration.toIntOrNull(),
                durationText = dialogDurationText.trim().takeIf { it.isNotBlank() },
                groupId = nested.groupId,
            ),
        )
        onPlanUpdated(dependencies.diaryManager.fetchDateActivities(clubId, diaryDateId))
    } catch (t: Throwable) {
        onError(t.message)
    } finally {
        // Runs on success and failure alike.
        onBusy(false)
    }
}
