/*
 * Fetches the freeform activities recorded for one diary date, looked up by the date's id.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryFreeformActivity

internal suspend fun loadFreeformActivities(
    dependencies: AppDependencies,
    entry: DiaryDate,
): List<DiaryFreeformActivity> = try {
    dependencies.diaryManager.listFreeformActivities(entry.id)
} catch (_: Throwable) {
    emptyList()
}
