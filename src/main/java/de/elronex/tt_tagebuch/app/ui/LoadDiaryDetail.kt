/*
 * Loads all the data the diary detail view shows for one date and writes it into Compose states
 * owned by the caller. Six loads start at once as async children of the receiver scope. Their
 * results are then awaited and assigned in a fixed order. A failed group-photo request falls back
 * to an empty list. Accident failures are reported through a separate error state.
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

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.loadDiaryDetail(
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
    // Alle 6 Loads parallel starten.
    val activitiesD  = async { loadActivities(dependencies, clubId, entry) }
    val groupsD      = async { loadTrainingGroups(dependencies, clubId, entry) }
    val partsD       = async { loadTrainingParticipants(dependencies, entry) }
    val freeformD    = async { loadFreeformActivities(dependencies, entry) }
    val accidentsD   = async { loadAccidents(dependencies, clubId, entry) }
    val photosD      = async {
        // Any Throwable from the photo request gives an empty list, so the failure does not reach
        // the caller.
        try { dependencies.diaryManager.listMemberGroupPhotos(clubId) } catch (_: Throwable) { emptyList() }
    }

    // The awaits run in this order. If one rethrows, the states after it keep their previous
    // values.
    planItems.value = activitiesD.await()
    planGroups.value = groupsD.await()
    participants.value = partsD.await()
    freeformActivities.value = freeformD.await()
    groupPhotos.value = photosD.await()

    val accidentsResult = accidentsD.await()
    // On failure the list is cleared and the exception message is shown. A null message leaves the
    // error state null.
    accidentsResult.fold(
        onSuccess = { list ->
            accidents.value = list
            accidentSectionError.value = null
        },
        onFailure = { ex ->
            accidents.value = emptyList()
            accidentSectionError.value = ex.message
        }
    )
}
