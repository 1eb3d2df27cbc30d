package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Member

/**
 * Marks the member's form as handed over, then refreshes that club's member list.
 */
suspend fun updateFormHandedOverAndReload(
    dependencies: AppDependencies,
    clubId: Int,
    member: Member,
) {
    // A failed update is ignored; the member list is reloaded either way.
    runCatching {
        dependencies.membersManager.quickUpdateMemberFormHandedOver(clubId, member.id)
    }
    // Unlike the update, a failure here is not caught and reaches the caller.
    dependencies.membersManager.loadMembers(clubId)
}
