/*
 * Updates one training group's name and lead for a diary date, then reloads that date's groups and
 * passes them to onGroupsUpdated. onBusy(true) is called first and onBusy(false) in finally, so
 * the busy flag is reset even on failure.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryPlanGroup

internal suspend fun diaryTrainingGroupsEditorSave(
    dependencies: AppDependencies,
    group: DiaryPlanGroup,
    clubId: Int,
    diaryDateId: Int,
    name: String,
    lead: String,
    onBusy: (Boolean) -> Unit,
    onError: (String?) -> Unit,
    onGroupsUpdated: (List<DiaryPlanGroup>) -> Unit,
) {
    onBusy(true)
    try {
        // A blank lead is sent as null.
        dependencies.diaryManager.updateTrainingGroup(group.id, clubId, diaryDateId, name.trim(), lead.trim().ifBlank { null })
        onGroupsUpdated(dependencies.diaryManager.listTrainingGroups(clubId, diaryDateId))
    } catch (error: Throwable) {
        onError(error.message)
    } finally {
        onBusy(false)
    }
}
