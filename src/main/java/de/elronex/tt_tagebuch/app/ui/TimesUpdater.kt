/*
 * Sends new start and end times and the billing-exclusion flag for one diary date of one club to
 * the diary manager in a single suspending call.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate

private class TimesUpdater(
    private val deps: AppDependencies,
    private val clubId: Int,
    private val entry: DiaryDate,
    private val start: String,
    private val end: String,
    private val excludeFromBilling: Boolean,
) {
    suspend operator fun invoke() {
        deps.diaryManager.updateTimes(
            clubId,
            entry.id,
            start,
            end,
            excludeFromBilling,
        )
    }
}
