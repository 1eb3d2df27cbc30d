/*
 * Shows a member's role as text, using the label of the matching entry in the admin state's
 * available roles.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import de.elronex.tt_tagebuch.shared.api.models.ClubPermissionMemberDto
import de.elronex.tt_tagebuch.shared.state.PermissionsAdminState

internal class ClubAdminRoleLabel(
    private val member: ClubPermissionMemberDto,
    private val adminState: State<PermissionsAdminState>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // When no available role has the member's role value, the raw role value is shown; reading
        // adminState here recomposes the label when it changes.
        val roleLabel = adminState.value.availableRoles
            .firstOrNull { it.value == member.role }
            ?.label
            ?: member.role
        Text(roleLabel)
    }
}
