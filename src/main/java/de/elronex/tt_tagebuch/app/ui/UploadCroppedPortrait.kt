package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Member

internal suspend fun uploadCroppedPortrait(
    dependencies: AppDependencies,
    clubId: Int,
    member: Member,
    bytes: ByteArray,
): Result<Unit> {
    // A failure goes back to the caller, and a failed upload skips the reload, so the member list
    // keeps its previous state.
    return runCatching {
        dependencies.membersManager.uploadMemberPortrait(clubId, member.id, bytes)
        dependencies.membersManager.loadMembers(clubId)
    }
}
