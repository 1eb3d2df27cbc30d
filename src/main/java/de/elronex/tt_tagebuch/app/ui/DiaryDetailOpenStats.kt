package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.MemberActivityStatDto
import de.elronex.tt_tagebuch.shared.api.models.MemberLastParticipationDto
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.coroutineScope

/**
 * Any failure from loadMemberStats ends up as a message in statsError rather than propagating. The
 * caller sets statsLoading to true, and this only clears it.
 */
internal suspend fun openStats(
    dependencies: AppDependencies,
    clubId: Int,
    member: Member,
    statsList: MutableState<List<MemberActivityStatDto>>,
    statsLastParticipations: MutableState<List<MemberLastParticipationDto>>,
    statsError: MutableState<String?>,
    statsLoading: MutableState<Boolean>,
) {
    try {
        coroutineScope {
            loadMemberStats(dependencies, clubId, member, statsList, statsLastParticipations)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        statsError.value = e.message
        // On failure the list is emptied so no partial stats stay on screen.
        statsList.value = emptyList()
    } finally {
        statsLoading.value = false
    }
}
