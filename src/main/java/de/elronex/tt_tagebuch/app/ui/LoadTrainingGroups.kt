/*
 * Fetches a club date's training groups, and runCatching turns any thrown exception, cancellation
 * included, into an empty list, so callers cannot tell a failure from a date with no groups.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryPlanGroup

internal suspend fun loadTrainingGroups(
    dependencies: AppDependencies,
    clubId: Int,
    entry: DiaryDate
): List<DiaryPlanGroup> = runCatching {
    dependencies.diaryManager.listTrainingGroups(clubId, entry.id)
}.getOrDefault(emptyList())
