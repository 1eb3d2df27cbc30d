package de.elronex.tt_tagebuch.shared.state

import de.elronex.tt_tagebuch.shared.api.PermissionsApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.JsonObject

/**
 * Verwaltet den [PermissionsAdminState] für die Berechtigungsverwaltung im Verein.
 *
 *   - Lädt verfügbare Rollen, Berechtigungsstruktur und Vereinsmitglieder nacheinander vom Backend.
 *   - Hält den Ladezustand und ggf. Fehlermeldungen.
 *   - Stellt Mutationsmethoden bereit, die nach einem erfolgreichen API-Aufruf
 *     automatisch neu laden.
 */
class PermissionsAdminManager(
    private val permissionsApi: PermissionsApi,
) {
    private val _state = MutableStateFlow(PermissionsAdminState())
    val state: StateFlow<PermissionsAdminState> = _state.asStateFlow()

    fun clear() {
        _state.value = PermissionsAdminState()
    }

    /**
     * Lädt verfügbare Rollen, Berechtigungsstruktur und Mitglieder
     * für den angegebenen Verein.
     */
    suspend fun load(clubId: Int) {
        // Clear the old error up front so a previous failure is not shown while the new load runs.
        _state.update { it.copy(isLoading = true, error = null) }
        // All three requests must succeed before anything is written; if one fails, members, roles
        // and structure keep their previous values and only isLoading and error change.
        runCatching {
            val roles = permissionsApi.listAvailableRoles()
            val structure = permissionsApi.getPermissionStructure()
            val members = permissionsApi.listClubMembersWithPermissions(clubId)
            _state.update {
                it.copy(
                    members = members,
                    availableRoles = roles,
                    permissionStructure = structure,
                    isLoading = false,
                    error = null,
                )
            }
        }.onFailure { throwable ->
            _state.update {
                it.copy(
                    isLoading = false,
                    error = throwable.toUserMessage("Berechtigungen konnten nicht geladen werden"),
                )
            }
        }
    }

    /**
     * Lädt nur die Mitgliederliste neu (ohne Ladeindikator);
     * Fehler werden ignoriert.
     */
    suspend fun reloadMembers(clubId: Int) {
        // A failure leaves members unchanged and touches neither isLoading nor error, so the
        // caller gets no signal.
        runCatching {
            val members = permissionsApi.listClubMembersWithPermissions(clubId, true)
            _state.update { it.copy(members = members) }
        }
    }

    /** Aktionswrapper: Rolle ändern und State neu laden. */
    suspend fun updateRole(clubId: Int, userId: Int, role: String) {
        // If the mutation throws, the exception reaches the caller and no reload happens; reload
        // failures instead end up in state.error.
        permissionsApi.updateUserRole(clubId, userId, role)
        load(clubId)
    }

    /** Aktionswrapper: Mitgliedsfreigabe aktiv/inaktiv setzen und State neu laden. */
    suspend fun updateApproved(clubId: Int, userId: Int, approved: Boolean) {
        permissionsApi.updateUserStatus(clubId, userId, approved)
        load(clubId)
    }

    /** Aktionswrapper: benutzerdefinierte Berechtigungen speichern und State neu laden. */
    suspend fun saveCustomPermissions(clubId: Int, userId: Int, permissions: JsonObject) {
        permissionsApi.updateUserCustomPermissions(clubId, userId, permissions)
        load(clubId)
    }
}
