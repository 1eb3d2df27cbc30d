/*
 * Fetches the accident reports recorded for one club's diary date through the diary manager.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.AccidentReportDto
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate

internal suspend fun loadAccidents(
    dependencies: AppDependencies,
    clubId: Int,
    entry: DiaryDate,
): Result<List<AccidentReportDto>> = runCatching {
    // A thrown exception becomes a failed Result instead of reaching the caller.
    dependencies.diaryManager.listAccidents(clubId, entry.id)
}
