/*
 * Saves a diary date's start and end times and billing-exclusion flag through the diary manager,
 * then sets the shared showEdit flag to false.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate

internal class TimesUpdaterWithEditState(
    private val deps: AppDependencies,
    private val clubId: Int,
    private val entry: DiaryDate,
    private val start: String,
    private val end: String,
    private val excludeFromBilling: Boolean,
    private val showEdit: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        deps.diaryManager.updateTimes(
            clubId,
            entry.id,
            start,
            end,
            excludeFromBilling,
        )
        // Skipped if the update throws, so showEdit stays true after a failed save.
        showEdit.value = false
    }
}
