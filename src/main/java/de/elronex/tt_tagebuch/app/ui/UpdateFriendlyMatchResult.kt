/*
 * Saves body as the result of the given match, then puts body.toMatchLike(match) into
 * friendlyResultMatch instead of clearing it as ClearFriendlyMatchResult does.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.FriendlyMatchSaveBody
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto
import kotlinx.coroutines.CoroutineScope

/** Freundschaftsspiel-Ergebnis übernehmen. */
internal class UpdateFriendlyMatchResult(
    private val match: ScheduleMatchDto,
    private val dependencies: AppDependencies,
    private val clubId: Int,
    private val body: FriendlyMatchSaveBody,
    private val friendlyResultMatch: MutableState<ScheduleMatchDto?>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // A locked match returns without saving or touching friendlyResultMatch.
        if (isFriendlyMatchLocked(match)) return
        dependencies.scheduleManager.updateFriendlyMatch(clubId, match.id, body)
        friendlyResultMatch.value = body.toMatchLike(match)
    }
}
