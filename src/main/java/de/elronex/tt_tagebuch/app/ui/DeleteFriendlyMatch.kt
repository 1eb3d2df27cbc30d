/*
 * Deletes the friendly match held in friendlyEditMatch through the schedule manager, then sets
 * that state to null.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto
import kotlinx.coroutines.CoroutineScope

/** Freundschaftsspiel löschen. */
internal class DeleteFriendlyMatch(
    private val dependencies: AppDependencies,
    private val clubId: Int,
    private val friendlyEditMatch: MutableState<ScheduleMatchDto?>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val editMatch = friendlyEditMatch.value ?: return
        // A locked match returns here, so the delete is skipped and the selection is kept.
        if (isFriendlyMatchLocked(editMatch)) return
        dependencies.scheduleManager.deleteFriendlyMatch(clubId, editMatch.id)
        // This runs only after the delete call returns, so a thrown error keeps the selection.
        friendlyEditMatch.value = null
    }
}
