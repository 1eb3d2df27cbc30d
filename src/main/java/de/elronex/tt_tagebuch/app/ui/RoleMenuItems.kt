/*
 * Builds one dropdown entry per role in the admin state. Clicking an entry sets roleMenuFor to
 * null and launches ClubAdminRoleUpdate in the given scope, which sends the chosen role for this
 * member and reports failures through opError.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClubPermissionMemberDto
import de.elronex.tt_tagebuch.shared.state.PermissionsAdminState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RoleMenuItems(
    private val adminState: State<PermissionsAdminState>,
    private val scope: CoroutineScope,
    private val dependencies: AppDependencies,
    private val clubId: Int,
    private val member: ClubPermissionMemberDto,
    private val roleMenuFor: MutableState<Int?>,
    private val opError: MutableState<String?>,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // Entries keep the order of availableRoles; an empty list yields no entries.
        adminState.value.availableRoles.forEach { role ->
            DropdownMenuItem(
                // The click handler is kept across recompositions while its inputs stay the same.
                onClick = remember(scope, dependencies, clubId, member, role) {
                    {
                        // Reset to null before the launch, so it changes right away rather than
                        // after the update returns.
                        roleMenuFor.value = null
                        scope.launch { ClubAdminRoleUpdate(dependencies, clubId, member, role, opError)() }
                    }
                },
            ) {
                RoleMenuItemLabel(role)(this)
            }
        }
    }
}
