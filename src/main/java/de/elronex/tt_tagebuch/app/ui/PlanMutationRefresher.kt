/*
 * Reloads a diary entry's plan state after a change, wrapping the reload in a busy flag and
 * turning any failure into a plan-level error message. loadDiaryDetail runs inside coroutineScope,
 * which gives it a scope and waits for every child it starts, so failures from those children
 * reach the catch here.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.AccidentReportDto
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem
import de.elronex.tt_tagebuch.shared.api.models.DiaryFreeformActivity
import de.elronex.tt_tagebuch.shared.api.models.DiaryPlanGroup
import de.elronex.tt_tagebuch.shared.api.models.DiaryTrainingParticipant
import de.elronex.tt_tagebuch.shared.api.models.MemberGroupPhotoDto

import kotlinx.coroutines.coroutineScope

internal suspend fun refreshPlanAfterMutation(
    planMutating: MutableState<Boolean>,
    planActionError: MutableState<String?>,
    dependencies: AppDependencies,
    clubId: Int,
    entry: DiaryDate,
    planItems: MutableState<List<DiaryDateActivityItem>>,
    planGroups: MutableState<List<DiaryPlanGroup>>,
    participants: MutableState<List<DiaryTrainingParticipant>>,
    freeformActivities: MutableState<List<DiaryFreeformActivity>>,
    groupPhotos: MutableState<List<MemberGroupPhotoDto>>,
    accidents: MutableState<List<AccidentReportDto>>,
    accidentSectionError: MutableState<String?>
) {
    // The flag is raised before any work and reset in finally, so it is cleared after both success
    // and failure.
    planMutating.value = true
    // Clearing first keeps an error from an earlier action from showing during or after a
    // successful reload.
    planActionError.value = null
    try {
        coroutineScope {
            loadDiaryDetail(
                dependencies,
                clubId,
                entry,
                planItems,
                planGroups,
                participants,
                freeformActivities,
                groupPhotos,
                accidents,
                accidentSectionError
            )
        }
    } catch (e: Throwable) {
        // A null message falls back to a fixed text, so a caught failure always leaves a visible
        // error.
        planActionError.value = e.message ?: "Plan konnte nicht aktualisiert werden"
    } finally {
        planMutating.value = false
    }
}
