/*
 * Provides a Boolean callback for changing a member's approval: each call clears opError, then
 * launches ApprovalUpdate in the given scope, which writes any failure message back into the same
 * opError.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClubPermissionMemberDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ApprovalToggle(
    private val scope: CoroutineScope,
    private val opError: MutableState<String?>,
    private val dependencies: AppDependencies,
    private val clubId: Int,
    private val member: ClubPermissionMemberDto,
) : (Boolean) -> Unit {
    override fun invoke(on: Boolean) {
        // Cleared before the launch so a message from an earlier attempt does not stay visible
        // while this one runs.
        opError.value = null
        scope.launch {
            ApprovalUpdate(
                dependencies = dependencies,
                clubId = clubId,
                member = member,
                on = on,
                opError = opError,
            ).invoke()
        }
    }
}
