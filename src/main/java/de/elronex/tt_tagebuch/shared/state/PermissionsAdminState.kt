package de.elronex.tt_tagebuch.shared.state

import de.elronex.tt_tagebuch.shared.api.models.AvailableRoleDto
import de.elronex.tt_tagebuch.shared.api.models.ClubPermissionMemberDto
import de.elronex.tt_tagebuch.shared.api.models.PermissionResourceDto

/**
 * Zustand der Berechtigungsverwaltung im Verein.
 *
 * Enthält die Mitglieder des Vereins mit ihren Berechtigungen,
 * die verfügbaren Rollen und die Berechtigungsstruktur-Map
 * (Ressourcenschlüssel → Ressource).
 */
data class PermissionsAdminState(
    val members: List<ClubPermissionMemberDto> = emptyList(),
    val availableRoles: List<AvailableRoleDto> = emptyList(),
    val permissionStructure: Map<String, PermissionResourceDto> = emptyMap(),
    val isLoading: Boolean = false,
    val error: String? = null,
)
