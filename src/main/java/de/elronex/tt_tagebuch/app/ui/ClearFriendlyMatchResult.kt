package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.FriendlyMatchSaveBody
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto
import kotlinx.coroutines.CoroutineScope

/** Freundschaftsspiel-Ergebnis abschließen und Dialog schließen. */
internal class ClearFriendlyMatchResult(
    private val match: ScheduleMatchDto,
    private val dependencies: AppDependencies,
    private val clubId: Int,
    private val body: FriendlyMatchSaveBody,
    private val friendlyResultMatch: MutableState<ScheduleMatchDto?>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        if (isFriendlyMatchLocked(match)) return
        // isCompleted is forced to true whatever body holds. A locked match skips saving and keeps
        // the dialog open.
        dependencies.scheduleManager.updateFriendlyMatch(
            clubId,
            match.id,
            body.copy(isCompleted = true),
        )
        // Closing happens only after the update returns without throwing.
        friendlyResultMatch.value = null
    }
}
