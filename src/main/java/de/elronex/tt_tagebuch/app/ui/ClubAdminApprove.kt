package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.PendingUserClubJoinDto

internal suspend fun clubAdminApprove(
    dependencies: AppDependencies,
    clubId: Int,
    row: PendingUserClubJoinDto,
    actionError: MutableState<String?>,
) {
    // Any failure is caught, and its message is stored in actionError instead of being thrown.
    try {
        dependencies.pendingApprovalsManager.approve(clubId, row.userId)
    } catch (t: Throwable) {
        // message may be null, which leaves actionError null.
        actionError.value = t.message
    }
}
