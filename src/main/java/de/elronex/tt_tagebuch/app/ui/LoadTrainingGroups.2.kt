/*
 * Fetches the training groups of one diary date, selected by both the club id and the date's id.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryPlanGroup

internal suspend fun loadTrainingGroups(
    dependencies: AppDependencies,
    clubId: Int,
    entry: DiaryDate,
): List<DiaryPlanGroup> = try {
    dependencies.diaryManager.listTrainingGroups(clubId, entry.id)
} catch (_: Throwable) {
    emptyList()
}
