/*
 * Loads the training groups planned for one club's diary date.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryPlanGroup

private suspend fun loadGroups(
    dependencies: AppDependencies,
    clubId: Int,
    entry: DiaryDate,
): List<DiaryPlanGroup> =
    runCatching {
        // A thrown exception is swallowed and replaced by an empty list.
        dependencies.diaryManager.listTrainingGroups(clubId, entry.id)
    }.getOrDefault(emptyList())
