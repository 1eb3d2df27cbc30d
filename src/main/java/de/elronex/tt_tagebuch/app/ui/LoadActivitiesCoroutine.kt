/*
 * Fetches the activity items of one club's diary date from the diary manager. Unlike the accident
 * loader, it lets exceptions reach the caller unchanged.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem

internal class LoadActivitiesCoroutine(
    private val dependencies: AppDependencies,
    private val clubId: Int,
    private val entry: DiaryDate,
) {
    suspend operator fun invoke(): List<DiaryDateActivityItem> =
        dependencies.diaryManager.fetchDateActivities(clubId, entry.id)
}
