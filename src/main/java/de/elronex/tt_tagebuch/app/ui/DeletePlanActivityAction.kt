/*
 * Deletes one plan activity of a diary date, then reloads both the activity list and the group
 * list for that date. planMutating is held true during the call and cleared in finally.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem
import de.elronex.tt_tagebuch.shared.api.models.DiaryPlanGroup

internal class DeletePlanActivityAction(
    private val dependencies: AppDependencies,
    private val clubId: Int,
    private val item: DiaryDateActivityItem,
    private val entry: DiaryDate,
    private val planMutating: MutableState<Boolean>,
    private val planActionError: MutableState<String?>,
    private val planItems: MutableState<List<DiaryDateActivityItem>>,
    private val planGroups: MutableState<List<DiaryPlanGroup>>,
) {
    suspend fun execute() {
        planMutating.value = true
        planActionError.value = null
        try {
            // If the delete throws, neither list is reloaded and only the error message is stored.
            // A failing reload after a successful delete also lands here.
            dependencies.diaryManager.deletePlanActivity(clubId, item.id)
            planItems.value = dependencies.diaryManager.fetchDateActivities(clubId, entry.id)
            planGroups.value = dependencies.diaryManager.listTrainingGroups(clubId, entry.id)
        } catch (e: Throwable) {
            planActionError.value = e.message
        } finally {
            planMutating.value = false
        }
    }
}
