/*
 * Fetches the activity items for one diary date in a club by passing the entry's id to the diary
 * manager.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem

internal suspend fun fetchDateActivities(
    dependencies: AppDependencies,
    clubId: Int,
    entry: DiaryDate
): List<DiaryDateActivityItem> {
    return dependencies.diaryManager.fetchDateActivities(clubId, entry.id)
}
