/*
 * Loads the accident reports of one club's diary date from the diary manager, returning them in a
 * Result.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.AccidentReportDto
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate

internal class LoadAccidentsCoroutine(
    private val dependencies: AppDependencies,
    private val clubId: Int,
    private val entry: DiaryDate,
) {
    /**
     * Any exception from the manager, cancellation included, becomes a failed Result for the
     * caller to inspect.
     */
    suspend operator fun invoke(): Result<List<AccidentReportDto>> = runCatching {
        dependencies.diaryManager.listAccidents(clubId, entry.id)
    }
}
