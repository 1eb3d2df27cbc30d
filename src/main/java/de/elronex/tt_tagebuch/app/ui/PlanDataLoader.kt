/*
 * Fills a diary entry's plan-screen state from the fetch helpers: six fetches run concurrently in
 * the caller's scope, then each result goes into its own Compose MutableState. Accident reports
 * come as a Result, so their failure becomes a section error instead of propagating.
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

/**
 * The CoroutineScope receiver makes the async children part of the caller's scope; entry may be
 * null and is passed to every fetch but the photo one.
 */
internal suspend fun CoroutineScope.loadPlanData(
    dependencies: AppDependencies,
    clubId: Int,
    entry: DiaryDate?,
    planItems: MutableState<List<DiaryDateActivityItem>>,
    planGroups: MutableState<List<DiaryPlanGroup>>,
    participants: MutableState<List<DiaryTrainingParticipant>>,
    freeformActivities: MutableState<List<DiaryFreeformActivity>>,
    groupPhotos: MutableState<List<MemberGroupPhotoDto>>,
    accidents: MutableState<List<AccidentReportDto>>,
    accidentSectionError: MutableState<String?>
) {
    // All six requests start before any await, so the wait is about the slowest fetch, not the
    // sum.
    val activitiesD = async { fetchActivities(dependencies, clubId, entry) }
    val groupsD = async { fetchPlanGroups(dependencies, clubId, entry) }
    val participantsD = async { fetchParticipants(dependencies, entry) }
    val freeformD = async { fetchFreeformActivities(dependencies, entry) }
    val accidentsD = async { fetchAccidents(dependencies, clubId, entry) }
    val photosD = async { fetchGroupPhotos(dependencies, clubId) }

    // Awaits run in this fixed order; if one throws, states already assigned keep their new
    // values, later ones keep old values, and the exception leaves this function.
    planItems.value = activitiesD.await()
    planGroups.value = groupsD.await()
    participants.value = participantsD.await()
    freeformActivities.value = freeformD.await()
    groupPhotos.value = photosD.await()

    // Accident reports arrive as a Result; a failure only affects the accident section.
    accidentsD.await()
        .onSuccess {
            accidents.value = it
            accidentSectionError.value = null
        }
        .onFailure { e ->
            accidents.value = emptyList()
            // The list is emptied so stale reports don't show beside the error.
            accidentSectionError.value = e.message
        }
}
