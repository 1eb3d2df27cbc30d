/*
 * Creates training groups for a diary date, then resets the add-group form and reloads the group
 * list. planMutating stays true for the whole run and is cleared in finally; any thrown error's
 * message goes to planActionError.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryPlanGroup

internal class AddTrainingGroupsAction(
    private val count: Int,
    private val dependencies: AppDependencies,
    private val clubId: Int,
    private val entry: DiaryDate,
    private val planMutating: MutableState<Boolean>,
    private val planActionError: MutableState<String?>,
    private val baseName: String,
    private val newTrainingGroupLead: MutableState<String>,
    private val newTrainingGroupName: MutableState<String>,
    private val newTrainingGroupCount: MutableState<String>,
    private val showAddTrainingGroup: MutableState<Boolean>,
    private val planGroups: MutableState<List<DiaryPlanGroup>>,
) {
    suspend fun execute() {
        planMutating.value = true
        planActionError.value = null
        try {
            (0 until count).forEach {
                // With count 3 and baseName "Jugend", the names are "Jugend 1", "Jugend 2" and
                // "Jugend 3"; a count of 1 keeps the bare name. A count of 0 or less creates
                // nothing but still resets the form.
                val name = if (count == 1) baseName else "$baseName ${it + 1}"
                // A blank or whitespace-only lead is sent as null.
                val lead = newTrainingGroupLead.value.trim().takeIf { n -> n.isNotEmpty() }
                dependencies.diaryManager.createTrainingGroup(clubId, entry.id, name, lead)
            }
            newTrainingGroupName.value = ""
            newTrainingGroupLead.value = ""
            newTrainingGroupCount.value = "1"
            showAddTrainingGroup.value = false
            planGroups.value = dependencies.diaryManager.listTrainingGroups(clubId, entry.id)
        } catch (e: Throwable) {
            // If a create fails partway, groups made before it stay created, and the form stays
            // open and unchanged.
            planActionError.value = e.message
        } finally {
            planMutating.value = false
        }
    }
}
