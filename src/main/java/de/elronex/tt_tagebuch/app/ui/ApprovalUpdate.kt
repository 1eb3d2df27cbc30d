package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClubPermissionMemberDto

internal class ApprovalUpdate(
    private val dependencies: AppDependencies,
    private val clubId: Int,
    private val member: ClubPermissionMemberDto,
    private val on: Boolean,
    private val opError: MutableState<String?>,
) {
    suspend operator fun invoke() {
        // A failed update other than a cancellation puts the exception message into opError
        // instead of throwing, so the launching coroutine does not fail.
        runCatching {
            dependencies.permissionsAdminManager.updateApproved(
                clubId = clubId,
                userId = member.userId,
                approved = on,
            )
        }.onFailure { error ->
            if (error is CancellationException) throw error
            opError.value = error.message
        }
    }
}
