/*
 * Deletes a training group from a diary date, then reloads the date's activities and groups and
 * reports both through onGroupUpdated. onGroupBusy is called with true before the work and with
 * false afterwards.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem
import de.elronex.tt_tagebuch.shared.api.models.DiaryPlanGroup

internal suspend fun deleteTrainingGroupAndReload(
    onGroupBusy: (Boolean) -> Unit,
    dependencies: AppDependencies,
    group: DiaryPlanGroup,
    clubId: Int,
    diaryDateId: Int,
    onGroupUpdated: (List<DiaryDateActivityItem>, List<DiaryPlanGroup>) -> Unit,
    onGroupError: (String?) -> Unit,
) {
    onGroupBusy(true)
    try {
        dependencies.diaryManager.deleteTrainingGroup(group.id, clubId, diaryDateId)
        val activities = dependencies.diaryManager.fetchDateActivities(clubId, diaryDateId)
        // Both lists are fetched only after the delete succeeds, so they reflect it.
        onGroupUpdated(
            activities,
            dependencies.diaryManager.listTrainingGroups(clubId, diaryDateId),
        )
    } catch (exception: Throwable) {
        // Any failure is reported here instead of being thrown; the message may be null.
        onGroupError(exception.message)
    } finally {
        onGroupBusy(false)
    }
}
