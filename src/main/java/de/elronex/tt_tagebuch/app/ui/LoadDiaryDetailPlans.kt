/*
 * Loads a date's activities and training groups concurrently as two async children of the receiver
 * scope, then writes each result into its own Compose state.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem
import de.elronex.tt_tagebuch.shared.api.models.DiaryPlanGroup

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.loadDiaryDetailPlans(
    dependencies: AppDependencies,
    clubId: Int,
    entry: DiaryDate,
    planItems: MutableState<List<DiaryDateActivityItem>>,
    planGroups: MutableState<List<DiaryPlanGroup>>
) {
    val activitiesDeferred = async { loadActivities(dependencies, clubId, entry) }
    val groupsDeferred = async { loadTrainingGroups(dependencies, clubId, entry) }
    // Activities are assigned first. If either child throws, await rethrows it and the state
    // assigned after that point keeps its old value.
    planItems.value = activitiesDeferred.await()
    planGroups.value = groupsDeferred.await()
}
