package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto

/**
 * Reads the [friendlyEditMatch] state and loads the home and guest member options for that match.
 */
internal suspend fun loadFriendlyMembersOnEdit(
    friendlyEditMatch: MutableState<ScheduleMatchDto?>,
    dependencies: AppDependencies,
    clubId: Int,
    friendlyHomeMembers: MutableState<List<FriendlyMemberOption>>,
    friendlyGuestMembers: MutableState<List<FriendlyMemberOption>>,
) {
    // The state is read once, so the load works on a single snapshot even if the edit match
    // changes meanwhile; a null match is passed on as is.
    val m = friendlyEditMatch.value
    loadFriendlyMembersFor(dependencies, clubId, friendlyHomeMembers, friendlyGuestMembers, m)
}
