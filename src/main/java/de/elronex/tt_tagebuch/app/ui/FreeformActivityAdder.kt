/*
 * Adds a freeform activity to one diary date, clears the input text and reloads that date's
 * activity list into shared Compose state, holding a busy flag for the whole call.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryFreeformActivity

internal class FreeformActivityAdder(
    private val deps: AppDependencies,
    private val entry: DiaryDate,
    private val text: String,
    private val freeformBusy: MutableState<Boolean>,
    private val newFreeformDescription: MutableState<String>,
    private val freeformActivities: MutableState<List<DiaryFreeformActivity>>,
) {
    suspend operator fun invoke() {
        freeformBusy.value = true
        try {
            deps.diaryManager.addFreeformActivity(entry.id, text)
            // Only reached when the add succeeds, so on failure the typed text stays in place.
            newFreeformDescription.value = ""
            freeformActivities.value = deps.diaryManager.listFreeformActivities(entry.id)
        } finally {
            // Runs on success and on failure, so the busy flag is cleared either way.
            freeformBusy.value = false
        }
    }
}
