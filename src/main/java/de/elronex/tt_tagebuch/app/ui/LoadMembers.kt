package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Member

/**
 * Any API failure propagates to the caller; nothing is caught here.
 */
internal suspend fun loadMembers(dependencies: AppDependencies, clubId: Int): List<Member> {
    return dependencies.membersApi.listMembers(clubId, true)
}
