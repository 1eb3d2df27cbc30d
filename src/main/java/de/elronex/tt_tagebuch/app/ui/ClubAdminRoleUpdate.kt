package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.AvailableRoleDto
import de.elronex.tt_tagebuch.shared.api.models.ClubPermissionMemberDto

internal class ClubAdminRoleUpdate(
    private val dependencies: AppDependencies,
    private val clubId: Int,
    private val member: ClubPermissionMemberDto,
    private val role: AvailableRoleDto,
    private val opError: MutableState<String?>,
) {
    suspend operator fun invoke() {
        // Failures other than cancellation are not rethrown: the exception message goes to opError
        // for display, and the calling coroutine keeps running.
        runCatching {
            dependencies.permissionsAdminManager.updateRole(
                clubId = clubId,
                userId = member.userId,
                role = role.value,
            )
        }.onFailure { error ->
            if (error is CancellationException) throw error
            opError.value = error.message
        }
    }
}
