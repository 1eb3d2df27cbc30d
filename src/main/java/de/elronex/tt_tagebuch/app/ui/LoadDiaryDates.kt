/*
 * Lists a club's diary dates via the diary manager, returning any thrown exception as a failed
 * Result.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate

internal suspend fun loadDiaryDates(
    dependencies: AppDependencies,
    clubId: Int
): Result<List<DiaryDate>> = runCatching {
    dependencies.diaryManager.listDates(clubId)
}
