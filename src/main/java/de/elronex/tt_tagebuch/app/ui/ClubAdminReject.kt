package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.PendingUserClubJoinDto

internal suspend fun clubAdminReject(
    dependencies: AppDependencies,
    clubId: Int,
    row: PendingUserClubJoinDto,
    actionError: MutableState<String?>,
) {
    // Any failure other than cancellation is caught, and its message is stored in actionError
    // instead of being thrown.
    try {
        dependencies.pendingApprovalsManager.reject(clubId, row.userId)
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        // message may be null, in which case the exception's description is stored.
        actionError.value = t.message ?: t.toString()
    }
}
