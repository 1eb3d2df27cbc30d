/*
 * Lists the activity items of one club's diary date; exceptions from the diary manager reach the
 * caller unwrapped.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem

internal suspend fun loadActivities(
    dependencies: AppDependencies,
    clubId: Int,
    entry: DiaryDate,
): List<DiaryDateActivityItem> =
    dependencies.diaryManager.fetchDateActivities(clubId, entry.id)
