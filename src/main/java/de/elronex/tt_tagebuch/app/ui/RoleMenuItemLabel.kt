/*
 * Renders one role's label as plain Text; RoleMenuItems uses it as the content of each dropdown
 * entry.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

import de.elronex.tt_tagebuch.shared.api.models.AvailableRoleDto

internal class RoleMenuItemLabel(
    private val role: AvailableRoleDto,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(role.label)
    }
}
