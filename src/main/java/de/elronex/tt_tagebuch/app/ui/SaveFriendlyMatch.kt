/*
 * Saves the form body as a friendly match for clubId, updating the match held in friendlyEditMatch
 * or creating one when none is held, then resets the create flag and the selection.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.FriendlyMatchSaveBody
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto
import kotlinx.coroutines.CoroutineScope

/** Freundschaftsspiel anlegen/bearbeiten. */
internal class SaveFriendlyMatch(
    private val dependencies: AppDependencies,
    private val clubId: Int,
    private val body: FriendlyMatchSaveBody,
    private val friendlyEditMatch: MutableState<ScheduleMatchDto?>,
    private val showFriendlyCreate: MutableState<Boolean>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val editMatch = friendlyEditMatch.value
        if (editMatch != null) {
            // A locked match returns before saving, so both states stay unchanged.
            if (isFriendlyMatchLocked(editMatch)) return
            dependencies.scheduleManager.updateFriendlyMatch(clubId, editMatch.id, body)
        } else {
            dependencies.scheduleManager.createFriendlyMatch(clubId, body)
        }
        // This is reached only after the manager call returns, so a thrown error keeps both
        // states.
        showFriendlyCreate.value = false
        friendlyEditMatch.value = null
    }
}
