package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Member

/**
 * Loads the members of the given club, always passing true as the second argument.
 */
internal suspend fun loadMembers(
    dependencies: AppDependencies,
    clubId: Int,
): List<Member> = dependencies.membersApi.listMembers(clubId, true)
