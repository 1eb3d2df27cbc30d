/*
 * Moves a plan activity to a new position in its date's plan and reloads the activity list from
 * the diary manager. planMutating is set during the work and cleared in finally; errors become
 * planActionError.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem

internal class MovePlanActivityAction(
    private val dependencies: AppDependencies,
    private val clubId: Int,
    private val item: DiaryDateActivityItem,
    private val targetOrder: Int,
    private val entry: DiaryDate,
    private val planMutating: MutableState<Boolean>,
    private val planActionError: MutableState<String?>,
    private val planItems: MutableState<List<DiaryDateActivityItem>>,
) {
    suspend fun execute() {
        planMutating.value = true
        planActionError.value = null
        try {
            // The local list is not reordered; planItems is only replaced by the reloaded list
            // after this call succeeds.
            dependencies.diaryManager.updatePlanActivityOrder(clubId, item.id, targetOrder)
            planItems.value = dependencies.diaryManager.fetchDateActivities(clubId, entry.id)
        } catch (e: Throwable) {
            planActionError.value = e.message
        } finally {
            planMutating.value = false
        }
    }
}
